/*
 * Typed accessors over a preferences store named "tap", opened through BasePrefs. Each setter
 * writes one key and calls apply. Each getter reads one key with a fixed default, so the defaults
 * here are what callers see before anything is saved. The safe position is kept as two separate
 * integer keys.
 */
package com.garronix.tap.utils;

import android.content.Context;
import android.graphics.Point;

import com.garronix.common.prefs.BasePrefs;

public final class BubblePrefs extends BasePrefs {

    public static final Companion Companion = new Companion();

    public BubblePrefs(Context context) {
        super("tap", context);
    }

    public final void setServiceStatus(boolean enabled) {
        getPrefsEditor().putBoolean("service_status", enabled).apply();
    }

    public final void setBubbleSize(int size) {
        getPrefsEditor().putInt("bubble_size", size).apply();
    }

    public final void setBubbleIconId(int id) {
        getPrefsEditor().putInt("bubble_icon_id", id).apply();
    }

    public final void setBubbleActionId(int id) {
        getPrefsEditor().putInt("bubble_action_id", id).apply();
    }

    public final void setBubbleColor(String value) {
        getPrefsEditor().putString("bubble_color", value).apply();
    }

    public final boolean isServiceEnabled() {
        return getPrefs().getBoolean("service_status", false);
    }

    // True once an action has been saved, which MainActivity does when the bubble is started.
    public final boolean isConfigured() {
        return getPrefs().contains("bubble_action_id");
    }

    private final int getLastSafeX() {
        return getPrefs().getInt("last_safe_x", 0);
    }

    private final void setLastSafeX(int value) {
        getPrefsEditor().putInt("last_safe_x", value).apply();
    }

    private final int getLastSafeY() {
        return getPrefs().getInt("last_safe_y", 0);
    }

    private final void setLastSafeY(int value) {
        getPrefsEditor().putInt("last_safe_y", value).apply();
    }

    public final int getBubbleSize() {
        return getPrefs().getInt("bubble_size", 56);
    }

    public final int getBubbleIconId() {
        return getPrefs().getInt("bubble_icon_id", 0);
    }

    public final int getBubbleActionId() {
        // Returns 3 when no action is saved, while isConfigured stays false until the key exists,
        // so an unconfigured store still gives 3.
        return getPrefs().getInt("bubble_action_id", 3);
    }

    public final String getBubbleColor() {
        String string = getPrefs().getString("bubble_color", "#FFA4A4");
        // The fallback keeps the result non-null even if the store returns null.
        return string != null ? string : "#FFA4A4";
    }

    /**
     * The two coordinates go to separate keys, each with its own apply call.
     */
    public final void saveLastSafePosition(int x, int y) {
        setLastSafeX(x);
        setLastSafeY(y);
    }

    // A stored coordinate of 0 counts as unset and falls back to the default
    public final Point getSafePosition(int defaultX, int defaultY) {
        // Each axis falls back on its own, so a saved (0, 340) with defaults (20, 100) gives (20,
        // 340).
        int savedX = getLastSafeX();
        int savedY = getLastSafeY();
        int safeX = savedX != 0 ? savedX : defaultX;
        return new Point(safeX, savedY != 0 ? savedY : defaultY);
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
