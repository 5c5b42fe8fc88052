/*
 * Checks that TapWidget is the single receiver of widget update broadcasts and carries its
 * provider metadata. Each placed widget must open QuickEnablerActivity when clicked.
 * QuickEnablerActivity always finishes at once. It starts TapService only when an action is saved
 * and the service is not marked running. Otherwise it opens MainActivity with exactly NEW_TASK and
 * CLEAR_TOP.
 */
package com.garronix.tap

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.content.pm.PackageManager
import com.garronix.tap.activities.MainActivity
import com.garronix.tap.activities.QuickEnablerActivity
import com.garronix.tap.bubble.TapService
import com.garronix.tap.utils.BubblePrefs
import com.garronix.tap.utils.TapWidget
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WidgetAndQuickEnablerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = BubblePrefs(app)

    @Test
    fun widgetUpdateBindsEachWidgetToTheQuickEnabler() {
        val update = Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.packageName)
        // single() fails on zero or several receivers, and GET_META_DATA is needed for metaData to
        // be filled in.
        val receiver = app.packageManager.queryBroadcastReceivers(update, PackageManager.GET_META_DATA).single().activityInfo
        assertEquals(TapWidget::class.java.name, receiver.name)
        assertEquals(R.xml.tap_widget_info, receiver.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER))

        // Robolectric adds the widgets and sends TapWidget the update broadcast that lists them.
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val ids = widgets.createWidgets(TapWidget::class.java, R.layout.widget_layout, 2)
        for (id in ids) {
            // Each of the two widgets gets its own click intent, so both are checked.
            widgets.getViewFor(id).findViewById<android.view.View>(R.id.appWidget)!!.performClick()
            assertEquals(QuickEnablerActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        }
    }

    private fun quickEnable() = assertTrue(Robolectric.buildActivity(QuickEnablerActivity::class.java).setup().get().isFinishing)

    private fun assertOpenedMain() {
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, opened.component!!.className)
        // Flags are compared exactly, so any extra flag fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP, opened.flags)
    }

    @Test
    fun quickEnablerStartsTheBubbleOnlyWhenConfiguredAndStopped() {
        // Fresh prefs have no saved action, so the enabler opens the settings screen.
        quickEnable()
        assertOpenedMain()

        prefs.setBubbleActionId(1)
        quickEnable()
        assertEquals(TapService::class.java.name, shadowOf(app).nextStartedService.component!!.className)

        // A running status sends the user to settings; the enabler does not stop the bubble.
        prefs.setServiceStatus(true)
        quickEnable()
        assertOpenedMain()
    }
}
