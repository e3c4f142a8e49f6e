package org.lansaza.api;

import android.content.Context;

import java.io.File;

/**
 * Files kept in the app's cache folder.
 */
public class CacheHelper {

    /**
     * The file name in the cache sub folder of that name, which is created when absent.
     */
    public static File getCacheFile(Context context, String folder, String name) {
        File dir = new File(context.getCacheDir(), folder);
        dir.mkdirs();
        return new File(dir, name);
    }
}
