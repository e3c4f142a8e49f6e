/*
 * Wraps a parsed Feed as a cache entry, built through a Builder that takes the content source and
 * a possibly null feed. The private constructor hands the builder to CacheEntry and keeps its
 * feed. The entry is never memory cached and has nothing to recycle. Its size is a fixed 5 * 1024
 * (5120), whatever the feed holds.
 */
package org.lansaza.lib.content.cache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.lansaza.lib.content.model.Feed;
import org.lansaza.lib.content.source.ContentSource;

public class FeedCache extends CacheEntry<Feed> {

    private final Feed feed;

    public static final class Builder extends CacheEntry.Builder<FeedCache.Builder, Feed> {

        private final Feed feed;

        public Builder(@NonNull ContentSource source, @Nullable Feed feed) {
            super(source);
            this.feed = feed;
        }

        public FeedCache build() {
            return new FeedCache(this);
        }
    }

    @Override
    public boolean isMemoryCached() {
        return false;
    }

    @Override
    public int getSize() {
        return 5 * 1024;
    }

    @Override
    public boolean recycleResources() {
        return false;
    }

    @Nullable
    @Override
    public Feed getOutput() {
        return feed;
    }

    private FeedCache(FeedCache.Builder builder) {
        super(builder);
        feed = builder.feed;
    }
}
