// Stand-in for the maker's common utilities library (app.common.utils): view visibility, delayed
// run on the main thread, drawable tint and toast helpers that the app calls.
package app.common.utils.extensions

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast
import androidx.core.graphics.drawable.DrawableCompat

// Shows the view; the caller animates its alpha.
fun View.fadeIn() {
    visibility = View.VISIBLE
}

fun View.setGone() {
    visibility = View.GONE
}

fun Long.millis(block: () -> Unit) {
    Handler(Looper.getMainLooper()).postDelayed({ block() }, this)
}

fun tintDrawable(drawable: Drawable, color: Int): Drawable =
    DrawableCompat.wrap(drawable.mutate()).also { DrawableCompat.setTint(it, color) }

fun Context.toast(text: CharSequence) {
    Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
}
