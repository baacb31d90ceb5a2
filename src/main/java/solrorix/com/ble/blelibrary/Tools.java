/*
 * Utility methods used by both the screens and the BLE service, each standing alone. The lb/kg
 * choice is the one state they keep, a boolean in the fsfat_setting SharedPreferences that
 * getSwith reads and setSwitch writes. Replies from the server go through removeBOM before
 * getErrorCode. bytesToHexString is shared by the MD5 hash and BitMapTools.
 */
package solrorix.com.ble.blelibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

/**
 * Helpers shared by the screens and the BLE service: version name, dp conversion, server reply
 * handling, MD5, e-mail check, the remembered lb unit, hex of frames and the network state.
 */
public class Tools {

    private static final String PREFS_NAME = "fsfat_setting";
    private static final String KEY_UNIT_LB = "unit_lb";
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * versionName of the manifest, or "" if the package can't be read.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel for positive values: 3dp at
        // density 1.5 gives 4.5 + 0.5, which is 5px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Drops a leading byte-order mark. Any other text, the failure markers "Exception" and "异常"
     * included, is returned as it is.
     */
    public static String removeBOM(String data) {
        // Only one leading BOM character is removed, and null passes through as null.
        if (data != null && data.startsWith("\uFEFF")) {
            return data.substring(1);
        }
        return data;
    }

    /**
     * The reply's "error" field as text ("0" is success). Text that is no JSON reply with an
     * error field gives "".
     */
    public static String getErrorCode(String result) {
        if (result == null) {
            return "";
        }
        try {
            JSONObject json = new JSONObject(result);
            if (!json.has("error")) {
                return "";
            }
            // A numeric error such as 0 and a string error such as "0" both give the text "0".
            return json.get("error").toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Lower-case hex of the UTF-8 bytes' MD5, 32 characters.
     */
    public static String getMd5Value(String text) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // The 16-byte digest becomes 32 hex characters.
            return bytesToHexString(md5.digest(text.getBytes("UTF-8")));
        } catch (NoSuchAlgorithmException e) {
            // MD5 and UTF-8 are both required on the Java platform, so these checked exceptions
            // are only rewrapped as unchecked ones.
            throw new IllegalStateException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean isEmail(String email) {
        // Needs one @ and a domain ending in a dot and at least two letters; null is false rather
        // than an exception.
        return email != null && EMAIL.matcher(email).matches();
    }

    /**
     * true when the user chose pounds (lb), false for kilograms.
     */
    public static boolean getSwith(Context context) {
        // With nothing saved yet, the unit is kilograms.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_UNIT_LB, false);
    }

    public static void setSwitch(Context context, boolean lb) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_UNIT_LB, lb);
        // commit writes at once, so a following getSwith sees the new unit.
        editor.commit();
    }

    /**
     * Lower-case hex, two characters a byte, no separators: {0x02, (byte) 0xdd} gives "02dd".
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder sb = new StringBuilder(src.length * 2);
        for (byte b : src) {
            // The mask drops the sign bits that the shift copies in for negative bytes: 0xdd is
            // -35, and the mask leaves 0xd.
            sb.append(HEX[(b >> 4) & 0x0f]);
            sb.append(HEX[b & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * Whether a network is connected.
     */
    public static boolean getNewWorkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        // Only the active network counts; no active network gives false.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
