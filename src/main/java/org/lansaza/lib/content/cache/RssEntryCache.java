/*
 * Holds a Palette from androidx.palette as a cache entry. The Builder takes the content source and
 * a possibly null palette, and build passes the builder to the private constructor. That
 * constructor hands the source part to CacheEntry and keeps the palette, which getOutput returns
 * unchanged. The reported size is a fixed 1024 for any palette or for null. The entry is never
 * memory cached and has nothing to recycle.
 */
package org.lansaza.lib.content.cache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.lansaza.lib.content.source.ContentSource;

public class RssEntryCache extends CacheEntry<androidx.palette.graphics.Palette> {

    private final androidx.palette.graphics.Palette value;

    public static final class Builder extends CacheEntry.Builder<RssEntryCache.Builder, androidx.palette.graphics.Palette> {

        private final androidx.palette.graphics.Palette value;

        public Builder(@NonNull ContentSource source, @Nullable androidx.palette.graphics.Palette value) {
            super(source);
            this.value = value;
        }

        public RssEntryCache build() {
            return new RssEntryCache(this);
        }
    }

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
        return false;
    }

    @Nullable
    @Override
    public androidx.palette.graphics.Palette getOutput() {
        return value;
    }

    private RssEntryCache(Builder builder) {
        super(builder);
        value = builder.value;
    }
}
