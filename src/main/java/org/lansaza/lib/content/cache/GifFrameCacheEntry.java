/*
 * Sizes the entry from the frame's own dimensions at four bytes per pixel, so e.g. a 100 x 50
 * frame counts as 20,000 bytes, while the width and height set on the Builder are kept separately
 * and do not affect the size. Recycling tries to free the frame, ignores any exception and reports
 * success so the entry is marked recycled.
 */
package org.lansaza.lib.content.cache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.lansaza.lib.content.source.ContentSource;
import pl.droidsonroids.gif.GifTexImage2D;

/**
 * Cache entry wrapping a single GifTexImage2D frame and its target width and height.
 */
public class GifFrameCacheEntry extends CacheEntry<GifTexImage2D> {
    private final GifTexImage2D frame;
    private final int width;
    private final int height;
    private final int byteCount;

    @Override
    public int getSize() {
        return byteCount;
    }

    @Override
    public boolean recycleResources() {
        if (frame != null) {
            try {
                frame.recycle();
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
    public GifTexImage2D getOutput() {
        return frame;
    }

    private GifFrameCacheEntry(Builder builder) {
        super(builder);
        this.frame = builder.frame;
        this.width = builder.width;
        this.height = builder.height;
        // A null frame counts as 0 bytes and takes no room in the cache budget.
        this.byteCount = frame != null ? frame.getWidth() * frame.getHeight() * 4 : 0;
    }

    public static final class Builder extends CacheEntry.Builder<Builder, GifTexImage2D> {
        private final GifTexImage2D frame;
        private int width = 1;
        private int height = 1;

        public Builder(@NonNull ContentSource source, @Nullable GifTexImage2D frame) {
            super(source);
            this.frame = frame;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public GifFrameCacheEntry build() {
            return new GifFrameCacheEntry(this);
        }
    }
}
