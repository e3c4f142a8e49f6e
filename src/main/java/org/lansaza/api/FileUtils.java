package org.lansaza.api;

import android.content.Context;

import java.io.File;

/**
 * Files kept in the app's private folders.
 */
public class FileUtils {

    /**
     * The file name in the private folder of that name, which is created when absent.
     */
    public static File getFile(Context context, String folder, String name) {
        return new File(context.getDir(folder, Context.MODE_PRIVATE), name);
    }
}
