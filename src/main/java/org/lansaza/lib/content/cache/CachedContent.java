/*
 * Wraps an SVG icon, which may be null, as a cache entry built through its Builder from a
 * ContentSource and the icon. It reports itself as not memory-cached, has nothing to recycle, and
 * sizes itself by the icon text.
 */
package org.lansaza.lib.content.cache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.lansaza.lib.content.model.SvgIcon;
import org.lansaza.lib.content.source.ContentSource;

/**
 * Cache entry for an SVG icon read as text, which may be null.
 */
public class CachedContent extends CacheEntry<SvgIcon> {

    private final SvgIcon svgIcon;

    public static final class Builder extends CacheEntry.Builder<CachedContent.Builder, SvgIcon> {

        private final SvgIcon svgIcon;

        public Builder(@NonNull ContentSource source, @Nullable SvgIcon svgIcon) {
            super(source);
            this.svgIcon = svgIcon;
        }

        public CachedContent build() {
            return new CachedContent(this);
        }
    }

    @Override
    public boolean isMemoryCached() {
        // Always false, whether or not an icon is held.
        return false;
    }

    @Override
    public int getSize() {
        // Counts the characters of the SVG text, like StringCache.
        return svgIcon != null ? svgIcon.getSource().length() : 0;
    }

    @Override
    public boolean recycleResources() {
        // Returns false because there is nothing to free; the SvgIcon stays in place.
        return false;
    }

    @Nullable
    @Override
    public SvgIcon getOutput() {
        // Returns the same object as getSvgIcon.
        return svgIcon;
    }

    @Nullable
    public SvgIcon getSvgIcon() {
        return svgIcon;
    }

    /**
     * Private, so an entry can only come from Builder.build().
     */
    private CachedContent(CachedContent.Builder builder) {
        super(builder);
        svgIcon = builder.svgIcon;
    }
}
