/*
 * Decodes a GIF into a GifTexImage2D for use as a GL texture, sized toward the GifRequest targets
 * and cached as a GifFrameCacheEntry. loadFromSource computes a sample size from the GIF's
 * metadata, builds the texture from a stream or a file, and createCache stores it with the target
 * width and height. isEntryStale later rejects entries whose stored size drifts too far from the
 * current targets. When the source yields a stream, the texture keeps that stream after a
 * successful build.
 */
package org.lansaza.lib.content.request;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.lansaza.lib.content.cache.GifFrameCacheEntry;
import org.lansaza.lib.content.source.ContentSource;

import pl.droidsonroids.gif.GifOptions;
import pl.droidsonroids.gif.GifTexImage2D;
import pl.droidsonroids.gif.InputSource;

public class GifTextureRequest extends GifRequest<GifTexImage2D, GifFrameCacheEntry, GifTextureRequest> {

    protected GifTextureRequest(@NonNull Context context, GifTextureRequestBuilder builder) {
        super(context, builder);
    }

    @NonNull
    @Override
    protected GifFrameCacheEntry createCache(@NonNull ContentSource<?> source, @Nullable GifTexImage2D output) {
        // Width and height are stored in matching order, and isEntryStale compares them the same
        // way.
        return new GifFrameCacheEntry.Builder(source, output)
                .setWidth(getTargetWidth())
                .setHeight(getTargetHeight())
                .build();
    }

    @Override
    protected boolean isEntryStale(@NonNull Context context, @Nullable GifFrameCacheEntry entry) {
        // An entry is stale once either stored dimension is at least double or at most half its
        // target; e.g. a stored width of 270 against 540 gives 0.5 and forces a reload, while 400
        // gives about 0.74 and keeps it.
        return entry == null || super.isEntryStale(context, entry)
                || entry.getWidth() / (float) getTargetWidth() >= 2
                || entry.getHeight() / (float) getTargetHeight() >= 2
                || entry.getWidth() / (float) getTargetWidth() <= 0.5
                || entry.getHeight() / (float) getTargetHeight() <= 0.5;
    }

    @NonNull
    @Override
    protected GifFrameCacheEntry loadFromSource(@NonNull Context context, @NonNull ContentSource<?> source) throws Exception {
        // Exceptions propagate to ContentRequest.load, which logs them and tries the fallback
        // source.
        return createCache(source, decodeTexture(context, source));
    }

    @NonNull
    protected GifTexImage2D decodeTexture(@NonNull Context context, @NonNull ContentSource<?> source) throws Exception {
        GifOptions options = new GifOptions();
        // Frames are decoded as not opaque, so transparent pixels keep their alpha.
        options.setInIsOpaque(false);
        // calculateSampleSize loads the source once for metadata before it is loaded again below
        // for the texture.
        options.setInSampleSize(calculateSampleSize(context, source));
        if (source.getOutputClass().equals(InputStream.class)) {
            // The texture keeps reading frames from the stream, so it stays open on success.
            InputStream is = (InputStream) source.load(context);
            try {
                return new GifTexImage2D(new InputSource.InputStreamSource(is), options);
            } catch (Exception e) {
                // The stream is closed here only on failure, and the original exception is
                // rethrown for load to handle.
                if (is != null) {
                    is.close();
                }
                throw e;
            }
        } else if (source.getOutputClass().equals(File.class)) {
            File gifFile = (File) source.load(context);
            // A missing or unreadable file raises FileNotFoundException; sources with any other
            // output class are rejected in the last branch.
            if (gifFile != null && gifFile.canRead()) {
                return new GifTexImage2D(new InputSource.FileSource(gifFile), options);
            } else {
                throw new FileNotFoundException("Unable to get File from source");
            }
        } else {
            throw new UnsupportedOperationException("Source is not supported");
        }
    }

    @NonNull
    @Override
    protected Class<GifFrameCacheEntry> getCacheClass() {
        return GifFrameCacheEntry.class;
    }

    @NonNull
    @Override
    protected Class<GifTexImage2D> getOutputClass() {
        return GifTexImage2D.class;
    }

    @Override
    public String toString() {
        // Tells texture requests apart from drawable ones in the log messages that print the
        // request.
        return super.toString() + "&target=texture";
    }

    public static class GifTextureRequestBuilder extends GifRequestBuilder<GifTextureRequestBuilder, GifTexImage2D, GifTextureRequest> {

        protected GifTextureRequestBuilder(@NonNull ContentRequestQueue queue, @NonNull String cacheKey) {
            super(queue, cacheKey);
        }

        @Override
        protected GifTextureRequest createRequest(@NonNull Context context) {
            return new GifTextureRequest(context, this);
        }

    }

}
