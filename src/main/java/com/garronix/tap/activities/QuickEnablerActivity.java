package com.garronix.tap.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import b.b_2;
import b.c.a.a_2;
import b.c.b.q;
import b.c.b.s;
import b.c_2;
import b.f.e;

import com.garronix.tap.helpers.ServiceHelper;
import com.garronix.tap.utils.BubblePrefs;

public final class QuickEnablerActivity extends AppCompatActivity {
    
    static final /* synthetic */ e[] propertyDelegates = {(e) s.a(new q(s.a(QuickEnablerActivity.class), "configs", "getConfigs()Lcom/garronix/tap/utils/BubblePrefs;"))};
    /**
     * Holds BubblePrefs, created on first access.
     */
    private final b_2 configsLazy;

    private final BubblePrefs getConfigs() {
        return (BubblePrefs) configsLazy.a();
    }

    private final void finishTask() {
        if (Build.VERSION.SDK_INT >= 21) {
            finishAndRemoveTask();
        } else {
            finish();
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the service when configured and not running. Otherwise it opens MainActivity,
        // either because the service already runs or because setup is needed.
        if (getConfigs().isConfigured()) {
            if (!ServiceHelper.isServiceRunning(this)) {
                ServiceHelper.startBubbleService(this);
            } else {
                Intent intent = new Intent(this, MainActivity.class);
                // NEW_TASK with CLEAR_TOP brings an existing MainActivity forward instead of
                // stacking another.
                intent.addFlags(268435456);
                intent.addFlags(67108864);
                startActivity(intent);
            }
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(268435456);
            intent.addFlags(67108864);
            startActivity(intent);
        }
        
        // Reached on every path, so this activity never stays visible.
        finishTask();
    }
    
    public QuickEnablerActivity() {
        configsLazy = c_2.a((a_2) () -> new BubblePrefs(this));
    }
}
