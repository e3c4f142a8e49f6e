/*
 * Loads an animated GIF into a GifTexImage2D for texture rendering and caches it, decoding with
 * the sample size the base class derives from the GIF's metadata. Unlike the drawable request, it
 * leaves an InputStream source open after a successful load and closes it here only when creation
 * fails. Cache entries keep the request width and height in their sample size and density slots,
 * and needsRefresh reloads when either one drifts by a factor of two.
 */
package org.lansaza.lib.content.request;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.lansaza.lib.content.cache.GifTextureCacheEntry;
import org.lansaza.lib.content.source.ContentSource;

import pl.droidsonroids.gif.GifOptions;
import pl.droidsonroids.gif.GifTexImage2D;
import pl.droidsonroids.gif.InputSource;

public class GifTextureContentRequest
        extends GifContentRequest<GifTexImage2D, GifTextureCacheEntry, GifTextureContentRequest> {

    protected GifTextureContentRequest(Context context, Builder builder) {
        super(context, builder);
    }

    @Override
    protected Class<GifTextureCacheEntry> getCacheClass() {
        return GifTextureCacheEntry.class;
    }

    protected GifTexImage2D loadTexture(
            Context context,
            ContentSource source
    ) throws Exception {

        GifOptions options = new GifOptions();
        // Frames are decoded as not opaque, so the texture keeps an alpha channel.
        options.setInIsOpaque(false);
        options.setInSampleSize(calculateSampleSize(context, source));

        if (source.getSourceType() == InputStream.class) {
            // If source is InputStream, we simply load the GIF from it
            // The texture keeps reading frames from the stream, so it stays open on success.
            InputStream stream = (InputStream) source.getContent(context);
            try {
                return new GifTexImage2D(new InputSource.InputStreamSource(stream), options);
            } catch (Exception e) {
                // On failure the stream is closed before the exception is rethrown, because no
                // texture exists to take charge of it.
                if (stream != null) {
                    stream.close();
                }
                throw e;
            }
        }

        if (source.getSourceType() == File.class) {
            File file = (File) source.getContent(context);
            if (file == null || !file.canRead()) {
                throw new FileNotFoundException("Unable to get File from source");
            }
            return new GifTexImage2D(new InputSource.FileSource(file), options);
        }

        throw new UnsupportedOperationException("Source is not supported");
    }

    @Override
    protected Class<GifTexImage2D> getOutputClass() {
        return GifTexImage2D.class;
    }

    @Override
    public String toString() {
        // Adds a texture marker so this request's string form differs from other GIF requests of
        // the same size.
        return super.toString()
                + "&target=texture";
    }

    @Override
    protected GifTextureCacheEntry loadFromSource(Context context, ContentSource source)
            throws Exception {
        return createEntry(source, loadTexture(context, source));
    }

    @Override
    protected boolean needsRefresh(Context context, GifTextureCacheEntry entry) {
        // Follows the same rule as the drawable request: reload when there is no entry, when the
        // base class reports it stale, or when the stored width or height is at least double or at
        // most half of this request's. The divisors are never zero, because the base class keeps
        // both sizes at 1 or more.
        return entry == null
                || super.needsRefresh(context, entry)
                || (entry.getDensity() / (float) getHeight()) >= 2.0f
                || (entry.getSampleSize() / (float) getWidth()) >= 2.0f
                || (entry.getDensity() / (float) getHeight()) <= 0.5f
                || (entry.getSampleSize() / (float) getWidth()) <= 0.5f;
    }

    @Override
    protected GifTextureCacheEntry createEntry(ContentSource source, GifTexImage2D drawable) {
        return new GifTextureCacheEntry.Builder(source, drawable)
                .setSampleSize(getWidth())
                .setDensity(getHeight())
                .build();
    }

    public static class Builder extends GifContentRequest.Builder<Builder, GifTexImage2D, GifTextureContentRequest> {

        protected Builder(ContentManager manager, String key) {
            super(manager, key);
        }

        @Override
        protected GifTextureContentRequest createRequest(Context context) {
            return new GifTextureContentRequest(context, this);
        }
    }
}
