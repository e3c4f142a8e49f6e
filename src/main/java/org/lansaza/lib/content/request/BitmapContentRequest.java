/*
 * Loads bitmaps for the content system: a source is decoded, blurred when a blur is set, and
 * stored in a BitmapCacheEntry that records the target width, target height and blur used.
 * needsRefresh compares those recorded values with the current request, so a cached bitmap is
 * reused only while its size and blur still fit.
 */
package org.lansaza.lib.content.request;

import android.content.Context;
import android.graphics.Bitmap;

import org.lansaza.lib.content.cache.BitmapCacheEntry;
import org.lansaza.lib.content.source.ContentSource;
import org.lansaza.lib.utils.BitmapUtils;

/**
 * An ContentRequest for Bitmap objects
 */
public class BitmapContentRequest extends ImageContentRequest<Bitmap, BitmapCacheEntry, BitmapContentRequest> {

    BitmapContentRequest(Context context, Builder builder) {
        super(context, builder);
    }

    private Bitmap createPlaceholderBitmap() {
        // Gives createEntry a 10x10 bitmap to store when decoding or blurring yields null.
        return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
    }

    @Override
    protected Class<BitmapCacheEntry> getCacheClass() {
        return BitmapCacheEntry.class;
    }

    @Override
    protected Class<Bitmap> getOutputClass() {
        return Bitmap.class;
    }

    @Override
    protected BitmapCacheEntry loadFromSource(Context ctx, ContentSource src) throws Exception {
        Bitmap bmp = decodeWithRetry(ctx, src);
        bmp = scaleBitmap(ctx, bmp);
        return createEntry(src, bmp);
    }

    @Override
    protected boolean needsRefresh(Context ctx, BitmapCacheEntry entry) {
        // The entry's density field holds the target height and its sample size holds the target
        // width (see createEntry). A ratio of 1.5 or more, or 0.75 or less, forces a reload: a
        // width stored as 300 against a target of 200 gives 1.5 and reloads, while 180 against 200
        // gives 0.9 and keeps the entry. A null entry short-circuits before any field is read.
        return (entry == null || super.needsRefresh(ctx, entry))
                || ((float) entry.getDensity() / this.getTargetHeight() >= 1.5f)
                || ((float) entry.getSampleSize() / this.getTargetWidth() >= 1.5f)
                || ((float) entry.getDensity() / this.getTargetHeight() <= 0.75f)
                || ((float) entry.getSampleSize() / this.getTargetWidth() <= 0.75f)
                || entry.getScale() != getBlur();
    }

    @Override
    protected BitmapCacheEntry createEntry(ContentSource source, Bitmap value) {
        return new BitmapCacheEntry.Builder(source, value != null ? value : createPlaceholderBitmap())
                .setSampleSize(getTargetWidth())
                .setDensity(getTargetHeight())
                .setScale((float) getBlur())
                .build();
    }

    protected Bitmap scaleBitmap(Context ctx, Bitmap bmp) {
        // Null, recycled or unblurred bitmaps pass through unchanged.
        if (bmp != null && !bmp.isRecycled() && getBlur() > 0) {
            bmp = BitmapUtils.blurBitmap(ctx, bmp, getBlur());
        }
        return bmp;
    }

    public static class Builder extends ImageContentRequest.Builder<Builder, Bitmap, BitmapContentRequest> {

        protected Builder(ContentManager manager, String key) {
            super(manager, key);
        }

        @Override
        protected BitmapContentRequest createRequest(Context ctx) {
            return new BitmapContentRequest(ctx, this);
        }
    }

}
