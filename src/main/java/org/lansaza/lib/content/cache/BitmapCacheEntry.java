/*
 * Holds a decoded Bitmap together with the width, height, scale, rotation and sample size it was
 * produced with, built through the nested Builder. The size reported to the LRU cache is the
 * bitmap's byte count captured once at construction, so it stays fixed even after the bitmap is
 * recycled. Recycling frees the bitmap and always reports success, after which getOutput returns
 * null through CacheItem's recycled flag.
 */
package org.lansaza.lib.content.cache;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.lansaza.lib.content.source.ContentSource;

public class BitmapCacheEntry extends CacheEntry<Bitmap> {
    private final int width;
    private final int height;
    private final float scale;
    private final float rotation;
    private final int sampleSize;
    private final int byteCount;
    private final Bitmap bitmap;

    @Override
    public int getSize() {
        // Returns 0 for a null or already recycled bitmap, so such an entry takes no room in the
        // cache budget.
        return byteCount;
    }

    @Override
    public boolean recycleResources() {
        // Skips a null or already recycled bitmap, so repeated calls cannot recycle it twice.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        // Returning true makes CacheItem.tryRecycle set the recycled flag that getOutput checks.
        return true;
    }

    public float getScale() {
        return scale;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public int getSampleSize() {
        return sampleSize;
    }

    @Nullable
    @Override
    public Bitmap getOutput() {
        return isRecycled() ? null : bitmap;
    }

    public float getRotation() {
        return rotation;
    }

    /**
     * The Builder's source key is read by CacheEntry's constructor, which drives the staleness
     * check.
     */
    private BitmapCacheEntry(Builder builder) {
        super(builder);
        this.bitmap = builder.bitmap;
        this.byteCount = bitmap != null && !bitmap.isRecycled() ? bitmap.getByteCount() : 0;
        this.width = builder.width;
        this.height = builder.height;
        this.scale = builder.scale;
        this.sampleSize = builder.sampleSize;
        this.rotation = builder.rotation;
    }

    public static final class Builder extends CacheEntry.Builder<Builder, Bitmap> {
        private final Bitmap bitmap;
        private float rotation = 0;
        /**
         * Builder values default to 1 for width, height, scale and sample size and 0 for rotation
         * when their setters are never called.
         */
        private int width = 1;
        private int height = 1;
        private float scale = 1;
        private int sampleSize = 1;

        public Builder(@NonNull ContentSource source, @Nullable Bitmap bitmap) {
            super(source);
            this.bitmap = bitmap;
        }

        public Builder setRotation(float rotation) {
            this.rotation = rotation;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setScale(float scale) {
            this.scale = scale;
            return this;
        }

        public Builder setSampleSize(int sampleSize) {
            this.sampleSize = sampleSize;
            return this;
        }

        public BitmapCacheEntry build() {
            return new BitmapCacheEntry(this);
        }

    }
}
