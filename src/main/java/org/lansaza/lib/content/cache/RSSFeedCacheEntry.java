/*
 * Cache entry holding a parsed RSSFeed from its builder. It reports a fixed size of 5120, says it
 * is not cacheable and frees nothing on recycle.
 */
package org.lansaza.lib.content.cache;

import org.lansaza.lib.content.model.RSSFeed;
import org.lansaza.lib.content.source.ContentSource;

public class RSSFeedCacheEntry extends ContentCacheEntry<RSSFeed> {

    private final RSSFeed mFeed;

    private RSSFeedCacheEntry(Builder builder) {
        super(builder);
        mFeed = builder.mFeed;
    }

    @Override
    public RSSFeed getOutput() {
        return mFeed;
    }

    @Override
    public boolean releaseResources() {
        // Returning false keeps isRecycled() false after any recycle() call.
        return false;
    }

    @Override
    public int getSize() {
        // Fixed estimate that does not depend on the feed's actual content.
        return 5120;
    }

    @Override
    public boolean isCacheable() {
        return false;
    }

    public final static class Builder extends ContentCacheEntry.Builder<RSSFeedCacheEntry.Builder, RSSFeed> {

        private final RSSFeed mFeed;

        public Builder(ContentSource source, RSSFeed feed) {
            super(source);
            mFeed = feed;
        }

        public RSSFeedCacheEntry build() {
            return new RSSFeedCacheEntry(this);
        }
    }
}
