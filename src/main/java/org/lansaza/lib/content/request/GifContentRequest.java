/*
 * Shared base for requests that load animated GIF content. The constructor works out a target
 * width and height once from the builder and the screen, and subclasses read them through getWidth
 * and getHeight. loadMetaData reads only the GIF's metadata from an InputStream or File source.
 * calculateSampleSize uses that metadata to pick a power-of-two decode step that still covers the
 * target size. Subclasses that decode frames call calculateSampleSize first, so the source is
 * asked for its content once for metadata and again for the frames.
 */
package org.lansaza.lib.content.request;

import android.content.Context;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.lansaza.lib.KConfig;
import org.lansaza.lib.KContext;
import org.lansaza.lib.content.cache.ContentCacheEntry;
import org.lansaza.lib.content.source.ContentSource;
import org.lansaza.lib.content.source.DrawablePlaceholderSource;
import org.lansaza.lib.content.source.PlaceholderSource;
import org.lansaza.lib.utils.ScreenUtils;

import pl.droidsonroids.gif.GifAnimationMetaData;

public abstract class GifContentRequest<OutputType, CacheType extends ContentCacheEntry<OutputType>, RequestType extends GifContentRequest<OutputType, CacheType, ?>>
        extends ContentRequest<OutputType, CacheType, RequestType> {

    /**
     * Target size in pixels, fixed at construction and never below 1. Subclasses divide by these
     * values in needsRefresh, and the lower bound of 1 keeps those divisions from being by zero.
     */
    private final int width;
    private final int height;

    protected GifContentRequest(Context context, Builder<?, OutputType, RequestType> builder) {
        super(context, builder);

        // A sample size of 0 means unset. It becomes 2 when the render context reports low
        // resolution, and 1 otherwise.
        int sampleSizeMultiplier = builder.sampleSize;
        if (sampleSizeMultiplier == 0) {
            if (builder.context != null && builder.context.isLowResolution()) {
                sampleSizeMultiplier = 2;
            } else {
                sampleSizeMultiplier = 1;
            }
        }

        // If not manually specified, use the largest available screen size
        int sizeSpec = builder.context != null
                ? builder.context.getRenderState().getMaxSize()
                : ScreenUtils.getLargestScreenSize(context) / sampleSizeMultiplier;

        // An unset width or height takes sizeSpec, and then both are divided by the multiplier.
        // For example, with a render context whose max size is 1080 and a multiplier of 2, an
        // unset width gives 540.
        int requestWidth = (builder.width == 0 ? sizeSpec : builder.width) / sampleSizeMultiplier;
        int requestHeight = (builder.height == 0 ? sizeSpec : builder.height)
                / sampleSizeMultiplier;

        this.width = Math.max(1, requestWidth);
        this.height = Math.max(1, requestHeight);
    }

    @Override
    protected PlaceholderSource createPlaceholderSource(KContext context) {
        return new DrawablePlaceholderSource(context, CommunityMaterial.Icon.cmd_movie_roll);
    }

    protected int calculateSampleSize(Context context,
                                      ContentSource source
    ) throws Exception {
        GifAnimationMetaData meta = loadMetaData(context, source);
        // Doubles the sample size while the GIF, shrunk by sampleSize times 1.8, still exceeds the
        // target in both dimensions. For a 500x500 target and a 4000x4000 GIF, 4000/1.8, 4000/3.6
        // and 4000/7.2 all stay above 500, so the size reaches 8; 4000/14.4 is about 278, so 8 is
        // returned. If either dimension already fits, the result is 1.
        double multiplier = 1.8;
        int sampleSize = 1;
        while (getWidth() < (meta.getWidth() / (sampleSize * multiplier))
                && getHeight() < (meta.getHeight() / (sampleSize * multiplier))
        ) {
            sampleSize = sampleSize * 2;
        }
        return sampleSize;
    }

    protected GifAnimationMetaData loadMetaData(
            Context context,
            ContentSource source
    ) throws Exception {
        // Only InputStream and File sources are handled; any other type ends in
        // UnsupportedOperationException. The stream is closed as soon as the metadata has been
        // read.
        if (source.getSourceType() == InputStream.class) {
            // If source is InputStream, we simply read the metadata from it
            try (InputStream stream = (InputStream) source.getContent(context)) {
                return new GifAnimationMetaData(stream);
            }
        }

        if (source.getSourceType() == File.class) {
            File file = (File) source.getContent(context);
            if (file == null || !file.canRead()) {
                throw new FileNotFoundException("Unable to get File from source");
            }
            return new GifAnimationMetaData(file);
        }

        throw new UnsupportedOperationException("Source is not supported");
    }

    @Override
    protected int getDefaultFallbackExpiry(Context context) {
        return (int) KConfig.getInstance(context).getWeatherRefreshInterval();
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    @Override
    public String toString() {
        return super.toString()
                + "&size=" + width + "x" + height;
    }

    @Override
    protected int getDefaultCacheExpiry(Context context) {
        return Integer.MAX_VALUE;
    }

    public static abstract class Builder<
            B extends ContentRequest.Builder<B, OutputType, RequestType>,
            OutputType,
            RequestType extends GifContentRequest<OutputType, ?, ?>
            > extends ContentRequest.Builder<B, OutputType, RequestType> {

        /**
         * A zero in any of these fields means not set, and the request constructor replaces it
         * with a size from the screen or an automatic sample size.
         */
        private int width = 0;
        private int height = 0;
        private int sampleSize = 0;

        protected Builder(ContentManager manager, String key) {
            super(manager, key);
        }

        /**
         * Sets the width (in pixels) of the image to be loaded
         */
        public B setWidth(int width) {
            this.width = width;
            return self();
        }
    }
}
