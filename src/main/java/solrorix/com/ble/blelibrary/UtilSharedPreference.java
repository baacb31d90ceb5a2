/*
 * Reads and writes single string and int values in one private SharedPreferences file, so a value
 * saved by one screen or run is read back under the same key later. Every call looks the file up
 * again through the given Context; nothing is cached here.
 */
package solrorix.com.ble.blelibrary;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The login values kept between runs ("userName", "accountId", "account").
 */
public class UtilSharedPreference {

    private static final String PREFS_NAME = "fsfat_user";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getStringValue(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    public static void saveString(Context context, String key, String value) {
        // commit() writes to storage before it returns, so a read made right after this call, even
        // from a test, already sees the new value.
        getPreferences(context).edit().putString(key, value).commit();
    }

    public static int getIntValue(Context context, String key, int defValue) {
        return getPreferences(context).getInt(key, defValue);
    }

    public static void saveInt(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).commit();
    }
}
