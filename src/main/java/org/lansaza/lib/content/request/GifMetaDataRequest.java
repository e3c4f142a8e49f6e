/*
 * Reads only the animation metadata of a GIF, without decoding its frames, and caches it as a
 * GifMetaDataCacheEntry. loadFromSource hands the source to GifRequest.readMetaData and wraps the
 * result with createCache; the target size GifRequest computes plays no part in the entry.
 */
package org.lansaza.lib.content.request;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.lansaza.lib.content.cache.GifMetaDataCacheEntry;
import org.lansaza.lib.content.source.ContentSource;

import pl.droidsonroids.gif.GifAnimationMetaData;

public class GifMetaDataRequest extends GifRequest<GifAnimationMetaData, GifMetaDataCacheEntry, GifMetaDataRequest> {

    protected GifMetaDataRequest(@NonNull Context context, GifMetaDataRequestBuilder builder) {
        super(context, builder);
    }

    @NonNull
    @Override
    protected GifMetaDataCacheEntry createCache(@NonNull ContentSource<?> source, @Nullable GifAnimationMetaData output) {
        // No dimensions are stored, because the metadata does not depend on the requested size.
        return new GifMetaDataCacheEntry.Builder(source, output)
                .build();
    }

    @Override
    protected boolean isEntryStale(@NonNull Context context, @Nullable GifMetaDataCacheEntry entry) {
        // Unlike the drawable and texture requests, no size-ratio check is added here, so a change
        // in target size does not make a metadata entry stale; only the base rule applies.
        return super.isEntryStale(context, entry);
    }

    @NonNull
    @Override
    protected GifMetaDataCacheEntry loadFromSource(@NonNull Context context, @NonNull ContentSource<?> source) throws Exception {
        // Exceptions from readMetaData, such as an unreadable file or an unsupported source class,
        // reach ContentRequest.load, which then tries the fallback source.
        return createCache(source, readMetaData(context, source));
    }

    @NonNull
    @Override
    protected Class<GifMetaDataCacheEntry> getCacheClass() {
        return GifMetaDataCacheEntry.class;
    }

    @NonNull
    @Override
    protected Class<GifAnimationMetaData> getOutputClass() {
        return GifAnimationMetaData.class;
    }

    public static class GifMetaDataRequestBuilder extends GifRequestBuilder<GifMetaDataRequestBuilder, GifAnimationMetaData, GifMetaDataRequest> {

        protected GifMetaDataRequestBuilder(@NonNull ContentRequestQueue queue, @NonNull String cacheKey) {
            super(queue, cacheKey);
        }

        @Override
        protected GifMetaDataRequest createRequest(@NonNull Context context) {
            return new GifMetaDataRequest(context, this);
        }
    }

}
