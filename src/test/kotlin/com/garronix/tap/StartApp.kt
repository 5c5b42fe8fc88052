/*
 * Starts whichever activity the manifest marks as the launcher entry, the way a launcher would. It
 * then walks the content view tree and prints each visible Spinner's selection or TextView's text,
 * labelled with its resource entry name.
 */
package com.garronix.tap

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

// Starts the app in its host as a launcher does and prints what its screen shows (README):
// mvn -q test -Dtest=StartApp
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // The test fails here if the manifest declares no launcher activity.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val screen = Class.forName(launch.component!!.className) as Class<out Activity>
        val activity = Robolectric.buildActivity(screen, launch).setup().get()
        println("Started ${launch.component!!.flattenToShortString()}")
        show(activity.findViewById<View>(android.R.id.content)!!)
    }

    private fun show(view: View) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.visibility != View.VISIBLE) return
        // A view without an id is printed with an empty name.
        val id = if (view.id == View.NO_ID) "" else view.resources.getResourceEntryName(view.id)
        // Spinner is itself a ViewGroup and Button is a TextView, so order matters: a Spinner
        // prints its selection rather than its children.
        when (view) {
            is Spinner -> println("$id: ${view.selectedItem}")
            is TextView -> println("$id: ${view.text}")
            is ViewGroup -> for (i in 0 until view.childCount) show(view.getChildAt(i))
        }
    }
}
