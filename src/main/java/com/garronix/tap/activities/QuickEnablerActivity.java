/*
 * When BubblePrefs reports the app configured and the bubble service is not running, it starts
 * that service through ServiceHelper. Otherwise, whether the service is already running or setup
 * is incomplete, it opens MainActivity, and in every case it finishes right away.
 */
package com.garronix.tap.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.garronix.tap.helpers.ServiceHelper;
import com.garronix.tap.utils.BubblePrefs;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class QuickEnablerActivity extends AppCompatActivity {
    
    static final /* synthetic */ KProperty[] propertyDelegates = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(QuickEnablerActivity.class), "configs", "getConfigs()Lcom/garronix/tap/utils/BubblePrefs;"))};
    /**
     * Holds BubblePrefs, created on first access.
     */
    private final Lazy<BubblePrefs> configsLazy;

    private final BubblePrefs getConfigs() {
        return configsLazy.getValue();
    }

    /**
     * On API 21 and up, finishAndRemoveTask also drops the task from recents; earlier versions
     * only finish.
     */
    private final void finishTask() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAndRemoveTask();
        } else {
            finish();
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getConfigs().isConfigured()) {
            if (!ServiceHelper.isServiceRunning(this)) {
                ServiceHelper.startBubbleService(this);
            } else {
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        
        // Runs after all three branches, so the activity never stays on screen.
        finishTask();
    }
    
    /**
     * Only wraps the BubblePrefs construction; the context is used when onCreate first calls
     * getConfigs.
     */
    public QuickEnablerActivity() {
        configsLazy = LazyKt.lazy(() -> new BubblePrefs(this));
    }
}
