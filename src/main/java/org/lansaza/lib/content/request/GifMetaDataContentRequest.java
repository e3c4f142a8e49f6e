/*
 * Loads only a GIF's animation metadata, without decoding any frames, and caches it. It reuses the
 * base class's loadMetaData for InputStream and File sources. Its cache entries carry no size, so
 * needsRefresh relies only on the base class's check, and the request's width and height play no
 * part in reuse.
 */
package org.lansaza.lib.content.request;

import android.content.Context;

import org.lansaza.lib.content.cache.GifMetaDataCacheEntry;
import org.lansaza.lib.content.source.ContentSource;

import pl.droidsonroids.gif.GifAnimationMetaData;

public class GifMetaDataContentRequest
        extends GifContentRequest<GifAnimationMetaData, GifMetaDataCacheEntry, GifMetaDataContentRequest> {

    protected GifMetaDataContentRequest(Context context, Builder builder) {
        super(context, builder);
    }

    @Override
    protected Class<GifMetaDataCacheEntry> getCacheClass() {
        return GifMetaDataCacheEntry.class;
    }

    @Override
    protected Class<GifAnimationMetaData> getOutputClass() {
        return GifAnimationMetaData.class;
    }

    @Override
    protected GifMetaDataCacheEntry loadFromSource(Context context,
                                                   ContentSource source)
            throws Exception {
        // Sources other than InputStream or File fail with UnsupportedOperationException from
        // loadMetaData.
        return createEntry(source, loadMetaData(context, source));
    }

    @Override
    protected boolean needsRefresh(Context context, GifMetaDataCacheEntry entry) {
        return super.needsRefresh(context, entry);
    }

    @Override
    protected GifMetaDataCacheEntry createEntry(ContentSource source,
                                                GifAnimationMetaData metaData) {
        return new GifMetaDataCacheEntry.Builder(source, metaData).build();
    }

    public static class Builder
            extends GifContentRequest.Builder<Builder, GifAnimationMetaData, GifMetaDataContentRequest> {

        protected Builder(ContentManager manager, String key) {
            super(manager, key);
        }

        @Override
        protected GifMetaDataContentRequest createRequest(Context context) {
            return new GifMetaDataContentRequest(context, this);
        }
    }
}
