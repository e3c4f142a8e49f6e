/*
 * Loads an animated GIF as a GifDrawable and caches it, decoding with the sample size the base
 * class derives from the GIF's metadata. Each cache entry stores the request's width in its sample
 * size slot and its height in its density slot. needsRefresh compares those stored values with the
 * current request to decide whether a cached drawable can be reused.
 */
package org.lansaza.lib.content.request;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.lansaza.lib.content.cache.GifDrawableCacheEntry;
import org.lansaza.lib.content.source.ContentSource;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifDrawableBuilder;
import pl.droidsonroids.gif.GifDrawableInit;

public class GifDrawableContentRequest
        extends GifContentRequest<GifDrawable, GifDrawableCacheEntry, GifDrawableContentRequest> {

    protected GifDrawableContentRequest(Context context, Builder builder) {
        super(context, builder);
    }

    @Override
    protected Class<GifDrawableCacheEntry> getCacheClass() {
        return GifDrawableCacheEntry.class;
    }

    protected GifDrawable loadDrawable(
            Context context,
            ContentSource source
    ) throws Exception {
        // The sample size is fixed before the source is opened for frames, because
        // calculateSampleSize reads the source's metadata on its own.
        GifDrawableInit<GifDrawableBuilder> builder = new GifDrawableBuilder();
        builder.sampleSize(calculateSampleSize(context, source));
        if (source.getSourceType() == InputStream.class) {
            // If source is InputStream, we simply load the GIF from it
            try (InputStream stream = (InputStream) source.getContent(context)) {
                builder.from(stream);
                return ((GifDrawableBuilder) builder).build();
            }
        }

        if (source.getSourceType() == File.class) {
            File file = (File) source.getContent(context);
            if (file == null || !file.canRead()) {
                throw new FileNotFoundException("Unable to get File from source");
            }
            builder.from(file);
            return ((GifDrawableBuilder) builder).build();
        }

        throw new UnsupportedOperationException("Source is not supported");
    }

    @Override
    protected Class<GifDrawable> getOutputClass() {
        return GifDrawable.class;
    }

    @Override
    protected GifDrawableCacheEntry loadFromSource(
            Context context,
            ContentSource source
    ) throws Exception {
        return createEntry(source, loadDrawable(context, source));
    }

    @Override
    protected boolean needsRefresh(Context context, GifDrawableCacheEntry entry) {
        // A cached drawable is reloaded when there is none, when the base class says it is stale,
        // or when the stored height or width differs from this request's by a factor of two or
        // more in either direction. A stored width of 1000 against a request width of 400 gives
        // 2.5 and forces a reload; against 600 it gives about 1.67 and the entry is kept.
        return entry == null
                || super.needsRefresh(context, entry)
                || entry.getDensity() / (float) getHeight() >= 2.0f
                || entry.getSampleSize() / (float) getWidth() >= 2.0f
                || entry.getDensity() / (float) getHeight() <= 0.5f
                || entry.getSampleSize() / (float) getWidth() <= 0.5f;
    }

    @Override
    protected GifDrawableCacheEntry createEntry(ContentSource source, GifDrawable drawable) {
        // The request width goes into the sample size slot and the height into the density slot,
        // and needsRefresh reads them back from the same slots.
        return new GifDrawableCacheEntry.Builder(source, drawable)
                .setSampleSize(getWidth())
                .setDensity(getHeight())
                .build();
    }

    public static class Builder extends GifContentRequest.Builder<Builder, GifDrawable, GifDrawableContentRequest> {

        protected Builder(ContentManager manager, String key) {
            super(manager, key);
        }

        @Override
        protected GifDrawableContentRequest createRequest(Context context) {
            return new GifDrawableContentRequest(context, this);
        }
    }
}
