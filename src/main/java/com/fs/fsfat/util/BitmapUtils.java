/*
 * Lowers a bitmap's quality by passing it through a JPEG encode and a decode in memory.
 */
package com.fs.fsfat.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {

    /**
     * The bitmap recompressed as JPEG at quality (0..100) and decoded again; null stays null.
     */
    public static Bitmap cQuality(Bitmap bitmap, int quality) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The source bitmap is left as it is; the result is a new bitmap without alpha, whose loss
        // grows as quality nears 0.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        byte[] bytes = out.toByteArray();
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
