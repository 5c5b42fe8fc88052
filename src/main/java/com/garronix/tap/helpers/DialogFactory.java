package com.garronix.tap.helpers;

import android.content.Context;

import b.c.a.a_2;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garronix.tap.R;

public final class DialogFactory {

    private DialogFactory() {
    }

    // Closing the dialog in any way, OK or back, runs onClose.
    public static MaterialDialog buildErrorDialog(Context context, a_2 onClose) {
        MaterialDialog dialog = new MaterialDialog(context, MaterialDialog.Companion.getDEFAULT_BEHAVIOR());
        dialog.title(R.string.error_title, null);
        dialog.message(R.string.error_message, null, null);
        dialog.positiveButton(android.R.string.ok, null, null);
        dialog.setOnDismissListener(d -> onClose.invoke());
        return dialog;
    }
}
