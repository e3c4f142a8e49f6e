/*
 * Holds GIF animation metadata and is placed by ContentCache in the 5 MiB overflow cache, because
 * isMemoryCached returns false. Every entry is counted as 1024 bytes regardless of content, so the
 * overflow cache fits about 5120 of them.
 */
package org.lansaza.lib.content.cache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.lansaza.lib.content.source.ContentSource;
import pl.droidsonroids.gif.GifAnimationMetaData;

public class GifMetaDataCacheEntry extends CacheEntry<GifAnimationMetaData> {
    private final GifAnimationMetaData metaData;

    @Override
    public boolean isMemoryCached() {
        return false;
    }

    @Override
    public int getSize() {
        return 1024;
    }

    @Override
    public boolean recycleResources() {
        // Returning false means CacheItem never marks this entry recycled, so getOutput keeps
        // returning the metadata after eviction.
        return false;
    }

    @Nullable
    @Override
    public GifAnimationMetaData getOutput() {
        return metaData;
    }

    private GifMetaDataCacheEntry(Builder builder) {
        super(builder);
        this.metaData = builder.metaData;
    }

    public static final class Builder extends CacheEntry.Builder<Builder, GifAnimationMetaData> {
        private final GifAnimationMetaData metaData;

        public Builder(@NonNull ContentSource source, @Nullable GifAnimationMetaData metaData) {
            super(source);
            this.metaData = metaData;
        }

        public GifMetaDataCacheEntry build() {
            return new GifMetaDataCacheEntry(this);
        }

    }
}
