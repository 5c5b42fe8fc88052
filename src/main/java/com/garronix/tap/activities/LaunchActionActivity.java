/*
 * Acts as a launcher. onCreate picks an action number from the "custom_action" extra, or else from
 * the stored bubble action. Once BubblePrefs reports the app configured, it starts one of several
 * fixed activities in two external packages and then finishes itself. If that explicit start
 * throws, it tries the package's default launch intent, and if none exists it shows a
 * DialogFactory error dialog whose callback finishes the activity. An unconfigured app is sent to
 * MainActivity instead. Every exit goes through finishActivity, which also dismisses whatever
 * dialog the dialog field holds.
 */
package com.garronix.tap.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garronix.tap.helpers.DialogFactory;
import com.garronix.tap.utils.BubblePrefs;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class LaunchActionActivity extends AppCompatActivity {
    
    /**
     * Companion has no members; its marker constructor only forwards to the private one.
     */
    public static final Companion companion = new Companion(null);
    
    /**
     * Kotlin reflection descriptor for the delegated configs property that configsLazy backs.
     */
    static final /* synthetic */ KProperty[] propertyDelegates = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(LaunchActionActivity.class), "configs", "getConfigs()Lcom/garronix/tap/utils/BubblePrefs;"))};
    /**
     * Holds the latest error dialog. Each new dialog dismisses the previous one first, and
     * finishActivity dismisses it so no window stays attached to a finishing activity.
     */
    private MaterialDialog dialog;
    private final Lazy<BubblePrefs> configsLazy;
    
    public LaunchActionActivity() {
        // BubblePrefs is built on the first getConfigs call, which happens in onCreate, not when the
        // activity object is constructed.
        configsLazy = LazyKt.lazy(() -> new BubblePrefs(this));
    }
    
    private final BubblePrefs getConfigs() {
        return configsLazy.getValue();
    }
    
    /**
     * Actions 0 and 1 are the two that onCreate's switch maps to the first package. Every other
     * value, negatives included, maps to the second package, so the fallback launch intent stays
     * in step with the switch.
     */
    private final boolean isTodoistAction(int action) {
        switch (action) {
            case 0:
            case 1:
                return true;
            default:
                return false;
        }
    }
    
    /**
     * On Lollipop and newer, finishAndRemoveTask also removes the task from recents, while older
     * releases only finish.
     */
    private final void finishActivity() {
        MaterialDialog current = dialog;
        if (current != null) {
            current.dismiss();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAndRemoveTask();
        } else {
            finish();
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BubblePrefs prefs = new BubblePrefs(this);
        Bundle bundle;
        int requestedAction;
        Intent intent = getIntent();
        // Extras without "custom_action" yield -1, like no extras at all.
        if (intent != null && (bundle = intent.getExtras()) != null) {
            requestedAction = bundle.getInt("custom_action", -1);
        } else {
            requestedAction = -1;
        }
        int action = requestedAction;
        // A negative value, meaning no "custom_action" extra, falls back to the stored action.
        if (action < 0) {
            action = prefs.getBubbleActionId();
        }
        // Readiness comes from the lazy configs instance, while the stored action above was read
        // through the separate prefs instance built at the start of onCreate.
        if (getConfigs().isConfigured()) {
            try {
                Intent targetIntent = new Intent();
                String packageName, classPath;
                // Actions 0 and 1 pick two activities of one package, 2 picks a browse activity of
                // the other package, and 4 picks its shortcut resolver. Any other value, such as
                // 3, 5 or a negative stored id, ends at its share receiver. For example, no extra
                // plus a stored id of 4 gives ShortcutResolverActivity.
                switch (action) {
                    case 0:
                        packageName = "com.todoist";
                        classPath = "com.todoist.activity.HomeActivity";
                        break;
                    case 1:
                        packageName = "com.todoist";
                        classPath = "com.todoist.activity.QuickAddItemActivity";
                        break;
                    case 2:
                        packageName = "com.google.android.keep";
                        classPath = "com.google.android.keep.activities.BrowseActivity";
                        break;
                    default:
                        if (action == 4) {
                            packageName = "com.google.android.keep";
                            classPath = "com.google.android.keep.activities.ShortcutResolverActivity";
                        } else {
                            packageName = "com.google.android.keep";
                            classPath = "com.google.android.keep.activities.ShareReceiverActivity";
                        }
                }
                targetIntent.setClassName(packageName, classPath);
                // CLEAR_TASK only takes effect together with NEW_TASK, so the target starts in a
                // fresh task that clears any existing one for it. NO_HISTORY keeps the target off
                // the back stack once the user leaves it.
                targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                targetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                targetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                targetIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(targetIntent);
                finishActivity();
            } catch (Exception exception) {
                try {
                    PackageManager packageManager = getPackageManager();
                    String appPackage;
                    if (isTodoistAction(action)) {
                        appPackage = "com.todoist";
                    } else {
                        appPackage = "com.google.android.keep";
                    }
                    // getLaunchIntentForPackage returns null when the package is absent or has no
                    // launcher activity, which routes to the error dialog.
                    Intent launchIntent = packageManager.getLaunchIntentForPackage(appPackage);
                    if (launchIntent != null) {
                        startActivity(launchIntent);
                        finishActivity();
                    } else {
                        // Here the dialog's callback is the only path that finishes the activity.
                        // If buildErrorDialog returns null, nothing is shown and the lambda yields
                        // null instead of Unit.
                        Function0<Unit> showCustomDialog = () -> {
                            MaterialDialog current = dialog;
                            if (current != null) {
                                current.dismiss();
                            }
                            dialog = DialogFactory.buildErrorDialog(this, () -> {
                                finishActivity();
                                return Unit.INSTANCE;
                            });
                            MaterialDialog shown = dialog;
                            Unit result;
                            if (shown != null) {
                                shown.show();
                                result = Unit.INSTANCE;
                            } else {
                                result = null;
                            }
                            return result;
                        };
                        showCustomDialog.invoke();
                    }
                } catch (Exception exception2) {
                    MaterialDialog current = dialog;
                    if (current != null) {
                        current.dismiss();
                    }
                    dialog = DialogFactory.buildErrorDialog(this, () -> {
                        finishActivity();
                        return Unit.INSTANCE;
                    });
                    MaterialDialog shown = dialog;
                    if (shown != null) {
                        shown.show();
                    }
                }
            }
        } else {
            // Without configuration no external app is opened; MainActivity is started and this
            // activity finishes.
            Intent mainIntent = new Intent(this, MainActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainIntent);
            finishActivity();
        }
    }
    
    public static final class Companion {
        private Companion() {
        }
        
        public /* synthetic */ Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
