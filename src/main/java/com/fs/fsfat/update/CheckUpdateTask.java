/*
 * Checks for an app update in the background. doInBackground fetches a response from the fixed
 * server address through HttpUtils, and onPostExecute parses it on the UI thread. When the error
 * code is "0" and params.ver is greater than the installed version code, params.url is offered as
 * a dialog or as a notification that starts DownloadService. The type passed in by UpdateChecker
 * picks which one. As an AsyncTask, an instance runs once through execute().
 */
package com.fs.fsfat.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.fs.fsfat.R;
import com.fs.fsfat.util.MyToast;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

import solrorix.com.ble.blelibrary.Tools;

class CheckUpdateTask extends AsyncTask<Void, Void, String> {
    private static final String url = "https://scale.example/";
    private ProgressDialog  dialog;
    private Context         mContext;
    /**
     * Holds Constants.TYPE_DIALOG or TYPE_NOTIFICATION; any other value means a newer version
     * produces no prompt at all.
     */
    private int             mType;
    private boolean         mShowProgressDialog;

    CheckUpdateTask(Context context, int type, boolean showProgressDialog) {
        mContext            = context;
        mType               = type;
        mShowProgressDialog = showProgressDialog;
        LogUtil.e("--------------CheckUpdateTask-------------");
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onPostExecute(String result) {
        // TextUtils.isEmpty also covers null, so a failed or empty response ends here without
        // feedback.
        if (!TextUtils.isEmpty(result)) {
            parseJson(result);
        }
    }

    private void parseJson(String result) {
        try {
            String RECODE;
            // The stripped string is used for both the sentinel comparison and the JSON parse
            // below.
            RECODE=Tools.removeBOM(result);
            LogUtil.e("------RECODE-------"+RECODE);
            // A response equal to this literal sentinel shows the no-network toast instead of
            // being parsed.
            if (RECODE.equals("异常")) {
                MyToast.show(mContext, R.string.no_network);
            } else {
                // Only error code "0" goes on; any other code is dropped silently.
                if (Tools.getErrorCode(RECODE).equals("0")) {
                    LogUtil.e("ddd " + RECODE);
                    JSONObject object = new JSONObject(RECODE);
                    JSONObject paramsInfoJSONObject = object.getJSONObject("params");
                    String apkCode = paramsInfoJSONObject.getString("ver");
                    String apkUrl = paramsInfoJSONObject.getString("url");
                    LogUtil.e("APK " +apkUrl);
                    int versionCode = AppUtils.getVersionCode(mContext);
                    // A missing params, ver or url throws JSONException, which is only printed.
                    // Example: ver "12" with installed code 10 prompts, while an equal code does
                    // not.
                    if (Integer.valueOf(apkCode) > versionCode) {
                        if (mType == Constants.TYPE_NOTIFICATION) {
                            // The content argument is always empty here, so the prompt carries
                            // only the download URL.
                            showNotification(mContext, "", apkUrl);
                        } else if (mType == Constants.TYPE_DIALOG) {
                            showDialog(mContext, "", apkUrl);
                        }
                    } else {
                        if (mShowProgressDialog) {
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void removeBOM(String result) {
    }

    private void showDialog(Context context, String content, String apkUrl) {
        UpdateDialog.show(context, content, apkUrl);
    }

    private void showNotification(Context context, String content, String apkUrl) {
        Intent myIntent = new Intent(context, DownloadService.class);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        myIntent.putExtra(Constants.APK_DOWNLOAD_URL, apkUrl);
        // Request code 0 with FLAG_UPDATE_CURRENT means a later check replaces the extras of the
        // existing PendingIntent, so tapping opens the latest URL.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Uses the app's own icon as the small icon.
        int smallIcon = context.getApplicationInfo().icon;
        Notification notify = new NotificationCompat.Builder(context).setTicker(context.getString(R.string.android_auto_update_notify_ticker))
                .setContentTitle(context.getString(R.string.android_auto_update_notify_content))
                .setSmallIcon(smallIcon)
                .setContentIntent(pendingIntent)
                .build();
        // Assigned rather than OR'd, so it replaces any flags the builder set; auto-cancel removes
        // the notification once it is tapped.
        notify.flags = Notification.FLAG_AUTO_CANCEL;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Fixed id 0: a new update notification replaces the previous one instead of stacking.
        notificationManager.notify(0, notify);
    }

    @Override
    protected String doInBackground(Void... params) {
        // Runs off the UI thread; the string returned here is what onPostExecute receives.
        return HttpUtils.getResult(url);
    }
}
