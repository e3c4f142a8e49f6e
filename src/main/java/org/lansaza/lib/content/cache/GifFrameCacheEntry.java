package org.lansaza.lib.content.cache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.lansaza.lib.content.source.ContentSource;
import pl.droidsonroids.gif.l_2;

/**
 * Cache entry wrapping a single l_2 frame and its target width and height.
 */
public class GifFrameCacheEntry extends CacheEntry<l_2> {
    private final l_2 frame;
    private final int width;
    private final int height;
    private final int byteCount;

    @Override
    public int getSize() {
        return byteCount;
    }

    @Override
    public boolean recycleResources() {
        // Exceptions from i() are swallowed and true is still returned, so the entry is always
        // marked recycled.
        if (frame != null) {
            try {
                frame.i();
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
    public l_2 getOutput() {
        return frame;
    }

    private GifFrameCacheEntry(Builder builder) {
        super(builder);
        this.frame = builder.frame;
        this.width = builder.width;
        this.height = builder.height;
        // Charged at 4 bytes per unit of f() * d(). For example, 100 * 50 gives 20,000 bytes. A
        // null frame counts as 0.
        this.byteCount = frame != null ? frame.f() * frame.d() * 4 : 0;
    }

    public static final class Builder extends CacheEntry.Builder<Builder, l_2> {
        private final l_2 frame;
        /**
         * Width and height default to 1 when not set.
         */
        private int width = 1;
        private int height = 1;

        public Builder(@NonNull ContentSource source, @Nullable l_2 frame) {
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
