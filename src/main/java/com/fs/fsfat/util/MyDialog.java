/*
 * Builds the app's dialogs from the platform's ProgressDialog and AlertDialog. The photo choice
 * hands off to HeadIconUtils, which starts the gallery or the camera so that the picture arrives
 * in the activity's onActivityResult. The spinner and the message dialog only show.
 */
package com.fs.fsfat.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.fs.fsfat.R;

import java.io.File;

/**
 * The app's small dialogs: the wait spinner, the photo source choice and a plain message.
 */
public class MyDialog {

    /**
     * Shows a spinner while a request runs and returns it; the caller dismisses it.
     */
    public static Dialog showProgress(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Touches outside don't close it, so the spinner stays until the caller dismisses it; the
        // back key can still cancel it, because the dialog stays cancelable.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    /**
     * Offers the gallery or the camera for a member's photo; the camera writes to imageFile.
     * The picture comes back to the activity's onActivityResult (HeadIconUtils' request codes).
     */
    public static void showDialog(final Activity activity, final File imageFile) {
        String[] items = {"Gallery", "Camera"};
        new AlertDialog.Builder(activity)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The choice dialog is closed before the gallery or camera is started.
                        dialog.dismiss();
                        // Item 0 is Gallery; any other index, here only 1, is Camera.
                        if (which == 0) {
                            HeadIconUtils.gallery(activity);
                        } else {
                            HeadIconUtils.camera(activity, imageFile);
                        }
                    }
                })
                .setNegativeButton(R.string.no_cancle, null)
                .show();
    }

    /**
     * Shows msg with an OK button.
     */
    public static void showDialog_State(Context context, String msg) {
        new AlertDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
