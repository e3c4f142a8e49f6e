/*
 * Checks whether a bitmap exists, is still usable and has exactly the requested pixel dimensions.
 */
package org.lansaza.lib.extensions;

import android.graphics.Bitmap;

import org.jetbrains.annotations.Nullable;

public final class BitmapUtils {
    public static final boolean matchesSize(
            @Nullable Bitmap bmp, 
            int width, 
            int height) {
        // Short-circuit order means a null bitmap returns false before any call, and a recycled
        // bitmap is never measured.
        return bmp != null && !bmp.isRecycled() && bmp.getWidth() == width && bmp.getHeight() == height;
    }
}
