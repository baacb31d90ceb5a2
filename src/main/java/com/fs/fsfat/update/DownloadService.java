/*
 * Handles each request on the IntentService worker thread. It shows an ongoing progress
 * notification, streams the HTTP body into a file named after the URL's last path segment, then
 * cancels the notification and opens the installer on the file. An IO failure is logged and the
 * partial file deleted, so the installer opens only when the read loop finished.
 */
package com.fs.fsfat.update;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;

import com.fs.fsfat.R;

import org.xutils.common.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the apk named by the extra Constants.APK_DOWNLOAD_URL with a progress notification,
 * then starts its install.
 */
public class DownloadService extends IntentService {
    private static final int NOTIFICATION_ID = 1;
    /**
     * getUriForFile throws IllegalArgumentException when no provider with this authority covers
     * the file, and install then falls back to a file URI.
     */
    private static final String AUTHORITY = "fsfat2.ble.fsrank.fileprovider";

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String apkUrl = intent.getStringExtra(Constants.APK_DOWNLOAD_URL);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setTicker(getString(R.string.android_auto_update_notify_ticker))
                .setContentTitle(getString(R.string.android_auto_update_notify_content))
                .setSmallIcon(getApplicationInfo().icon)
                .setOngoing(true)
                .setProgress(100, 0, false);
        manager.notify(NOTIFICATION_ID, builder.build());

        HttpURLConnection conn = null;
        File apk = null;
        try {
            conn = (HttpURLConnection) new URL(apkUrl).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // A non-200 status becomes an IOException, so it takes the same failure path as a
            // network error.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            // This is -1 when the server sends no length, and progress then stays at 0.
            int total = conn.getContentLength();
            // Falls back to the internal cache directory when external storage is unavailable.
            File dir = getExternalFilesDir(null);
            if (dir == null) {
                dir = getCacheDir();
            }
            // Takes the text after the last slash, e.g. app.apk from a URL ending in
            // /files/app.apk; a trailing slash gives an empty name, which leads to the default
            // name.
            String name = apkUrl.substring(apkUrl.lastIndexOf('/') + 1);
            apk = new File(dir, name.length() > 0 ? name : "update.apk");
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(apk);
            try {
                byte[] buf = new byte[8192];
                long done = 0;
                int shown = 0;
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    done += n;
                    // Worked example: 3,000,000 of 6,000,000 bytes gives 50. done is a long, so
                    // multiplying by 100 does not overflow for large files.
                    int progress = total > 0 ? (int) (done * 100 / total) : 0;
                    // The notification is updated only when the whole percentage rises, so there
                    // are at most about 100 updates rather than one per 8 KB chunk.
                    if (progress > shown) {
                        shown = progress;
                        builder.setProgress(100, progress, false)
                                .setContentText(getString(R.string.android_auto_update_download_progress, progress));
                        manager.notify(NOTIFICATION_ID, builder.build());
                    }
                }
            } finally {
                out.close();
                in.close();
            }
        } catch (IOException e) {
            LogUtil.e("------download " + apkUrl + " : " + e);
            if (apk != null) {
                apk.delete();
                apk = null;
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            // This runs on success and on failure, so the ongoing notification never outlives the
            // download.
            manager.cancel(NOTIFICATION_ID);
        }
        // apk is null after any failure, so install runs only for a finished file.
        if (apk != null) {
            install(apk);
        }
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        try {
            uri = FileProvider.getUriForFile(this, AUTHORITY, apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (IllegalArgumentException e) {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // A new-task flag is needed because the activity is started from a service rather than
        // from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
