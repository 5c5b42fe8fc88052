/*
 * Home-screen widget provider that makes a tap on the widget's appWidget view launch an activity.
 * onUpdate builds the click intent for each widget id on its own. onReceive handles the update
 * broadcast directly and applies one RemoteViews, whose click opens QuickEnablerActivity, to every
 * id in the broadcast's "appWidgetIds" extra.
 */
package com.garronix.tap.utils;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.garronix.tap.R;
import com.garronix.tap.activities.QuickEnablerActivity;

public final class TapWidget extends AppWidgetProvider {

    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The try sits inside the loop, so an exception for one widget id skips only that id.
        for (int appWidgetId : appWidgetIds) {
            try {
                Intent intent = new Intent("android.intent.action.MAIN");
                intent.addCategory("android.intent.category.LAUNCHER");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setComponent(new ComponentName(context.getPackageName(), "QuickEnablerActivity.class"));
                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
                // Request code 0 and flags 0 are used for every widget, so all ids get an equal
                // PendingIntent.
                views.setOnClickPendingIntent(R.id.appWidget, PendingIntent.getActivity(context, 0, intent, 0));
                appWidgetManager.updateAppWidget(appWidgetId, views);
            } catch (Exception e) {
            }
        }
    }

    public void onReceive(Context context, Intent intent) {
        if ("android.appwidget.action.APPWIDGET_UPDATE".equals(intent.getAction())) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
            views.setOnClickPendingIntent(R.id.appWidget, PendingIntent.getActivity(context, 0, new Intent(context, QuickEnablerActivity.class), 0));
            // A single updateAppWidget call gives every id from the extra the same views.
            AppWidgetManager.getInstance(context).updateAppWidget(intent.getIntArrayExtra("appWidgetIds"), views);
        }
    }
}
