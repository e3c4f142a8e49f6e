/*
 * Decodes a GIF into a GifDrawable scaled toward the target size that GifRequest derives, and
 * caches it as a GifDrawableCacheEntry. ContentRequest.load calls loadFromSource, which asks
 * calculateSampleSize for a power-of-two sample size from the GIF's metadata and then decodes the
 * source with it. createCache wraps the result together with the target dimensions. isEntryStale
 * later uses those stored dimensions to discard an entry whose size is too far from the current
 * targets, so the base class loads it again. The nested builder only supplies createRequest, so
 * RequestBuilder.build constructs, registers and, when needed, queues the request.
 */
package org.lansaza.lib.content.request;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.lansaza.lib.content.cache.GifDrawableCacheEntry;
import org.lansaza.lib.content.source.ContentSource;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifDrawableBuilder;
import pl.droidsonroids.gif.GifDrawableInit;

public class GifDrawableRequest extends GifRequest<GifDrawable, GifDrawableCacheEntry, GifDrawableRequest> {

    protected GifDrawableRequest(@NonNull Context context, GifDrawableRequestBuilder builder) {
        super(context, builder);
    }

    @NonNull
    @Override
    protected GifDrawableCacheEntry createCache(@NonNull ContentSource<?> source, @Nullable GifDrawable output) {
        // The entry's width slot receives the target height and its height slot the target width;
        // isEntryStale reads them back in the same crossed pairing, so each stored value is
        // compared with the target it came from.
        return new GifDrawableCacheEntry.Builder(source, output)
                .setWidth(getTargetHeight())
                .setHeight(getTargetWidth())
                .build();
    }

    @Override
    protected boolean isEntryStale(@NonNull Context context, @Nullable GifDrawableCacheEntry entry) {
        // Beyond the base staleness rule, an entry is stale once a stored dimension is at least
        // twice or at most half its target; e.g. a stored 540 against a target of 1080 gives 0.5
        // and forces a reload, while 800 against 540 gives about 1.48 and keeps the entry. The
        // float casts stop integer division from truncating the ratio.
        return entry == null || super.isEntryStale(context, entry)
                || entry.getHeight() / (float) getTargetWidth() >= 2
                || entry.getWidth() / (float) getTargetHeight() >= 2
                || entry.getHeight() / (float) getTargetWidth() <= 0.5
                || entry.getWidth() / (float) getTargetHeight() <= 0.5;
    }

    @NonNull
    @Override
    protected GifDrawableCacheEntry loadFromSource(@NonNull Context context, @NonNull ContentSource<?> source) throws Exception {
        // Any exception from decoding propagates to ContentRequest.load, which logs it and then
        // tries the fallback source.
        return createCache(source, decodeDrawable(context, source));
    }

    @NonNull
    protected GifDrawable decodeDrawable(@NonNull Context context, @NonNull ContentSource<?> source) throws Exception {
        GifDrawableInit<GifDrawableBuilder> builder = new GifDrawableBuilder();
        // Working out the sample size reads the source for its metadata, so the source is loaded
        // once for measuring and once more for decoding.
        builder.sampleSize(calculateSampleSize(context, source));
        if (source.getOutputClass().equals(InputStream.class)) {
            // try-with-resources closes the stream as soon as build returns or throws.
            try (InputStream is = (InputStream) source.load(context)) {
                return builder.from(is).build();
            }
        } else if (source.getOutputClass().equals(File.class)) {
            File gifFile = (File) source.load(context);
            // A missing or unreadable file raises FileNotFoundException instead of reaching the
            // builder; sources whose output is neither InputStream nor File fail in the last
            // branch.
            if (gifFile != null && gifFile.canRead()) {
                return builder.from(gifFile).build();
            } else {
                throw new FileNotFoundException("Unable to get File from source");
            }
        } else {
            throw new UnsupportedOperationException("Source is not supported");
        }
    }

    @NonNull
    @Override
    protected Class<GifDrawableCacheEntry> getCacheClass() {
        return GifDrawableCacheEntry.class;
    }

    @NonNull
    @Override
    protected Class<GifDrawable> getOutputClass() {
        return GifDrawable.class;
    }

    public static class GifDrawableRequestBuilder extends GifRequestBuilder<GifDrawableRequestBuilder, GifDrawable, GifDrawableRequest> {

        protected GifDrawableRequestBuilder(@NonNull ContentRequestQueue queue, @NonNull String cacheKey) {
            super(queue, cacheKey);
        }

        @Override
        protected GifDrawableRequest createRequest(@NonNull Context context) {
            return new GifDrawableRequest(context, this);
        }

    }

}
