/*
 * Builds the error dialog with a title, a message and an OK button, and hands it back unshown. The
 * caller decides when to show it, and the dismiss listener is its only hook for reacting once the
 * dialog goes away.
 */
package com.garronix.tap.helpers;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garronix.tap.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DialogFactory {

    private DialogFactory() {
    }

    // Closing the dialog in any way, OK or back, runs onClose.
    public static MaterialDialog buildErrorDialog(Context context, Function0<Unit> onClose) {
        MaterialDialog dialog = new MaterialDialog(context, MaterialDialog.Companion.getDEFAULT_BEHAVIOR());
        dialog.title(R.string.error_title, null);
        dialog.message(R.string.error_message, null, null);
        dialog.positiveButton(android.R.string.ok, null, null);
        // Dialog delivers dismiss callbacks through its handler, so onClose runs on a later
        // main-looper turn, not inside dismiss().
        dialog.setOnDismissListener(d -> onClose.invoke());
        return dialog;
    }
}
