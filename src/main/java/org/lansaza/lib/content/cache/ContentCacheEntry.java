/*
 * Cache entry bound to the content source it was built from. It keeps that source's identifier and
 * its own creation time so staleness can be checked later, and an error may be attached to it.
 * Subclasses provide the output and the size, passing the source up through their builder.
 */
package org.lansaza.lib.content.cache;

import android.content.Context;

import org.lansaza.lib.content.source.ContentSource;

public abstract class ContentCacheEntry<OutputType> extends MemoryCacheEntry<OutputType> {
    private final String mSourceId;
    private long mTimestamp = System.currentTimeMillis();
    private Exception mError;


    protected ContentCacheEntry(Builder<?, OutputType> builder) {
        mSourceId = builder.mSource.getIdentifier();
    }

    public boolean isStale(Context context, ContentSource source) {
        long lastModified = source.getLastModified(context);
        // True if the source was modified after this entry was made (made at 1000, modified at
        // 1500 gives stale) or if a source with a different identifier is given.
        return mTimestamp < lastModified || !source.getIdentifier().equals(mSourceId);
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public Exception getError() {
        return mError;
    }

    public ContentCacheEntry setError(Exception error) {
        mError = error;
        return this;
    }

    public abstract int getSize();

    public static abstract class Builder<B extends Builder<B, OutputType>, OutputType> {
        private ContentSource mSource;

        protected Builder(ContentSource source) {
            mSource = source;
        }

    }
}
