/*
 * Wraps an animated GifDrawable for the content cache, sized by the drawable's frame byte count
 * captured at construction. The width and height come from the Builder, default to 1 and are
 * stored independently of the drawable's own dimensions. Once recycling has been recorded by
 * CacheItem, getOutput returns null even though the object is still referenced here.
 */
package org.lansaza.lib.content.cache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.lansaza.lib.content.source.ContentSource;
import pl.droidsonroids.gif.GifDrawable;

public class GifDrawableCacheEntry extends CacheEntry<GifDrawable> {
    private final int width;
    private final int height;
    private final GifDrawable drawable;
    private final int byteCount;

    @Override
    public int getSize() {
        // Fixed at build time, so the LRU budget does not change if the drawable is recycled
        // elsewhere.
        return byteCount;
    }

    @Override
    public boolean recycleResources() {
        // Exceptions from recycle() are swallowed and true is still returned, so the entry is always
        // marked recycled.
        if (drawable != null) {
            try {
                drawable.recycle();
            } catch (Exception ignore) {}

        }
        return true;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    @Nullable
    @Override
    public GifDrawable getOutput() {
        // Depends on CacheItem's recycled flag, which the true result of recycleResources sets.
        return isRecycled() ? null : drawable;
    }

    private GifDrawableCacheEntry(Builder builder) {
        super(builder);
        this.drawable = builder.drawable;
        // Size is fixed at construction. A null drawable, or one already recycled, counts as 0
        // bytes.
        this.byteCount = drawable != null && !drawable.isRecycled() ? drawable.getFrameByteCount() : 0;
        this.width = builder.width;
        this.height = builder.height;
    }

    public static final class Builder extends CacheEntry.Builder<Builder, GifDrawable> {
        private final GifDrawable drawable;
        private int width = 1;
        private int height = 1;

        public Builder(@NonNull ContentSource source, @Nullable GifDrawable drawable) {
            super(source);
            this.drawable = drawable;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public GifDrawableCacheEntry build() {
            return new GifDrawableCacheEntry(this);
        }

    }
}
