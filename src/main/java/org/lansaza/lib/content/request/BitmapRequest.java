/*
 * Loads a Bitmap for a content source and can clear a plain background, blur it and rescale it,
 * then stores it in a BitmapCacheEntry with the target size and render settings. loadFromSource
 * runs loadWithRetry, then applyFilters, then createCache, which swaps a null bitmap for a small
 * blank placeholder. isEntryStale reuses a cached entry only while its size stays near the
 * requested size and its stored settings match the current ones. The Builder carries the
 * background switch as a float, and the request turns it into a boolean when it is built.
 */
package org.lansaza.lib.content.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.lansaza.lib.content.cache.BitmapCacheEntry;
import org.lansaza.lib.content.source.ContentSource;
import org.lansaza.lib.utils.BitmapUtils;

public class BitmapRequest extends ImageRequest<Bitmap, BitmapCacheEntry, BitmapRequest> {

    public static class Builder extends ImageRequest.ImageBuilder<BitmapRequest.Builder, Bitmap, BitmapRequest> {
        private float removeBackground = 0f;

        protected Builder(@NonNull ContentRequestQueue queue, @NonNull String cacheKey) {
            super(queue, cacheKey);
        }

        /**
         * Any value above 0 clears the background (BitmapModule's bitmap_rmbg switch).
         */
        public Builder setRemoveBackground(float removeBackground) {
            this.removeBackground = removeBackground;
            return self();
        }

        @Override
        protected BitmapRequest createRequest(@NonNull Context context) {
            return new BitmapRequest(context, this);
        }
    }

    private final boolean removeBackground;

    BitmapRequest(@NonNull Context context, BitmapRequest.Builder builder) {
        super(context, builder);
        // Only the sign of the builder value survives, so 0 and any negative value both leave the
        // background in place.
        removeBackground = builder.removeBackground > 0;
    }

