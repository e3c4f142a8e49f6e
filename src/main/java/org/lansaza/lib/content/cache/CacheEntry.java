package org.lansaza.lib.content.cache;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.lansaza.lib.content.source.ContentSource;

/**
 * Defines a generic cache entry built from a {@link ContentSource}, with the output described
 * by OutputType
 */
public abstract class CacheEntry<OutputType> extends CacheItem<OutputType> {
    private final String sourceId;
    private long loadTime = System.currentTimeMillis();
    private Exception error;

    protected CacheEntry(Builder<?, OutputType> builder) {
        // Records the source key so that isStale can detect the entry being looked up under a
        // different source.
        this.sourceId = builder.source.getKey();
    }

    @Override
    public abstract int getSize();

    @Nullable
    @Override
    public abstract OutputType getOutput();

    @Override
    public long getTimestamp() {
        return this.loadTime;
    }

    /**
     * Stale when the source's getLastModified value exceeds the load timestamp, or when the source key
     * differs from the one this entry was built from.
     */
    public boolean isStale(@NonNull Context context, @NonNull ContentSource source) {
        long sourceTs = source.getLastModified(context);
        return this.loadTime < sourceTs || !source.getKey().equals(this.sourceId);
    }

    public Exception getError() {
        return error;
    }

    public CacheEntry setError(@Nullable Exception error) {
        this.error = error;
        return this;
    }

    /**
     * Self-typed builder, so that subclass builders can return their own type from chained
     * setters.
     */
    public abstract static class Builder<B extends Builder<B, T>, T> {
        private ContentSource source;
        protected Builder(@NonNull ContentSource source) {
            this.source = source;
        }

        @SuppressWarnings("unchecked")
        protected final B self() {
            return (B) this;
        }
    }
}
