/*
 * Converts bitmaps to and from the forms the server takes: PNG bytes written as hex for avatars,
 * and JPEG bytes as Base64 text for shares. Hex encoding is handed to the BLE library's Tools,
 * decoding is done here, and bytes go back to a Bitmap through BitmapFactory.
 */
package com.fs.fsfat.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

import solrorix.com.ble.blelibrary.Tools;

/**
 * A member's avatar travels to the server and is stored in the DB as the hex of the picture's
 * bytes (PNG); the share screenshot is uploaded as Base64.
 */
public class BitMapTools {

    /**
     * Lower-case hex, two characters a byte.
     */
    public static String bytesToHexString(byte[] src) {
        return Tools.bytesToHexString(src);
    }

    /**
     * The bytes of a hex string (either case).
     */
    public static byte[] hexStringToBytes(String hex) {
        // Each byte takes two characters, so an odd trailing character is ignored; e.g. "0aFF"
        // gives {0x0a, (byte) 0xff}, the first digit of each pair going into the top four bits.
        int len = hex.length() / 2;
        byte[] bytes = new byte[len];
        for (int i = 0; i < len; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }

    public static byte[] convertBitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect on the bytes, and alpha is kept.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * The picture in the bytes, or null if they hold none.
     */
    public static Bitmap convertBytesToBimap(Context context, byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        // BitmapFactory gives null when the bytes hold no image it can decode.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * The bitmap as JPEG, Base64 without line breaks.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        // NO_WRAP leaves out the line breaks that Base64.DEFAULT would insert every 76 characters;
        // the JPEG step drops any alpha.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
