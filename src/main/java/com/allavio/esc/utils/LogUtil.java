/*
 * Writes raw bytes to a file under the app-specific external files directory, creating missing
 * folders first; write errors are logged rather than thrown, and try-with-resources closes the
 * stream either way.
 */
package com.allavio.esc.utils;

import android.content.Context;

import com.allavio.esc.log.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class LogUtil {

    /**
     * Writes data to dir/fileName in the app's external files folder, appended or replacing the
     * file, and ends it with a line break when newLine is set.
     */
    public static void writeFileToSDCard(Context context, byte[] data, String dir, String fileName,
                                         boolean append, boolean newLine) {
        File folder = new File(context.getExternalFilesDir(null), dir);
        // mkdirs returns false when the folder already exists; its result is ignored, and a real
        // failure shows up as the logged IOException.
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, fileName), append)) {
            out.write(data);
            if (newLine) {
                out.write('\n');
            }
        } catch (IOException e) {
            Log.e("writeFileToSDCard: error ->" + e.getMessage());
        }
    }
}
