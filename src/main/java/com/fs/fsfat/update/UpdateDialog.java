/*
 * Shows the update prompt. A positive tap starts DownloadService with the URL in the extra the
 * service reads, and cancel just closes the dialog.
 */
package com.fs.fsfat.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.fs.fsfat.R;

class UpdateDialog {

    /**
     * Asks whether to update; yes starts DownloadService for apkUrl.
     */
    static void show(final Context context, String content, final String apkUrl) {
        // Empty or null content falls back to the default message string.
        new AlertDialog.Builder(context)
                .setTitle(R.string.android_auto_update_dialog_title)
                .setMessage(TextUtils.isEmpty(content)
                        ? context.getString(R.string.android_auto_update_dialog_message) : content)
                .setPositiveButton(R.string.android_auto_update_dialog_btn_download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(context.getApplicationContext(), DownloadService.class);
                        // The key must be the one DownloadService reads,
                        // Constants.APK_DOWNLOAD_URL.
                        intent.putExtra(Constants.APK_DOWNLOAD_URL, apkUrl);
                        // The service does the download off the main thread, so the click returns
                        // at once.
                        context.startService(intent);
                    }
                })
                .setNegativeButton(R.string.android_auto_update_dialog_btn_cancel, null)
                .show();
    }
}
