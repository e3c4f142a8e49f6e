/*
 * Shared base for the GIF requests: it turns builder sizes, the KContext render width and the
 * screen size into a target height and width, and offers helpers that read GIF metadata and pick a
 * decode sample size from it. Subclasses call calculateSampleSize before decoding and compare
 * cached entry sizes with getTargetWidth and getTargetHeight in isEntryStale. It also overrides
 * the interval defaults the ContentRequest constructor reads, and supplies an icon source used
 * when neither URI resolves. GifRequestBuilder adds width, height and sample factor settings,
 * where 0 means unset.
 */
package org.lansaza.lib.content.request;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.lansaza.config.NotificationSettings;
import org.lansaza.lib.AppEnvironment;
import org.lansaza.lib.KContext;
import org.lansaza.lib.content.cache.CacheEntry;
import org.lansaza.lib.content.source.ContentSource;
import org.lansaza.lib.content.source.DrawableSource;
import org.lansaza.lib.content.source.EmptySource;
import org.lansaza.lib.utils.DisplayUtils;

import pl.droidsonroids.gif.GifAnimationMetaData;

public abstract class GifRequest<OutputType, CacheType extends CacheEntry<OutputType>, RequestType extends GifRequest<OutputType, CacheType, ?>> extends ContentRequest<OutputType, CacheType, RequestType> {

    private final int targetHeight;
    private final int targetWidth;

    protected GifRequest(@NonNull Context context, GifRequestBuilder<?, OutputType, RequestType> builder) {
        super(context, builder);
        int sampleFactor = GifRequestBuilder.getSampleFactor(builder);
        // 0 means unset. A preview KContext in a multi-process environment decodes at half scale;
        // anything else decodes at full scale.
        if (sampleFactor == 0) {
            sampleFactor = builder.kContext != null
                    && AppEnvironment.isMultiProcess()
                    && builder.kContext.isPreview() ? 2 : 1;
        }

        // With a KContext the width comes from its render state unchanged; without one the screen
        // width is divided by sampleFactor here.
        final int screenWidth = builder.kContext != null ?
                builder.kContext.getRenderState().getWidth() :
                DisplayUtils.fetchScreenSize(context).x / sampleFactor;
        // An unset builder height falls back to screenWidth before dividing by sampleFactor; e.g.
        // a render width of 1080, factor 2 and no builder sizes give 540 for both targets.
        final int height = ((GifRequestBuilder.getHeight(builder) == 0 ? screenWidth : GifRequestBuilder.getHeight(builder)) / sampleFactor);
        final int width = ((GifRequestBuilder.getWidth(builder) != 0 ? GifRequestBuilder.getWidth(builder) : screenWidth) / sampleFactor);

        // Clamping to at least 1 keeps the ratio checks and the sample-size loop off a zero
        // target; e.g. a builder height of 1 with factor 2 gives 0 and becomes 1.
        this.targetHeight = Math.max(1, height);
        this.targetWidth = Math.max(1, width);
    }

    protected int calculateSampleSize(@NonNull Context context, @NonNull ContentSource<?> source) throws Exception {
        GifAnimationMetaData meta = readMetaData(context, source);
        int sampleSize = 1;
        // Doubles the sample size while both GIF dimensions, divided by 1.8 times the current
        // size, still exceed their targets; with a 1000-high, 2000-wide GIF and 540 targets,
        // 1000/1.8 ≈ 556 passes at 1 but 1000/3.6 ≈ 278 fails at 2, so 2 is returned. A GIF not
        // larger than its target in either dimension gets 1.
        while (meta.getHeight() / (sampleSize * 1.8) > getTargetHeight()
                && meta.getWidth() / (sampleSize * 1.8) > getTargetWidth()) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    public int getTargetWidth() {
        return targetWidth;
    }

    public int getTargetHeight() {
        return targetHeight;
    }

    @NonNull
    protected GifAnimationMetaData readMetaData(@NonNull Context context, @NonNull ContentSource<?> source) throws Exception {
        // The stream is closed as soon as the metadata is read; a File must exist and be readable,
        // and any other source output class throws UnsupportedOperationException.
        if (source.getOutputClass().equals(InputStream.class)) {
            try (InputStream is = (InputStream) source.load(context)) {
                return new GifAnimationMetaData(is);
            }
        } else if (source.getOutputClass().equals(File.class)) {
            File gifFile = (File) source.load(context);
            if (gifFile != null && gifFile.canRead()) {
                return new GifAnimationMetaData(gifFile);
            } else {
                throw new FileNotFoundException("Unable to get File from source");
            }
        } else {
            throw new UnsupportedOperationException("Source is not supported");
        }
    }

    /**
     * Becomes staleAfterSeconds when the builder sets no max interval, so the age timeout in
     * shouldRefresh only fires beyond Integer.MAX_VALUE seconds. Both interval overrides run
     * inside the ContentRequest constructor, before targetHeight and targetWidth are assigned, so
     * they must not read those fields.
     */
    @Override
    protected int getDefaultMinInterval(@NonNull Context context) {
        return Integer.MAX_VALUE;
    }

    @Override
    protected int getDefaultMaxInterval(@NonNull Context context) {
        // Becomes recentWindowSeconds for non-preview requests without a min interval; e.g. a
        // weather refresh of 1,800,000 ms gives 1800 s, during which a recently checked remote
        // source is not rechecked.
        return (int) NotificationSettings.Companion
                .get(context)
                .getWeatherRefreshMillis() / 1000;
    }

    @NonNull
    @Override
    protected EmptySource<?> createDefaultSource(@Nullable KContext kContext) {
        // ContentRequest uses this when neither the primary nor the fallback URI yields a source.
        return new DrawableSource(kContext, CommunityMaterial.Icon.cmd_movie_roll);
    }

    @Override
    public String toString() {
        // The size is printed height first, then width.
        return super.toString() + "&size=" + targetHeight + "x" + targetWidth;
    }

    public static abstract class GifRequestBuilder<B extends RequestBuilder<B, OutputType, RequestType>, OutputType, RequestType extends GifRequest<OutputType, ?, ?>>
            extends RequestBuilder<B, OutputType, RequestType> {

        private int height = 0;
        private int width = 0;
        /**
         * 0 lets the GifRequest constructor pick 2 or 1; any other value is used as the divisor as
         * given.
         */
        private int sampleFactor = 0;

        protected GifRequestBuilder(@NonNull ContentRequestQueue queue, @NonNull String cacheKey) {
            super(queue, cacheKey);
        }

        static int getSampleFactor(GifRequestBuilder builder) {
            return builder.sampleFactor;
        }

        static int getWidth(GifRequestBuilder builder) {
            return builder.width;
        }

        static int getHeight(GifRequestBuilder builder) {
            return builder.height;
        }

        public B setSampleFactor(int sampleFactor) {
            this.sampleFactor = sampleFactor;
            return self();
        }

        public B setWidth(int width) {
            this.width = width;
            return self();
        }

        public B setHeight(int height) {
            this.height = height;
            return self();
        }
    }
}
