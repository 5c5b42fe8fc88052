/*
 * Runs the bubble's settings screen. It loads the saved bubble preferences into four spinners. The
 * toggle button then does one of three things: it sends the user to grant overlay permission,
 * stops the running bubble service, or saves the spinner choices and starts the service. The
 * BubblePrefs created in onCreate is captured by the click listener, so loading and saving share
 * it. onResume relabels the button from the saved service status, so the label catches up after
 * the user returns from the permission screen or the service changes state.
 */
package com.garronix.tap.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Button;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.garronix.tap.R;
import com.garronix.tap.helpers.ServiceHelper;
import com.garronix.tap.utils.BubblePrefs;

import java.util.Arrays;

public final class MainActivity extends AppCompatActivity {

    private Spinner actionSpinner;
    private Spinner iconSpinner;
    private Spinner colorSpinner;
    private Spinner sizeSpinner;
    private Button toggleButton;

    /**
     * Spinner positions index these arrays directly, both on load and on save, so each array must
     * list its items in the same order as its spinner.
     */
    private String[] colors;
    private String[] sizes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        actionSpinner = findViewById(R.id.action);
        iconSpinner = findViewById(R.id.icon);
        colorSpinner = findViewById(R.id.color);
        sizeSpinner = findViewById(R.id.size);
        toggleButton = findViewById(R.id.toggle);
        colors = getResources().getStringArray(R.array.colors);
        sizes = getResources().getStringArray(R.array.sizes);

        BubblePrefs prefs = new BubblePrefs(this);
        // The action and icon ids are plain spinner positions, saved back unchanged in onToggle.
        actionSpinner.setSelection(prefs.getBubbleActionId());
        iconSpinner.setSelection(prefs.getBubbleIconId());
        // indexOf gives -1 when the saved colour is not in the array, and Math.max turns that into
        // the first entry.
        colorSpinner.setSelection(Math.max(0, Arrays.asList(colors).indexOf(prefs.getBubbleColor())));
        // Sizes are saved as bare numbers but listed as text, so a saved 56 is looked up as "56
        // dp"; an unmatched size falls back to position 0.
        sizeSpinner.setSelection(Math.max(0, Arrays.asList(sizes).indexOf(prefs.getBubbleSize() + " dp")));
        toggleButton.setOnClickListener(v -> onToggle(prefs));
    }

    @Override
    protected void onResume() {
        super.onResume();
        toggleButton.setText(ServiceHelper.isServiceRunning(this) ? R.string.stop_bubble : R.string.start_bubble);
    }

    private void onToggle(BubblePrefs prefs) {
        // The permission check comes first, so nothing is saved or started until overlays are
        // allowed.
        if (ServiceHelper.requiresSetup(this)) {
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
        } else if (ServiceHelper.isServiceRunning(this)) {
            ServiceHelper.stopBubbleService(this);
        } else {
            // Choices are saved only on the start path; stopping leaves the saved values
            // untouched.
            prefs.setBubbleActionId(actionSpinner.getSelectedItemPosition());
            prefs.setBubbleIconId(iconSpinner.getSelectedItemPosition());
            prefs.setBubbleColor(colors[colorSpinner.getSelectedItemPosition()]);
            // An entry such as "64 dp" loses its suffix and parses to 64.
            prefs.setBubbleSize(Integer.parseInt(sizes[sizeSpinner.getSelectedItemPosition()].replace(" dp", "")));
            ServiceHelper.startBubbleService(this);
        }
    }
}
