/*
 * Tests the two quick settings tiles. The manifest check requires both to answer the tile action
 * under the system-only bind permission. TapTile mirrors the saved service status in its state and
 * icon and toggles the bubble on click. It opens MainActivity instead while overlay permission is
 * missing or no action is saved. TapTileForKeep is always active and opens LaunchActionActivity
 * with an action number derived from the saved action.
 */
package com.garronix.tap

import android.Manifest
import android.content.Intent
import android.service.quicksettings.Tile
import android.service.quicksettings.TileService
import com.garronix.tap.activities.LaunchActionActivity
import com.garronix.tap.activities.MainActivity
import com.garronix.tap.bubble.TapService
import com.garronix.tap.tiles.TapTile
import com.garronix.tap.tiles.TapTileForKeep
import com.garronix.tap.utils.BubblePrefs
import org.junit.Assert.assertEquals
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
class TilesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = BubblePrefs(app)

    private fun assertTile(tile: Tile, state: Int, icon: Int) {
        assertEquals(state, tile.state)
        assertEquals(icon, tile.icon.resId)
    }

    @Test
    fun bothTilesAreRegistered() {
        // setPackage limits the query to this app's own tile services.
        val tiles = app.packageManager.queryIntentServices(Intent(TileService.ACTION_QS_TILE).setPackage(app.packageName), 0)
        assertEquals(setOf(TapTile::class.java.name, TapTileForKeep::class.java.name), tiles.map { it.serviceInfo.name }.toSet())
        for (tile in tiles.map { it.serviceInfo }) {
            // Only the system holds BIND_QUICK_SETTINGS_TILE, so it alone can bind the tiles.
            assertEquals(Manifest.permission.BIND_QUICK_SETTINGS_TILE, tile.permission)
            assertTrue(tile.labelRes != 0 && tile.icon != 0)
        }
    }

    @Test
    fun bubbleTileShowsAndTogglesTheBubble() {
        ShadowSettings.setCanDrawOverlays(true)
        // A saved action plus overlay permission lets a click start the bubble instead of opening
        // settings.
        prefs.setBubbleActionId(0)
        val tile = Robolectric.buildService(TapTile::class.java).create().get()
        // Creating the service does not set the tile's state; onStartListening reads the saved
        // status and sets it.
        tile.onStartListening()
        assertTile(tile.qsTile, Tile.STATE_INACTIVE, R.drawable.ic_tap_off)

        tile.onClick()
        assertTile(tile.qsTile, Tile.STATE_ACTIVE, R.drawable.ic_tap_on)
        // The click both starts the service and flips the tile, so the tile does not wait for the
        // service to report.
        assertEquals(TapService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        tile.onClick()
        assertTile(tile.qsTile, Tile.STATE_INACTIVE, R.drawable.ic_tap_off)
        assertEquals(TapService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)

        // Setting the status directly shows that onStartListening follows the saved flag, even
        // though no service was started here.
        prefs.setServiceStatus(true)
        tile.onStartListening()
        assertTile(tile.qsTile, Tile.STATE_ACTIVE, R.drawable.ic_tap_on)
    }

    @Test
    fun bubbleTileOpensSettingsWhileSetupIsNeededOrNothingIsConfigured() {
        val tile = Robolectric.buildService(TapTile::class.java).create().get()
        prefs.setBubbleActionId(0)
        ShadowSettings.setCanDrawOverlays(false)
        tile.onClick()
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        // Clearing every preference removes the saved action, so overlay permission alone does not
        // start the bubble.
        prefs.prefsEditor.clear().apply()
        ShadowSettings.setCanDrawOverlays(true)
        tile.onClick()
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun keepTileIsActiveAndOpensTheSavedKeepActionOrShortcut() {
        val tile = Robolectric.buildService(TapTileForKeep::class.java).create().get()
        tile.onStartListening()
        assertEquals(Tile.STATE_ACTIVE, tile.qsTile.state)
        // A saved 2 is passed on unchanged, while saved 1 and 5 are each passed as 4.
        for ((saved, passed) in listOf(2 to 2, 1 to 4, 5 to 4)) {
            prefs.setBubbleActionId(saved)
            tile.onClick()
            val opened = shadowOf(app).nextStartedActivity
            assertEquals(LaunchActionActivity::class.java.name, opened.component!!.className)
            assertEquals(passed, opened.getIntExtra("custom_action", -1))
            assertTrue(opened.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        }
    }
}
