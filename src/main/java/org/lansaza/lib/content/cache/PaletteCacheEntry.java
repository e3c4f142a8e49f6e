/*
 * Cache entry wrapping a d_2 value from its builder. It reports a fixed size of 1024 and is marked
 * not cacheable.
 */
package org.lansaza.lib.content.cache;

import a.p.a.d_2;

import org.lansaza.lib.content.source.ContentSource;

public class PaletteCacheEntry extends ContentCacheEntry<d_2> {

    private final d_2 mPalette;

    private PaletteCacheEntry(Builder builder) {
        super(builder);
        mPalette = builder.mPalette;
    }

    @Override
    public d_2 getOutput() {
        return mPalette;
    }

    @Override
    public boolean isCacheable() {
        return false;
    }

    @Override
    public boolean releaseResources() {
        // Nothing is freed and false is returned, so recycle() never marks this entry recycled.
        return false;
    }

    @Override
    public int getSize() {
        return 1024;
    }

    public final static class Builder extends ContentCacheEntry.Builder<Builder,d_2> {

        private final d_2 mPalette;

        public Builder(ContentSource source, d_2 palette) {
            super(source);
            mPalette = palette;
        }

        public PaletteCacheEntry build() {
            return new PaletteCacheEntry(this);
        }
    }
}
