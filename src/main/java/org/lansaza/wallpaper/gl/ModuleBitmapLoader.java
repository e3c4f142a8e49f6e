/*
 * Hands out one shared ARGB_8888 bitmap, cleared to transparent and sized to each request. It
 * reuses the bitmap's memory through reconfigure when the new size fits, and otherwise reallocates
 * with headroom. Bitmap updates and the remembered size change under one lock, and recycle frees
 * the bitmap.
 */
package org.lansaza.wallpaper.gl;

import android.graphics.Bitmap;

import org.lansaza.lib.KLog;

public class ModuleBitmapLoader {

    private static ModuleBitmapLoader instance;
    private static final String TAG = KLog.makeLogTag(ModuleBitmapLoader.class);
    private Bitmap bitmap;
    private final Object lock = new Object();
    private int lastWidth = 0;
    private int lastHeight = 0;

    private ModuleBitmapLoader() {
    }

    public static ModuleBitmapLoader getInstance () {
        if (instance == null) {
            instance = new ModuleBitmapLoader();
        }
        return instance;
    }

    /**
     * Smallest multiple of block that is at least value, and never less than block: value 1000
     * with block 512 gives 1024, and value 0 gives 512.
     */
    private int roundUpToMultiple(int value, int block) {
        int result = block;
        while (value > result) {
            result += block;
        }
        return result;
    }

    public Bitmap getBitmap(int width, int height) {
        synchronized (lock) {
            boolean recreate = false;
            if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() != width || bitmap.getHeight() != height) {
                if (bitmap == null || bitmap.isRecycled()) {
                    recreate = true;
                } else {
                    try {
                        // reconfigure throws IllegalArgumentException when the new size needs more
                        // bytes than the current allocation, which sends the code to reallocation.
                        bitmap.reconfigure(width, height, Bitmap.Config.ARGB_8888);
                        bitmap.eraseColor(0);
                    } catch (IllegalArgumentException e) {
                        recreate = true;
                    }
                }
            } else {
                bitmap.eraseColor(0);
            }
            if (recreate) {
                int block = 512;
                // Blocks grow with the last requested size: a first request 1080 wide, with
                // lastWidth 0, allocates 1536; a later 1200 that fails to fit uses block 1080 and
                // allocates 2160.
                int bw = roundUpToMultiple(width, Math.max(lastWidth, block));
                int bh = roundUpToMultiple(height, Math.max(lastHeight, block));
                KLog.d(TAG, "Creating bitmap %dx%d => %dx%d", width, height, bw, bh);
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                bitmap = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
                // The allocation is larger than the request, so it is shrunk to the exact size
                // while the spare bytes stay available for later growth.
                bitmap.reconfigure (width, height, Bitmap.Config.ARGB_8888);
                lastHeight = height;
                lastWidth = width;
            }
        }
        return bitmap;
    }

    public void recycle(boolean destroy) {
        synchronized (lock) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
                // Forgetting the last size makes the next allocation fall back to 512-pixel
                // blocks.
                if (destroy) {
                    lastWidth = lastHeight = 0;
                }
            }
        }
    }
}
