/*
 * Builds an AlertDialog with an empty message and sets the formatted error text on it later;
 * prepareDialog casts the dialog, so it needs one that createDialog made.
 */
package com.mivorio.dev86290.app218177;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * The error dialog the screens show as dialog id 0: built once by createDialog, and filled in
 * with the error message by prepareDialog each time it is shown.
 */
public final class DialogHelper {
    /**
     * The detail the error message shows. No screen sets it yet, so the message has no detail.
     */
    static String errorText = "";

    private DialogHelper() {
    }

    public static Dialog createDialog(Activity activity) {
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage("")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    /**
     * errorText is read here at show time, so a change appears the next time the dialog is shown.
     */
    public static void prepareDialog(Dialog dialog) {
        ((AlertDialog) dialog).setMessage(dialog.getContext().getString(R.string.error_message, errorText));
    }
}
