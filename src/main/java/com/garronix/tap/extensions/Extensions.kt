package com.garronix.tap.extensions

import android.content.Context
import android.graphics.Color

// The complementary colour, so the close button stands out against the bubble.
fun contrastColor(color: Int): Int =
    Color.rgb(255 - Color.red(color), 255 - Color.green(color), 255 - Color.blue(color))

val Context.statusBarHeight: Int
    get() {
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) resources.getDimensionPixelSize(id) else 0
    }
