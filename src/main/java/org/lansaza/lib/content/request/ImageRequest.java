/*
 * Decodes a content source into a Bitmap sized to fit a target box, and subclasses turn that
 * bitmap into their own output. The constructor fixes the target box from the builder limits, the
 * display scale and a maximum pixel count. It also picks a starting sample size and an effective
 * blur. loadWithRetry sends vector requests to loadSvg and all others to loadBitmap, and every
 * size they compute goes through fitSize, which divides by the shared sampleSize field. When
 * decoding runs out of memory, that field doubles and the whole decode runs again. ImageBuilder
 * holds the options, and the request reads them through static accessors.
 */
package org.lansaza.lib.content.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.caverock.androidsvg.SVG;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.lansaza.config.AppSettings;
import org.lansaza.config.NotificationSettings;
import org.lansaza.lib.AppEnvironment;
import org.lansaza.lib.AppLogger;
import org.lansaza.lib.KContext;
import org.lansaza.lib.content.cache.CacheEntry;
import org.lansaza.lib.content.source.ContentSource;
import org.lansaza.lib.content.source.DrawableSource;
import org.lansaza.lib.content.source.EmptySource;
import org.lansaza.lib.utils.BitmapUtils;

public abstract class ImageRequest<OutputType, CacheType extends CacheEntry<OutputType>, RequestType extends ImageRequest<OutputType, CacheType, ?>>
        extends ContentRequest<OutputType, CacheType, RequestType> {

    private static final String TAG = AppLogger.tagFor(ImageRequest.class);

    private final int targetWidth;
    private final int targetHeight;
    private final float blur;
    private final boolean vector;
    private final int initialSampleSize;
    private final float scaleFactor;
    private final boolean upscale;
    /**
     * This is the sample size of the decode attempt in progress. loadWithRetry sets it on each
     * attempt and fitSize divides by it, so it only differs from 1 once loadWithRetry has run.
     */
    private int sampleSize = 1;

    ImageRequest(@NonNull Context context, ImageBuilder<?, OutputType, RequestType> builder) {
        super(context, builder);

        AppSettings appSettings = AppSettings.DEFAULT.get(context);

        vector = ImageBuilder.isVector(builder);
        upscale = ImageBuilder.isUpscale(builder);
        scaleFactor = ImageBuilder.getScaleFactor(builder);

        // A max width of 0 means no limit other than the display scale, and otherwise the smaller
        // value wins. For example, a max of 500 with a display scale of 1080 gives 500. The height
        // follows the same rule.
        int width = ImageBuilder.getMaxWidth(builder) == 0 ? appSettings.getDisplayScale(context) : Math.min(ImageBuilder.getMaxWidth(builder), appSettings.getDisplayScale(context));
        int height = ImageBuilder.getMaxHeight(builder) == 0 ? appSettings.getDisplayScale(context) : Math.min(ImageBuilder.getMaxHeight(builder), appSettings.getDisplayScale(context));

        int size = (width * height);
        // When the box holds more pixels than the maximum bitmap size, both sides shrink by the
        // square root of max/size, which keeps the aspect ratio. For example, 2000x1000 is
        // 2,000,000 pixels, and with a 1,000,000 limit the scale is about 0.7071, giving 1414x707.
        if (size > appSettings.getMaxBitmapSize(context)) {
            double scale = Math.sqrt((1.0d / size) * appSettings.getMaxBitmapSize(context));
            width = Long.valueOf(Math.round(width * scale)).intValue();
            height = Long.valueOf(Math.round(height * scale)).intValue();
        }

        targetWidth = width;
        targetHeight = height;

        // Default scaling 1
        int sampleSize = ImageBuilder.getSampleSize(builder);
        // A builder sample size of 0 means unset. A preview running in a multi-process environment
        // then starts at 2, and every other case starts at 1.
        if (sampleSize == 0) {
            // Force a smaller image if we are in preview
            sampleSize = builder.kContext != null && AppEnvironment.isMultiProcess() && builder.kContext.isPreview() ? 2 : 1;
        }
        float blur = ImageBuilder.getBlur(builder);
        // Keep the effective blur radius at or below 25 by doubling the sample size
        float actualBlur;
        // Worked example: blur 100 with sample size 1 gives 100, then 50 at sample size 2, then 25
        // at sample size 4, where the loop stops. The stored blur is 25 and the initial sample
        // size is 4.
        for (actualBlur = blur / sampleSize; actualBlur > 25F; actualBlur /= 2F) {
            sampleSize *= 2;
        }
        this.blur = actualBlur;
        this.initialSampleSize = sampleSize;
    }

    @NonNull
    private Bitmap decodeStreamBitmap(@NonNull InputStream stream) {
        // A stream is decoded at full resolution and only scaled to the fitted box afterwards,
        // because it cannot be read twice for a bounds pass.
        Bitmap bitmap = BitmapFactory.decodeStream(stream);
        Point box = fitSize(bitmap.getWidth(), bitmap.getHeight(), false);
        return scaleBitmap(bitmap, box.x, box.y);
    }

    @NonNull
    private Bitmap copyBitmap(@NonNull Bitmap bitmap) {
        Point box = fitSize(bitmap.getWidth(), bitmap.getHeight(), false);
        Bitmap out = scaleBitmap(bitmap, box.x, box.y);
        // scaleBitmap returns the same instance when no resize is needed, so an immutable copy is
        // made here. Without the copy, a subclass that recycles the result would recycle the
        // source's own bitmap.
        if (out == bitmap) {
            out = out.copy(preferredConfig(), false);
        }
        return out;
    }

    @NonNull
    private Bitmap drawToBitmap(@NonNull Drawable in) {
        float width = in.getIntrinsicWidth();
        float height = in.getIntrinsicHeight();
        // A drawable with no intrinsic size, which reports a value below 1 such as -1, falls back
        // to its current bounds.
        if (height < 1f || width < 1f) {
            width = in.getBounds().width();
            height = in.getBounds().height();
        }
        // Any drawable that is not a BitmapDrawable is fitted as a vector, which lets it scale up
        // to the target width. The exception is the default empty source.
        Point box = fitSize(width, height, !(in instanceof BitmapDrawable) && !(getSource() instanceof EmptySource));
        // Bitmap.createBitmap rejects a zero width or height, so a degenerate box falls back to
        // 10x10 instead of throwing.
        if (box.x < 1 || box.y < 1) {
            AppLogger.warn(TAG, "Invalid drawable size: " + this);
            box.x = 10;
            box.y = 10;
        }
        Bitmap bitmap = Bitmap.createBitmap(box.x, box.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The drawable's bounds are overwritten, so it is drawn stretched to fill the whole
        // bitmap.
        in.setBounds(0, 0, box.x, box.y);
        in.draw(canvas);
        return bitmap;
    }

    @NonNull
    private Bitmap decodeFile(@NonNull File file) throws IOException {
        String pathName = file.getAbsolutePath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = preferredConfig();
        // The first decode reads only the dimensions. The sample size derived from the fitted box
        // lets the second decode load a smaller bitmap, and that bitmap is then scaled to the
        // exact box.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        Point box = fitSize(options.outWidth, options.outHeight, false);
        int sampleSize = BitmapUtils.calculateInSampleSize(options, box.x, box.y);
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(pathName, options);
        if (bitmap == null) {
            throw new IOException("Unable to decode bitmap, bitmap is null!");
        }
        return scaleBitmap(bitmap, box.x, box.y);
    }

    @NonNull
    private Bitmap loadBitmap(@NonNull Context context, @NonNull ContentSource source) throws Exception {
        if (source.getOutputClass().equals(InputStream.class)) {
            // Nothing rewinds a stream between two decodes, so every stream is decoded in one pass.
            try (InputStream stream = (InputStream) source.load(context)) {
                return decodeStreamBitmap(stream);
            }
        } else if (source.getOutputClass().equals(File.class)) {
            File file = (File) source.load(context);
            // A missing or unreadable file, and a directory, are reported as FileNotFoundException
            // before any decoding starts.
            if (file == null || !file.canRead() || file.isDirectory()) {
                throw new FileNotFoundException("Invalid file: " + file);
            }
            return decodeFile(file);
        } else if (source.getOutputClass().equals(Bitmap.class)) {
            Bitmap bitmap = (Bitmap) source.load(context);
            if (bitmap == null) {
                throw new FileNotFoundException("Unable to get Bitmap from source");
            }
            // The pixels of a recycled bitmap can no longer be read, so the source's bitmap is
            // refused here.
            if (bitmap.isRecycled()) {
                throw new IOException("Recycled bitmap from Parcel source");
            }
            return copyBitmap(bitmap);
        } else if (source.getOutputClass().equals(Drawable.class)) {
            Drawable drawable = (Drawable) source.load(context);
            if (drawable == null) {
                throw new FileNotFoundException("Unable to get Bitmap from source");
            }
            return drawToBitmap(drawable);
        } else {
            throw new UnsupportedOperationException("Source is not supported");
        }
    }

    /**
     * Only file sources are supported. Every Exception, including an unsupported source, is
     * rethrown wrapped in an IOException after the stream is closed. An OutOfMemoryError is not an
     * Exception, so it passes through to loadWithRetry unwrapped.
     */
    @NonNull
    private Bitmap loadSvg(@NonNull Context context, @NonNull ContentSource source) throws Exception {
        InputStream stream = null;
        try {
            if (source.getOutputClass().equals(File.class)) {
                File file = (File) source.load(context);
                if (file == null || !file.canRead()) {
                    throw new FileNotFoundException("Unable to get File from source");
                }
                stream = new FileInputStream(file);
                SVG svg = SVG.getFromInputStream(stream);
                stream.close();

                float width = svg.getDocumentWidth();
                float height = svg.getDocumentHeight();
                // A document width or height of 1 or less is treated as unset, and the size is
                // taken from the viewBox instead.
                if (height <= 1f || width <= 1f) {
                    width = svg.getDocumentViewBox().width();
                    height = svg.getDocumentViewBox().height();
                }

                Point box = fitSize(width, height, true);
                Bitmap bm = Bitmap.createBitmap(box.x, box.y, Bitmap.Config.ARGB_8888);

                // The canvas is scaled uniformly by the box width over the document width. For
                // example, a 24-wide document in a 240-wide box is drawn at 10x, and the height
                // follows because fitSize kept the aspect ratio.
                float scaleFactor = (1f / width) * box.x;
                Canvas canvas = new Canvas(bm);
                canvas.scale(scaleFactor, scaleFactor);
                svg.renderToCanvas(canvas);
                return bm;
            } else {
                throw new UnsupportedOperationException("Source is not supported");
            }
        } catch (Exception e) {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception ignored) {
                }
            }
            throw new IOException(e);
        }
    }

    private static Bitmap.Config preferredConfig() {
        return Bitmap.Config.ARGB_8888;
    }

    @NonNull
    private Point fitSize(float width, float height, boolean vector) {
        float maxWidth = targetWidth;
        float maxHeight = targetHeight;
        if ((vector && !upscale) || (width > maxWidth)) {
            height = (maxWidth * height / width);
            width = maxWidth;
        } else if (height > maxHeight || height > maxHeight) {
            width = (maxHeight * width / height);
            height = maxHeight;
        }
        return new Point((int)(width / sampleSize), (int)(height / sampleSize));
    }

    @NonNull
    private Bitmap scaleBitmap(@NonNull Bitmap bitmap, int width, int height) {
        // The same instance is returned when the bitmap is recycled, when a target side is not
        // positive, or when the size already matches. copyBitmap depends on that identity.
        if (!bitmap.isRecycled() && width > 0 && height > 0 && (bitmap.getWidth() != width || bitmap.getHeight() != height)) {
            return Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        return bitmap;
    }

    /**
     * Only OutOfMemoryError triggers a retry, and other exceptions propagate at once. Starting
     * from sample size 1, the attempts run at 1, 2, 4 and 8, and after that 16 exceeds 8, so the
     * IOException is thrown.
     */
    protected Bitmap loadWithRetry(@NonNull Context context, @NonNull ContentSource source) throws Exception {
        for (sampleSize = initialSampleSize; sampleSize <= initialSampleSize * 8; ) {
            try {
                return vector ? loadSvg(context, source) : loadBitmap(context, source);
            } catch (java.lang.OutOfMemoryError e) {
                AppLogger.warn(TAG, "Out of memory, scaling by: " + sampleSize);
                sampleSize *= 2;
            }
        }
        throw new IOException("Unable to decode bitmap, not enough memory!");
    }

    int getBlurRadius() {
        return Math.round(blur);
    }

    /**
     * After a successful load, this is the sample size of the attempt that succeeded.
     */
    int getSampleSize() {
        return sampleSize;
    }

    int getTargetHeight() {
        return targetHeight;
    }

    int getTargetWidth() {
        return targetWidth;
    }

    float getScaleFactor() {
        return scaleFactor;
    }

    @Override
    protected int getDefaultMinInterval(@NonNull Context context) {
        return Integer.MAX_VALUE;
    }

    @Override
    protected int getDefaultMaxInterval(@NonNull Context context) {
        // The refresh interval in milliseconds is cast to int first and then converted to whole
        // seconds by integer division.
        int intervalMs = (int) NotificationSettings.Companion.get(context).getWeatherRefreshMillis();
        return intervalMs / 1000;
    }

    @Override
    @NonNull
    protected EmptySource createDefaultSource(@Nullable KContext context) {
        return new DrawableSource(context, CommunityMaterial.Icon.cmd_image);
    }

    @Override
    public String toString() {
        // This reports the initial sample size, not any larger value reached through retries.
        return super.toString()
                + "&scaling=" + initialSampleSize
                + "&target=" + targetWidth + "x" + targetHeight
                + "&blur=" + blur
                + "&vector=" + vector;
    }

    /**
     * Zero values mean unset: a max width or height of 0 falls back to the display scale, and a
     * sample size of 0 lets the request choose one. The package-level static accessors let
     * ImageRequest read these fields without public getters.
     */
    public static abstract class ImageBuilder<B extends ContentRequest.RequestBuilder<B, OutputType, RequestType>, OutputType, RequestType extends ImageRequest<OutputType, ?, ?>> extends RequestBuilder<B, OutputType, RequestType> {
        private float blur = 0f;
        private int maxWidth = 0;
        private int maxHeight = 0;
        private int sampleSize = 0;
        private boolean vector = false;
        private boolean upscale = false;
        private float scaleFactor = 0f;

        protected ImageBuilder(@NonNull ContentRequestQueue contentRequestQueue, @NonNull String key) {
            super(contentRequestQueue, key);
        }

        public B setVector(boolean vector) {
            this.vector = vector;
            return self();
        }

        static float getBlur(ImageBuilder builder) {
            return builder.blur;
        }

        static boolean isVector(ImageBuilder builder) {
            return builder.vector;
        }

        static int getSampleSize(ImageBuilder builder) {
            return builder.sampleSize;
        }

        static boolean isUpscale(ImageBuilder builder) {
            return builder.upscale;
        }

        static float getScaleFactor(ImageBuilder builder) {
            return builder.scaleFactor;
        }

        static int getMaxHeight(ImageBuilder builder) {
            return builder.maxHeight;
        }

        static int getMaxWidth(ImageBuilder builder) {
            return builder.maxWidth;
        }

        public B setBlur(float blur) {
            this.blur = blur;
            return self();
        }

        public B setSampleSize(int sampleSize) {
            this.sampleSize = sampleSize;
            return self();
        }

        public B setUpscale(boolean upscale) {
            this.upscale = upscale;
            return self();
        }

        public B setScaleFactor(float factor) {
            this.scaleFactor = factor;
            return self();
        }

        public B setMaxHeight(int maxHeight) {
            this.maxHeight = maxHeight;
            return self();
        }

        public B setMaxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
            return self();
        }
    }

}
