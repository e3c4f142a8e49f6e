/*
 * Keeps one shared ARGB_8888 bitmap that callers reuse as a drawing surface, returned cleared to
 * transparent at the requested size. obtainBitmap first reuses the current bitmap as is, then
 * tries to reconfigure it in place, and only then allocates a larger buffer. release recycles the
 * bitmap; a full release also clears the sizes used to round up later allocations. Both methods
 * lock the same object.
 */
package org.lansaza.glengine.sprites;

import android.graphics.Bitmap;

import org.lansaza.lib.AppLogger;

/**
 * Single bitmap cache for drawing to a local bitmap
 */
public class BitmapCache {

    private static final String TAG = AppLogger.tagFor(BitmapCache.class);
    private static BitmapCache instance;
    private Bitmap bitmap;
    private int cachedWidth = 0;
    private int cachedHeight = 0;

    private BitmapCache() {
    }

    /**
     * Returns the smallest multiple of lastSize that is at least size, with lastSize itself as the
     * floor: size 700 with step 512 gives 1024, and size 300 gives 512.
     */
    private int roundUpToMultiple(int size, int lastSize) {
        int ret = lastSize;
        while (size > ret) {
            ret += lastSize;
        }
        return ret;
    }

    public static BitmapCache getInstance() {
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }

    public Bitmap obtainBitmap(int desiredWidth, int desiredHeight) {
        synchronized (TAG) {
            if (bitmap != null && !bitmap.isRecycled() &&
                    bitmap.getWidth() == desiredWidth && bitmap.getHeight() == desiredHeight) {
                bitmap.eraseColor(0);
                return bitmap;
            }

            if (bitmap != null && !bitmap.isRecycled() &&
                    (bitmap.getWidth() != desiredWidth || bitmap.getHeight() != desiredHeight)) {
                try {
                    // reconfigure throws IllegalArgumentException when the new size needs more
                    // bytes than the existing allocation; control then falls through to a fresh
                    // allocation.
                    bitmap.reconfigure(desiredWidth, desiredHeight, Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(0);
                    return bitmap;
                } catch (IllegalArgumentException e) {
                    // Continue
                }
            }

            if (bitmap == null || bitmap.isRecycled() ||
                    (bitmap.getWidth() != desiredWidth || bitmap.getHeight() != desiredHeight)) {

                // The buffer is allocated rounded up, using the previous requested size as the
                // step (at least 512), and then reconfigured down. Later requests up to that
                // capacity can then be served by reconfigure. For example, a previous width of 900
                // and a desired width of 1000 allocate 1800.
                int bitmapWidth = roundUpToMultiple(desiredWidth, Math.max(cachedWidth, 512));
                int bitmapHeight = roundUpToMultiple(desiredHeight, Math.max(cachedHeight, 512));

                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                bitmap.reconfigure(desiredWidth, desiredHeight, Bitmap.Config.ARGB_8888);
                cachedHeight = desiredHeight;
                cachedWidth = desiredWidth;
            }
        }
        return bitmap;
    }


    public void release(boolean fullRelease) {
        synchronized (TAG) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
                if (fullRelease) {
                    cachedHeight = 0;
                    cachedWidth = 0;
                }
            }
        }
    }
}
