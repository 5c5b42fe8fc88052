/*
 * Quick Settings tile that shows whether the bubble service is running and toggles it on tap.
 * While setup is required or no bubble action has been saved, a tap opens MainActivity instead. On
 * tap, the direction of the toggle comes from the tile's current state rather than from a new
 * service check. The tile is redrawn before the service is started or stopped.
 */
package com.garronix.tap.tiles;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import com.garronix.tap.R;
import com.garronix.tap.helpers.ServiceHelper;
import com.garronix.tap.activities.MainActivity;
import com.garronix.tap.utils.BubblePrefs;

@TargetApi(Build.VERSION_CODES.N)
public final class TapTile extends TileService {

    public void onStartListening() {
        Tile qsTile = getQsTile();
        // The icon below follows the same check.
        qsTile.setState(ServiceHelper.isServiceRunning(this) ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
        qsTile.setIcon(Icon.createWithResource(this, ServiceHelper.isServiceRunning(this) ? R.drawable.ic_tap_on : R.drawable.ic_tap_off));
        qsTile.updateTile();
    }

    public void onClick() {
        try {
            // Sending CLOSE_SYSTEM_DIALOGS collapses the Quick Settings panel before anything is
            // launched or toggled.
            sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
            if (ServiceHelper.requiresSetup(this) || !new BubblePrefs(this).isConfigured()) {
                Intent intent = new Intent(this, MainActivity.class);
                // NEW_TASK is needed to start an activity from a service.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // CLEAR_TOP reuses a MainActivity already in the task and closes any activities
                // above it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
                Tile qsTile = getQsTile();
                // An inactive tile means a start, and anything else means a stop.
                if (qsTile.getState() == Tile.STATE_INACTIVE) {
                    qsTile.setState(Tile.STATE_ACTIVE);
                    qsTile.setIcon(Icon.createWithResource(this, R.drawable.ic_tap_on));
                    qsTile.updateTile();
                    ServiceHelper.startBubbleService(this);
                } else {
                    qsTile.setState(Tile.STATE_INACTIVE);
                    qsTile.setIcon(Icon.createWithResource(this, R.drawable.ic_tap_off));
                    qsTile.updateTile();
                    ServiceHelper.stopBubbleService(this);
                }
            }
        } catch (Exception e) {
        }
    }
}
