/*
 * Looks up the version code through PackageManager for the context's own package, and a failed
 * lookup yields 0.
 */
package com.fs.fsfat.update;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {

    /**
     * The versionCode of the installed app (the manifest's android:versionCode), 0 if unknown.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
