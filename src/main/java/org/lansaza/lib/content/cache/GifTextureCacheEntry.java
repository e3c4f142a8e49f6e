/*
 * Cache entry holding an l object together with the sample size and density it was made at. Its
 * reported size is computed once from the object's c() and a() values. Releasing resources calls
 * d() on the object, and the builder supplies the source, the object and the optional settings.
 */
package org.lansaza.lib.content.cache;

import org.lansaza.lib.content.source.ContentSource;

import pl.droidsonroids.gif.l;

public class GifTextureCacheEntry extends ContentCacheEntry<l> {

    private final l mTexture;
    private final int mSampleSize;
    private final int mDensity;
    private final int mMemorySize;

    @Override
    public boolean releaseResources() {
        if (mTexture != null) {
            try {
                // Any exception from d() is swallowed and true is returned regardless, so
                // recycle() marks the entry recycled even when the object is null or d() fails.
                mTexture.d();
            } catch (Exception ignored) {
            }
        }
        return true;
    }

    @Override
    public int getSize() {
        return mMemorySize;
    }

    public int getDensity() {
        return mDensity;
    }

    public int getSampleSize() {
        return mSampleSize;
    }


    private GifTextureCacheEntry(GifTextureCacheEntry.Builder builder) {
        super(builder);
        mTexture = builder.mTexture;
        mSampleSize = builder.mSampleSize;
        mDensity = builder.mDensity;
        // Size is c() times a() times 4, so 100 and 50 give 20000; a null object counts as 0.
        mMemorySize = mTexture != null ?
                mTexture.c() * mTexture.a() * 4 : 0;
    }

    @Override
    public l getOutput() {
        return mTexture;
    }


    public final static class Builder extends ContentCacheEntry.Builder<GifTextureCacheEntry.Builder, l> {

        private final l mTexture;
        /**
         * Sample size and density default to 1 unless they are set.
         */
        private int mSampleSize = 1;
        private int mDensity = 1;

        public Builder(ContentSource source, l texture) {
            super(source);
            mTexture = texture;
        }

        public GifTextureCacheEntry.Builder setDensity(int density) {
            mDensity = density;
            return this;
        }

        public GifTextureCacheEntry.Builder setSampleSize(int sampleSize) {
            mSampleSize = sampleSize;
            return this;
        }

        public GifTextureCacheEntry build() {
            return new GifTextureCacheEntry(this);
        }
    }

}
