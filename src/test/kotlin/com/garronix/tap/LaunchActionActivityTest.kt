/*
 * Robolectric tests of LaunchActionActivity. Each test launches the activity with an optional
 * "custom_action" extra and checks which activity it started and whether it finished itself. Both
 * the launch flags and the fallbacks are covered: first to the target package's launcher entry,
 * then to an error dialog that holds the activity open until closed. A fresh BubblePrefs with no
 * saved action sends the user to MainActivity instead.
 */
package com.garronix.tap

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import com.afollestad.materialdialogs.MaterialDialog
import com.garronix.tap.activities.LaunchActionActivity
import com.garronix.tap.activities.MainActivity
import com.garronix.tap.utils.BubblePrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LaunchActionActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = BubblePrefs(app)

    /**
     * Runs the activity through create, start and resume, then returns it; the lambda can add
     * extras to the launch intent.
     */
    private fun launch(extras: Intent.() -> Unit = {}) = Robolectric.buildActivity(
        LaunchActionActivity::class.java, Intent(app, LaunchActionActivity::class.java).apply(extras)
    ).setup().get()

    private fun launchCustom(action: Int) = launch { putExtra("custom_action", action) }

    @Test
    fun opensTheScreenOfTheChosenAction() {
        // Saving any action marks the app as configured; this one also becomes the action used by
        // the extra-less launch at the end.
        prefs.setBubbleActionId(2)
        val keep = "com.google.android.keep"
        val expected = mapOf(
            0 to "com.todoist/com.todoist.activity.HomeActivity",
            1 to "com.todoist/com.todoist.activity.QuickAddItemActivity",
            2 to "$keep/$keep.activities.BrowseActivity",
            3 to "$keep/$keep.activities.ShareReceiverActivity",
            4 to "$keep/$keep.activities.ShortcutResolverActivity",
            9 to "$keep/$keep.activities.ShareReceiverActivity",
        )
        // nextStartedActivity pops one intent per call, so each round reads exactly the launch
        // made in that round.
        for ((action, component) in expected) {
            assertTrue(launchCustom(action).isFinishing)
            val opened = shadowOf(app).nextStartedActivity
            assertEquals(component, opened.component!!.flattenToString())
            val flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NO_HISTORY
            // Masking checks only these four flags and lets the activity set others too.
            assertEquals(flags, opened.flags and flags)
        }
        // Without extras the saved action is taken.
        launch()
        assertEquals("$keep.activities.BrowseActivity", shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun fallsBackToTheLaunchIntentThenToTheErrorDialog() {
        prefs.setBubbleActionId(2)
        // With activity checking on, startActivity throws when nothing resolves the intent, which
        // is what drives the activity into its fallbacks.
        shadowOf(app).checkActivities(true)

        // Neither app installed: the dialog keeps the activity open until it is closed.
        val activity = launchCustom(0)
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        assertTrue(dialog.isShowing)
        assertFalse(activity.isFinishing)
        dialog.dismiss()
        // Running the looper delivers the dismiss callback, which finishes the activity.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)

        // Keep installed without the exact screen: its launcher entry opens.
        val home = ComponentName("com.google.android.keep", "com.google.android.keep.Home")
        // Only the launcher entry is registered, so the exact screen for action 3 still fails to
        // resolve.
        shadowOf(app.packageManager).addActivityIfNotPresent(home)
        shadowOf(app.packageManager).addIntentFilterForActivity(home,
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        assertTrue(launchCustom(3).isFinishing)
        assertEquals(home, shadowOf(app).nextStartedActivity.component)
    }

    @Test
    fun notConfiguredOpensTheSettingsScreen() {
        // No action has been saved here, so the activity counts as not configured.
        assertTrue(launchCustom(2).isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }
}
