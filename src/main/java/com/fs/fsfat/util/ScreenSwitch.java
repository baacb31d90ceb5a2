/*
 * Starts screens for a result with one shared request code and closes them.
 */
package com.fs.fsfat.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opens and closes the app's screens.
 */
public class ScreenSwitch {

    /**
     * Request code of the screens opened here. Home_Activity uses 1 for its Bluetooth request and
     * acts on the result codes alone, so this must differ from 1.
     */
    private static final int REQUEST_SWITCH = 100;

    /**
     * Opens target with the bundle (may be null) as extras, so that its setResult comes back to
     * the opener's onActivityResult.
     */
    public static void switchActivity(Activity activity, Class<?> target, Bundle bundle) {
        Intent intent = new Intent(activity, target);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // startActivityForResult is used even when no result is wanted, so the opener's
        // onActivityResult runs whenever the screen returns.
        activity.startActivityForResult(intent, REQUEST_SWITCH);
    }

    public static void finish(Activity activity) {
        activity.finish();
    }
}
