/*
 * Decodes an image through ImageRequest's retrying loader and derives a colour Palette from it.
 * Only the palette is kept in an RssEntryCache. A null payload is replaced by a palette built from
 * a single white swatch, so the cache never receives a null palette. PaletteBuilder carries the
 * image options and creates the request.
 */
package org.lansaza.lib.content.request;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.palette.graphics.Palette;

import java.util.ArrayList;

import org.lansaza.lib.content.cache.RssEntryCache;
import org.lansaza.lib.content.source.ContentSource;

public class PaletteRequest extends ImageRequest<Palette, RssEntryCache, PaletteRequest> {

    public static final int MAX_BITMAP_SIZE = 1024;

    protected PaletteRequest(@NonNull Context context, PaletteBuilder builder) {
        super(context, builder);
    }

    private Palette createDefaultPalette() {
        ArrayList<Palette.Swatch> swatches = new ArrayList<>();
        // The default palette holds one opaque white swatch with a population of 1.
        swatches.add(new Palette.Swatch(0xFFFFFFFF, 1));

        return new Palette.Builder(swatches).generate();
    }

    @Override
    @NonNull
    protected RssEntryCache createCache(@NonNull ContentSource source, @Nullable Palette payload) {
        return new RssEntryCache.Builder(source, payload == null ? createDefaultPalette() : payload).build();
    }

    @Override
    @NonNull
    protected RssEntryCache loadFromSource(@NonNull Context context, @NonNull ContentSource source) throws Exception {
        Bitmap bitmap = loadWithRetry(context, source);
        // resizeBitmapArea(0) turns off Palette's own downscaling, because ImageRequest has
        // already fitted the bitmap to its target box. Up to 32 colours are extracted.
        Palette palette = new Palette.Builder(bitmap).maximumColorCount(32).resizeBitmapArea(0).generate();
        try {
            // Only the palette is stored, so the decoded bitmap is recycled straight away, and any
            // failure while recycling is ignored.
            bitmap.recycle();
        } catch (Exception ignored) {}
        return createCache(source, palette);
    }

    @Override
    @NonNull
    protected Class<RssEntryCache> getCacheClass() {
        return RssEntryCache.class;
    }

    @Override
    @NonNull
    protected Class<Palette> getOutputClass() {
        return Palette.class;
    }

    public static class PaletteBuilder extends ImageBuilder<PaletteBuilder, Palette, PaletteRequest> {

        protected PaletteBuilder(@NonNull ContentRequestQueue contentRequestQueue, @NonNull String key) {
            super(contentRequestQueue, key);
        }

        @Override
        protected PaletteRequest createRequest(@NonNull Context context) {
            return new PaletteRequest(context, this);
        }
    }

}
