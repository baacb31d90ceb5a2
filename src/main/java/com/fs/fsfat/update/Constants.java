/*
 * Intent extra keys, log tag, URL and the two prompt-type codes shared by the update checker, its
 * task and the download service.
 */
package com.fs.fsfat.update;

class Constants {

    static final String APK_DOWNLOAD_URL = "apkURL";
    static final String APK_UPDATE_CONTENT = "updateMessage";
    static final String APK_VERSION_CODE = "versionCode";
    static final String TAG = "UpdateChecker";
    static final String UPDATE_URL = "https://raw.example/extras/update.json";
    static final int TYPE_NOTIFICATION = 2;
    static final int TYPE_DIALOG = 1;
}
