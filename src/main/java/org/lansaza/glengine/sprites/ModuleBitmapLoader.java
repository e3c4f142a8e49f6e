/*
 * Hands out one reused ARGB_8888 bitmap at the requested size, cleared to transparent. A size
 * change is first tried in place with reconfigure. Only when that fails, or no live bitmap exists,
 * is a larger backing bitmap allocated and then shrunk to the requested size, so later smaller
 * requests fit without reallocating.
 */
package org.lansaza.glengine.sprites;

import android.graphics.Bitmap;

import org.lansaza.lib.KLog;

public class ModuleBitmapLoader {
    private static final String LOG_TAG = KLog.makeLogTag(ModuleBitmapLoader.class);

    private Bitmap bitmap;

    private static ModuleBitmapLoader INSTANCE;
    private int lastWidth = 0;
    private int lastHeight = 0;

    private ModuleBitmapLoader() {
    }

    public static ModuleBitmapLoader getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ModuleBitmapLoader();
        }
        return INSTANCE;
    }

    public Bitmap getBitmap(int width, int height) {
        boolean create = false;
        final int FACTOR = 512;
        synchronized (LOG_TAG) {
            if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() != width
                    || bitmap.getHeight() != height) {

                if (bitmap == null || bitmap.isRecycled()) {
                    create = true;
                } else {
                    try {
                        // reconfigure throws IllegalArgumentException when the new size needs more
                        // bytes than the current allocation, and that falls through to creating a
                        // new bitmap.
                        bitmap.reconfigure(width, height, Bitmap.Config.ARGB_8888);
                        bitmap.eraseColor(0);
                    } catch (IllegalArgumentException e) {
                        create = true;
                    }
                }

                if (create) {
                    // Each side is rounded up to a multiple of the previous requested size, and at
                    // least 512. A first width of 700 becomes 1024; a later width of 1500 after
                    // 700 becomes 2100.
                    int bmpWidth = roundUpTo(width, Math.max(lastWidth, FACTOR));
                    int bmpHeight = roundUpTo(height, Math.max(lastHeight, FACTOR));
                    KLog.w(LOG_TAG, "Creating bitmap %dx%d => %dx%d", width, height, bmpWidth, bmpHeight);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    bitmap = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);
                    bitmap.reconfigure(width, height, Bitmap.Config.ARGB_8888);
                    lastWidth = width;
                    lastHeight = height;

                }

            } else {
                bitmap.eraseColor(0);
            }
        }
        return bitmap;
    }

    public void recycle(boolean force) {
        synchronized (LOG_TAG) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
                // force also resets the remembered sizes, so the next allocation rounds by 512
                // again.
                if (force) {
                    lastWidth = lastHeight = 0;
                }
            }
        }
    }

    /**
     * Returns the smallest positive multiple of round that is not below value; for a value of 0 or
     * less it returns round itself.
     */
    private int roundUpTo(int value, int round) {
        int res = round;
        while (value > res) {
            res += round;
        }
        return res;
    }
}
