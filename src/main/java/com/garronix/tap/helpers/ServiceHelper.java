package com.garronix.tap.helpers;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.garronix.tap.bubble.TapService;
import com.garronix.tap.utils.BubblePrefs;

public final class ServiceHelper {

    private ServiceHelper() {
    }

    // TapService keeps service_status while it runs.
    public static boolean isServiceRunning(Context context) {
        return new BubblePrefs(context).isServiceEnabled();
    }

    // The bubble draws over other apps, which needs the overlay permission from API 23.
    public static boolean requiresSetup(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context);
    }

    public static void startBubbleService(Context context) {
        context.startService(new Intent(context, TapService.class));
    }

    public static void stopBubbleService(Context context) {
        context.stopService(new Intent(context, TapService.class));
    }
}
