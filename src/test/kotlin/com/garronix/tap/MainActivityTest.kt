/*
 * Exercises the settings screen end to end and checks the preference defaults. The first test
 * follows one user session: initial spinner values, the refused-permission path, saving and
 * starting, relabelling once the service runs, stopping, and a fresh screen that reads the saved
 * choices back. The second checks the defaults and the rule that each saved coordinate falls back
 * to its own default when it is zero.
 */
package com.garronix.tap

import android.graphics.Point
import android.net.Uri
import android.provider.Settings
import android.widget.Button
import android.widget.Spinner
import com.garronix.tap.activities.MainActivity
import com.garronix.tap.bubble.TapService
import com.garronix.tap.utils.BubblePrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = BubblePrefs(app)

    private fun MainActivity.spinner(id: Int) = findViewById<Spinner>(id)!!
    /**
     * Returns the selected items in a fixed order: action, icon, colour, size.
     */
    private fun MainActivity.selections() = listOf(R.id.action, R.id.icon, R.id.color, R.id.size).map { spinner(it).selectedItem }

    @Test
    fun settingsScreenAsksForPermissionThenSavesAndTogglesTheBubble() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val screen = controller.get()
        // With fresh prefs, action 3 and icon 0 are selected, and colour and size match their
        // saved defaults through the text lookup.
        assertEquals(listOf("Keep: new note", "Tap", "#FFA4A4", "56 dp"), screen.selections())
        val button = screen.findViewById<Button>(R.id.toggle)!!
        assertEquals(app.getString(R.string.start_bubble), button.text)

        // With overlays refused, requiresSetup holds on API 23 and up, so the click only opens the
        // permission screen.
        ShadowSettings.setCanDrawOverlays(false)
        button.performClick()
        val asked = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.action)
        assertEquals(Uri.parse("package:com.garronix.tap"), asked.data)
        // The refused path saved nothing and started no service.
        assertFalse(prefs.isConfigured)
        assertNull(shadowOf(app).nextStartedService)

        ShadowSettings.setCanDrawOverlays(true)
        screen.spinner(R.id.action).setSelection(1)
        screen.spinner(R.id.icon).setSelection(4)
        screen.spinner(R.id.color).setSelection(1)
        screen.spinner(R.id.size).setSelection(2)
        button.performClick()
        // Colour position 1 saves "#A4C8FF", and size position 2 ("64 dp") saves 64.
        assertEquals(listOf(1, 4, "#A4C8FF", 64), listOf(prefs.bubbleActionId, prefs.bubbleIconId, prefs.bubbleColor, prefs.bubbleSize))
        assertTrue(prefs.isConfigured)
        val started = shadowOf(app).nextStartedService
        assertEquals(TapService::class.java.name, started.component!!.className)

        // startService only records the intent under Robolectric, and creating the service is what
        // marks it as running.
        Robolectric.buildService(TapService::class.java, started).create()
        // Pausing and resuming reruns onResume, which is the only place the label is refreshed.
        controller.pause().resume()
        assertEquals(app.getString(R.string.stop_bubble), button.text)
        button.performClick()
        assertEquals(TapService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)

        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // A new screen shows positions 1 and 4 again, because both were stored as raw positions.
        assertEquals(listOf("Todoist: quick add", "Face", "#A4C8FF", "64 dp"), again.selections())
    }

    @Test
    fun prefsDefaultAndFallBackPerCoordinate() {
        assertEquals(listOf(56, 3, "#FFA4A4", 0), listOf(prefs.bubbleSize, prefs.bubbleActionId, prefs.bubbleColor, prefs.bubbleIconId))
        assertFalse(prefs.isServiceEnabled)
        // Nothing is saved yet, so both fallback coordinates come back.
        assertEquals(Point(10, 20), prefs.getSafePosition(10, 20))
        prefs.saveLastSafePosition(0, 300)
        // A saved x of 0 counts as unsaved, so x falls back to 10 while the saved y of 300 is
        // kept.
        assertEquals(Point(10, 300), prefs.getSafePosition(10, 20))
        prefs.saveLastSafePosition(150, 0)
        // This time y is 0, so y falls back to 20 and x stays 150.
        assertEquals(Point(150, 20), prefs.getSafePosition(10, 20))
    }
}
