/*
 * Appends text to files on external storage, used by the BLE service to log frame parsing errors
 * to errorFile.
 */
package solrorix.com.ble.blelibrary;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class FileUtils {

    /**
     * The file the BLE service appends frame parsing errors to.
     */
    public static String errorFile = Environment.getExternalStorageDirectory().getPath() + "/fsfat/fsfat_error.txt";

    /**
     * Appends text to the file at path, creating the file and its folders when missing. A write
     * failure is only logged.
     */
    public static void saveStringToFile(String text, String path) {
        File file = new File(path);
        File dir = file.getParentFile();
        // The folders are made first because FileOutputStream does not make them.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        Writer writer = null;
        try {
            // Opened in append mode, so every call adds to the end of the file and never
            // overwrites it.
            writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
            writer.write(text);
        } catch (IOException e) {
            Log.e("FileUtils", "saveStringToFile " + path + ": " + e.getMessage());
        } finally {
            if (writer != null) {
                try {
                    // Closing flushes the writer, so the text reaches the file only here.
                    writer.close();
                } catch (IOException e) {
                    Log.e("FileUtils", "close " + path + ": " + e.getMessage());
                }
            }
        }
    }
}
