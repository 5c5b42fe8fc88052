package com.garronix.tap.tiles;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import com.garronix.tap.activities.LaunchActionActivity;
import com.garronix.tap.utils.BubblePrefs;

@TargetApi(Build.VERSION_CODES.N)
public final class TapTileForKeep extends TileService {

    public void onStartListening() {
        Tile tile = getQsTile();
        // This tile always shows as active.
        tile.setState(Tile.STATE_ACTIVE);
        tile.updateTile();
    }

    public void onClick() {
        try {
            // Any failure while launching is swallowed and the click does nothing.
            Intent intent = new Intent(this, LaunchActionActivity.class);
            int id = new BubblePrefs(this).getBubbleActionId();
            // Only actions 2 to 4 are passed on; anything else falls back to 4
            if (2 > id || 4 < id) {
                id = 4;
            }
            // LaunchActionActivity reads the action from the "custom_action" extra.
            intent.putExtra("custom_action", id);
            // A service context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
        }
    }
}