    /**
     * Clears the pixels reached from the border through colours close to the top left corner's,
     * so a plain background around the subject turns transparent.
     */
    private static Bitmap clearBackground(@NonNull Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Works on a flat copy of the pixels indexed y * w + x, so in a 4 by 3 bitmap the pixel at
        // x 1, y 2 sits at index 9.
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // The top left pixel sets the background colour, and only its red, green and blue channels
        // are compared below, never alpha.
        int bg = pixels[0];
        boolean[] seen = new boolean[w * h];
        java.util.ArrayDeque<Integer> queue = new java.util.ArrayDeque<>();
        // Seeds the fill with every border pixel, so only background-coloured regions that touch
        // an edge are cleared, while a matching area enclosed by the subject stays.
        for (int x = 0; x < w; x++) {
            queue.add(x);
            queue.add((h - 1) * w + x);
        }
        for (int y = 0; y < h; y++) {
            queue.add(y * w);
            queue.add(y * w + w - 1);
        }
        while (!queue.isEmpty()) {
            int i = queue.poll();
            // A pixel can be queued several times, from the border seeding (corners twice) and
            // from each neighbour, so the seen flags make sure each one is handled once.
            if (seen[i]) {
                continue;
            }
            seen[i] = true;
            // With a background of (200, 200, 200), a pixel of (230, 190, 210) differs by 30, 10
            // and 10 and is cleared, while (240, 200, 200) differs by 40 in red, so the fill stops
            // there.
            int p = pixels[i];
            // Channels within 32 of the background colour count as background.
            if (Math.abs(Color.red(p) - Color.red(bg)) > 32 || Math.abs(Color.green(p) - Color.green(bg)) > 32
                    || Math.abs(Color.blue(p) - Color.blue(bg)) > 32) {
                continue;
            }
            pixels[i] = Color.TRANSPARENT;
            // Only the four orthogonal neighbours are added. The x checks stop the left and right
            // steps from wrapping into the next row, and the index checks keep the up and down
            // steps inside the first and last rows.
            int x = i % w;
            if (x > 0) queue.add(i - 1);
            if (x < w - 1) queue.add(i + 1);
            if (i >= w) queue.add(i - w);
            if (i < w * (h - 1)) queue.add(i + w);
        }
        // The input is changed in place only when it is mutable and already ARGB_8888, which can
        // hold transparent pixels. Otherwise a mutable ARGB_8888 copy receives the pixels and the
        // input is left as it was.
        Bitmap out = bitmap.isMutable() && bitmap.getConfig() == Bitmap.Config.ARGB_8888
                ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * Gives createCache a blank 10 by 10 ARGB_8888 bitmap when loading produced nothing, so the
     * cache entry always holds a bitmap.
     */
    private Bitmap createDefaultBitmap() {
        return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
    }

    @Override
    @NonNull
    protected BitmapCacheEntry createCache(@NonNull ContentSource source, @Nullable Bitmap output) {
        // The blur radius is stored in the entry's scale field and the scale factor in its
        // rotation field. isEntryStale compares the same pairs, so both places must change
        // together.
        return new BitmapCacheEntry.Builder(source, output == null ? createDefaultBitmap() : output)
                .setWidth(getTargetWidth())
                .setHeight(getTargetHeight())
                .setScale(getBlurRadius())
                .setSampleSize(getSampleSize())
                .setRotation(getScaleFactor())
                .build();
    }

    protected Bitmap applyFilters(@NonNull Context context, @NonNull Bitmap bitmap) {
        // Filters run in a fixed order: background removal, then blur, then scaling, so scaling
        // works on the already blurred image. Each step is skipped once the current bitmap is
        // recycled.
        if (!bitmap.isRecycled() && removeBackground) {
            bitmap = clearBackground(bitmap);
        }
        if (!bitmap.isRecycled() && getBlurRadius() > 0) {
            bitmap = BitmapUtils.blur(context, bitmap, getBlurRadius());
        }
        // For example, a 200 by 100 bitmap with factor 0.5 becomes 100 by 50. Math.max keeps tiny
        // factors from giving a zero side: 200 * 0.001 rounds to 0 and is raised to 1.
        if (!bitmap.isRecycled() && getScaleFactor() > 0) {
            // Any positive scale factor resizes the result by that factor, filtered.
            return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * getScaleFactor())),
                    Math.max(1, Math.round(bitmap.getHeight() * getScaleFactor())), true);
        }
        return bitmap;
    }

    @Override
    @NonNull
    protected BitmapCacheEntry loadFromSource(@NonNull Context context,
                                              @NonNull ContentSource source) throws Exception {
        Bitmap bitmap = loadWithRetry(context, source);
        // A null bitmap skips the filters, and createCache then stores the placeholder in its
        // place.
        if (bitmap != null) {
            bitmap = applyFilters(context, bitmap);
        }
        return createCache(source, bitmap);
    }

    @NonNull
    @Override
    protected Class<BitmapCacheEntry> getCacheClass() {
        return BitmapCacheEntry.class;
    }

    @NonNull
    @Override
    protected Class<Bitmap> getOutputClass() {
        return Bitmap.class;
    }

    @Override
    protected boolean isMainThreadLoadAllowed() {
        // True exactly when a positive scale factor is set; the blur and background settings don't
        // affect the answer.
        return getScaleFactor() > 0;
    }

    @Override
    protected boolean isEntryStale(@NonNull Context context, @Nullable BitmapCacheEntry entry) {
        // Check for null
        if (entry == null) {
            return true;
        }

        // Check for overrall validity
        if (super.isEntryStale(context, entry)) {
            return true;
        }

        // Check if cached entry is some times bigger than requested
        if (((float) entry.getHeight() / getTargetHeight()) >= 1.5f) {
            return true;
        }
        if (((float) entry.getWidth() / getTargetWidth()) >= 1.5f) {
            return true;
        }

        // Check if cached entry is some times smaller than requested
        if (((float) entry.getHeight() / getTargetHeight()) <= 0.75f) {
            return true;
        }
        if (((float) entry.getWidth() / getTargetWidth()) <= 0.75f) {
            return true;
        }

        // Check render details
        return entry.getSampleSize() != getSampleSize() ||
                entry.getRotation() != getScaleFactor() ||
                entry.getScale() != getBlurRadius();
    }
}
