/*
 * Static entry points that start an update check. The dialog variant passes true for the progress
 * flag and the notification variant passes false. A null context is logged, and no task starts.
 */
package com.fs.fsfat.update;

import android.content.Context;
import android.util.Log;

import org.xutils.common.util.LogUtil;

public class UpdateChecker {

    public static void checkForDialog(Context context) {
        if (context != null) {
            LogUtil.e("------检查更新-------");
            new CheckUpdateTask(context, Constants.TYPE_DIALOG, true).execute();
        } else {
            LogUtil.e("The arg context is null");
        }
    }

    public static void checkForNotification(Context context) {
        if (context != null) {
            new CheckUpdateTask(context, Constants.TYPE_NOTIFICATION, false).execute();
        } else {
            Log.e(Constants.TAG, "The arg context is null");
        }
    }
}
