/*
 * Captures a ScrollView's full content as a bitmap and writes bitmaps to external storage as JPEG
 * files, so that a screen can be shared. getBitmapByView and savePic work alone; a caller passes
 * the first's result to the second.
 */
package com.fs.fsfat.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.widget.ScrollView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Screenshots for sharing.
 */
public class ScreenShotUtil {

    /**
     * The whole content of the scroll view, including the part scrolled out of sight.
     */
    public static Bitmap getBitmapByView(ScrollView scrollView) {
        // The children's heights are added because the ScrollView's own height covers only the
        // visible part.
        int height = 0;
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            height += scrollView.getChildAt(i).getHeight();
        }
        // The view must be laid out: a width or total height of 0 makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(scrollView.getWidth(), height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // RGB_565 has no alpha, so the canvas is filled white to give transparent areas a white
        // background.
        canvas.drawColor(Color.WHITE);
        scrollView.draw(canvas);
        return bitmap;
    }

    /**
     * Writes the bitmap as a JPEG file under external storage's fsfat folder and returns its path
     * (the file name is unique per call: share_<millis>.jpg), or "" if it can't be written.
     */
    public static String savePic(Bitmap bitmap) {
        File dir = new File(Environment.getExternalStorageDirectory(), "fsfat");
        if (!dir.exists()) {
            // The result of mkdirs is not checked; if the folder can't be made, FileOutputStream
            // fails below and "" is returned.
            dir.mkdirs();
        }
        File file = new File(dir, "share_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            // The stream is closed on both paths, and a failing close is only logged.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
