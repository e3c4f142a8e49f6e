/*
 * Base for requests that turn an image source into a bitmap scaled to fit a maximum size, with
 * optional blur and SVG rendering. The constructor fixes the maximum size and the blur from the
 * builder. decodeWithRetry then resets the mutable target size to that maximum and loads through
 * loadSvgBitmap or loadBitmap, shrinking the target after each OutOfMemoryError. Every decoding
 * path sizes its output through computeTargetSize, which reads the current target fields, so the
 * target must be set before a load starts. Subclasses take the finished bitmap from
 * decodeWithRetry and the blur radius from getBlur.
 */
package org.lansaza.lib.content.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.caverock.androidsvg.SVG;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.lansaza.lib.KConfig;
import org.lansaza.lib.KContext;
import org.lansaza.lib.KLog;
import org.lansaza.lib.content.cache.ContentCacheEntry;
import org.lansaza.lib.content.source.ContentSource;
import org.lansaza.lib.content.source.DrawablePlaceholderSource;
import org.lansaza.lib.content.source.PlaceholderSource;
import org.lansaza.lib.utils.BitmapUtils;
import org.lansaza.lib.utils.ScreenUtils;

public abstract class ImageContentRequest<OutputType, CacheType extends ContentCacheEntry<OutputType>, RequestType extends ImageContentRequest<OutputType, CacheType, ?>> extends ContentRequest<OutputType, CacheType, RequestType> {

    private final static String TAG2 = KLog.makeLogTag(ImageContentRequest.class);

    private final int maxWidth;
    private final int maxHeight;
    /**
     * The blur radius is kept at 25 or below by the constructor, and the sample multiplier is
     * raised to make up for it.
     */
    private final float blur;
    private final boolean vector;
    private final boolean exactSize;

    /**
     * The current decode target starts at the maximum size and is lowered by decodeWithRetry after
     * each out-of-memory failure. It differs from maxWidth and maxHeight only during or after such
     * retries.
     */
    private int targetWidth;
    private int targetHeight;

    protected ImageContentRequest(Context context, Builder<?, OutputType, RequestType> builder) {
        super(context, builder);

        this.vector = builder.vector;
        this.exactSize = builder.exactSize;

        // Zero means unset: the multiplier becomes 2 for low-resolution contexts and 1 otherwise.
        int sampleSizeMultiplier = builder.sampleSize;
        if (sampleSizeMultiplier == 0) {
            if (builder.context != null && builder.context.isLowResolution()) {
                sampleSizeMultiplier = 2;
            } else {
                sampleSizeMultiplier = 1;
            }
        }

        // Make sure we don't blur too much
        float maxBlur = builder.blur / sampleSizeMultiplier;
        // Each halving of the blur doubles the multiplier, so the image shrinks along with it. A
        // blur of 80 with multiplier 1 goes to 40 and 2, then to 20 and 4, so the request keeps a
        // blur of 20 and divides its size by 4.
        while (maxBlur > 25) {
            maxBlur = maxBlur / 2;
            sampleSizeMultiplier = sampleSizeMultiplier * 2;
        }
        this.blur = maxBlur;

        // If not manually specified, use the largest available screen size
        int sizeSpec = builder.context != null
                ? builder.context.getRenderState().getMaxSize()
                : ScreenUtils.getLargestScreenSize(context) / sampleSizeMultiplier;

        // When a render context is present, sizeSpec is not yet divided. An unset width with a max
        // size of 2000 and a multiplier of 4 therefore becomes 500.
        int requestWidth = (builder.width == 0 ? sizeSpec : builder.width) / sampleSizeMultiplier;
        int requestHeight = (builder.height == 0 ? sizeSpec : builder.height)
                / sampleSizeMultiplier;

        // Each side is raised to at least 1 and then capped at sizeSpec, so an explicit width
        // larger than sizeSpec is cut down to it.
        this.maxWidth = Math.min(sizeSpec, Math.max(1, requestWidth));
        this.maxHeight = Math.min(sizeSpec, Math.max(1, requestHeight));

        this.targetHeight = maxHeight;
        this.targetWidth = maxWidth;
    }

    @Override
    protected PlaceholderSource createPlaceholderSource(KContext context) {
        return new DrawablePlaceholderSource(context, CommunityMaterial.Icon.cmd_image);
    }

    private Bitmap fitBitmap(Bitmap bitmap) {
        // Make sure the bitmap is fitting into max size
        Point maxSize = computeTargetSize(bitmap.getWidth(), bitmap.getHeight(), false);
        Bitmap resized = resizeBitmap(bitmap, maxSize.x, maxSize.y);

        // Never hand out the source bitmap itself
        if (resized == bitmap) {
            // The copy is an immutable ARGB_8888 duplicate, made only when the bitmap already had
            // the fitted size.
            resized = resized.copy(getBitmapConfig(), false);
        }

        return resized;
    }

    private Bitmap loadBitmap(Context context,
                              ContentSource source)
            throws Exception {

        Bitmap bitmap;

        if (source.getSourceType() == InputStream.class) {
            // If source is InputStream, we simply load the bitmap
            try (InputStream stream = (InputStream) source.getContent(context)) {
                // Nothing rewinds a stream between two decodes, so every stream is decoded in one
                // full-size pass and then scaled.
                bitmap = decodeStream(stream);
            }

        } else if (source.getSourceType() == File.class) {
            // If source is a file, load it from disk

            File file = (File) source.getContent(context);
            // Missing, unreadable and directory paths all fail here with FileNotFoundException.
            if (file == null || !file.canRead() || file.isDirectory()) {
                throw new FileNotFoundException("Invalid file: " + file);
            }

            bitmap = decodeFile(file);

        } else if (source.getSourceType() == Bitmap.class) {
            // If source is a bitmap we just fit it and return

            bitmap = (Bitmap) source.getContent(context);

            if (bitmap == null) {
                throw new FileNotFoundException("Unable to get Bitmap from source");
            }

            //noinspection ConstantConditions
            if (bitmap.isRecycled()) {
                throw new IOException("Recycled bitmap from Parcel source");
            }

            bitmap = fitBitmap(bitmap);

        } else if (source.getSourceType() == Drawable.class) {
            // If source is a drawable we draw it on a new bitmap
            Drawable drawable = (Drawable) source.getContent(context);
            if (drawable == null) {
                throw new FileNotFoundException("Unable to get Bitmap from source");
            }
            bitmap = drawToBitmap(drawable);

        } else {
            throw new UnsupportedOperationException("Source is not supported");
        }

        return bitmap;
    }

    private Bitmap loadSvgBitmap(Context context,
                                 ContentSource source)
            throws Exception {
        FileInputStream stream = null;
        try {
            // Only File sources can be rendered as SVG. Other types throw, and the exception is
            // wrapped in IOException below.
            if (source.getSourceType() == File.class) {
                File file = (File) source.getContent(context);
                if (file == null || !file.canRead()) {
                    throw new FileNotFoundException("Unable to get File from source");
                }
                stream = new FileInputStream(file);

                SVG svg = SVG.getFromInputStream(stream);
                // The stream is closed right after parsing, because rendering works from the
                // parsed document.
                stream.close();

                float imageRatio = svg.getDocumentWidth();
                float imageVertical = svg.getDocumentHeight();
                // When the document declares no usable width or height (1 or less), the view box
                // size is used instead.
                if (imageRatio <= 1.0 || imageVertical <= 1.0) {
                    imageRatio = svg.getDocumentViewBox().width();
                    imageVertical = svg.getDocumentViewBox().height();
                }

                Point targetSize = computeTargetSize(imageRatio, imageVertical, true);

                Bitmap bitmap = Bitmap.createBitmap(targetSize.x, targetSize.y, Bitmap.Config.ARGB_8888);
                // The scale maps the document width onto the bitmap width. The same factor is
                // applied vertically, which fits because computeTargetSize derived the bitmap
                // height from the same aspect ratio.
                float multi = 1.0f / imageRatio * targetSize.x;
                Canvas canvas = new Canvas(bitmap);
                canvas.scale(multi, multi);

                svg.renderToCanvas(canvas);
                return bitmap;
            } else {
                throw new UnsupportedOperationException("Source is not supported");
            }
        } catch (Exception e) {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception ex) {
                    // Ignore exception
                }
            }
            throw new IOException(e);
        }
    }

    protected static Bitmap.Config getBitmapConfig() {
        return Bitmap.Config.ARGB_8888;
    }

    protected Bitmap decodeWithRetry(Context context,
                                     ContentSource source)
            throws Exception {

        // Resetting here makes each call start again at full size, even if an earlier call shrank
        // the target.
        targetWidth = maxWidth;
        targetHeight = maxHeight;

        Bitmap bitmap;

        // Makes up to four attempts. Failures with upSample 1, 2 and 4 set the target to a half, a
        // quarter and an eighth of the maximum, so a maximum width of 2000 is tried at 2000, 1000,
        // 500 and 250. A fourth failure sets a sixteenth, but the loop then ends and an
        // IOException is thrown.
        for (int upSample = 1; upSample <= 8; upSample = upSample * 2) {
            try {
                if (vector) {
                    bitmap = loadSvgBitmap(context, source);
                } else {
                    bitmap = loadBitmap(context, source);
                }
                return bitmap;
            } catch (OutOfMemoryError e) {
                KLog.w(TAG2, "Out of memory, scaling by: " + upSample);
                targetWidth = Math.max(1, maxWidth / (upSample * 2));
                targetHeight = Math.max(1, maxHeight / (upSample * 2));
            }
        }

        throw new IOException("Unable to decode bitmap, not enough memory!");
    }

    public int getBlur() {
        // Rounded to the nearest int; the stored radius is at most 25.
        return Math.round(blur);
    }

    public int getTargetHeight() {
        return targetHeight;
    }

    public int getTargetWidth() {
        return targetWidth;
    }

    @Override
    public String toString() {
        // Includes the current target, so a request's string can change after decodeWithRetry
        // shrinks it.
        return super.toString()
            + "&size=" + maxWidth + "x" + maxHeight
            + "&target=" + targetWidth + "x" + targetHeight
            + "&blur=" + blur
            + "&vector=" + vector;
    }

    /**
     * Creates a Bitmap from a provided File, it will be subsampled and then scaled to the
     * current target size
     */
    private Bitmap decodeFile(File file) throws IOException {
        String path = file.getAbsolutePath();

        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inPreferredConfig = getBitmapConfig();
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bmOptions);

        // The bounds-only pass fills outWidth and outHeight without allocating pixels. The fitted
        // size then sets the subsample factor computed by BitmapUtils, and resizeBitmap scales the
        // sampled result to the exact size.
        Point size = computeTargetSize(bmOptions.outWidth, bmOptions.outHeight, false);

        int scaleFactor = BitmapUtils.calculateInSampleSize(bmOptions, size.x, size.y);

        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;

        Bitmap bitmap = BitmapFactory.decodeFile(path, bmOptions);
        // BitmapFactory returns null for data it cannot decode, and that case becomes an
        // IOException here.
        if (bitmap == null) {
            throw new IOException("Unable to decode bitmap, bitmap is null!");
        }
        return resizeBitmap(bitmap, size.x, size.y);
    }

    private Bitmap drawToBitmap(Drawable drawable) {
        float imageRatio = drawable.getIntrinsicWidth();
        float imageVertical = drawable.getIntrinsicHeight();
        // A drawable whose intrinsic width or height is below 1 falls back to its current bounds.
        if (imageVertical < 1 || imageRatio < 1) {
            imageRatio = drawable.getBounds().width();
            imageVertical = drawable.getBounds().height();
        }

        // Bitmap drawables and placeholder drawables are not treated as vector
        boolean isVector = !(drawable instanceof BitmapDrawable)
                && !(getSource() instanceof PlaceholderSource);

        // Vector drawables are stretched to the target size, while bitmap ones only shrink to fit
        // it.
        Point targetSize = computeTargetSize(imageRatio, imageVertical, isVector);
        // Falls back to 10x10 when neither the intrinsic size nor the bounds give a positive size,
        // because createBitmap needs positive dimensions.
        if (targetSize.x < 1 || targetSize.y < 1) {
            KLog.w(TAG2, "Invalid drawable size: " + this);
            targetSize.x = 10;
            targetSize.y = 10;
        }
        Bitmap bitmap = Bitmap.createBitmap(targetSize.x, targetSize.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, targetSize.x, targetSize.y);
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    protected int getDefaultFallbackExpiry(Context context) {
        // The cast applies before the division, so the interval is truncated to int and then
        // integer-divided by 1000.
        return (int) KConfig.getInstance(context).getWeatherRefreshInterval() / 1000;
    }

    private Bitmap decodeStream(InputStream stream) {
        Bitmap bitmap = BitmapFactory.decodeStream(stream);
        Point targetSize = computeTargetSize(bitmap.getWidth(), bitmap.getHeight(), false);
        return resizeBitmap(bitmap, targetSize.x, targetSize.y);
    }

    private Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        // The bitmap comes back unchanged when it is recycled, or when its width and height already
        // match.
        if (!bitmap.isRecycled() && (bitmap.getWidth() != width || bitmap.getHeight() != height)) {
            // Filtering is enabled, so the scaled pixels are interpolated rather than picked from
            // the nearest source pixel.
            return Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        return bitmap;
    }

    private Point computeTargetSize(float imageRatio, float imageVertical, boolean isVector) {
        float scaledWidth = targetWidth;
        float scaledHeight = targetHeight;
        float newWidth;
        float newHeight;

        // For raster images the result only ever shrinks. Against a 1000x1000 target, 3000x1500
        // first becomes 1000 wide and 500 high, which already fits, and 400x300 stays 400x300. For
        // vectors without exactSize both steps run, so the height always ends at the target height
        // and the width follows the aspect ratio: 200x100 against 1000x1000 gives 2000x1000.
        if ((isVector && !exactSize) || imageRatio > scaledWidth) {
            newWidth = scaledWidth;
            newHeight = scaledWidth * imageVertical / imageRatio;
        } else {
            newWidth = imageRatio;
            newHeight = imageVertical;
        }

        if (((isVector && !exactSize) || newHeight > scaledHeight)) {
            newHeight = scaledHeight;
            newWidth = scaledHeight * imageRatio / imageVertical;
        }

        // Fractions are truncated, so a computed 333.9 becomes 333.
        return new Point((int)newWidth, (int)newHeight);
    }

    @Override
    protected int getDefaultCacheExpiry(Context context) {
        // The largest int value, so entries get the longest expiry this return type can express.
        return Integer.MAX_VALUE;
    }

    public static abstract class Builder<
            B extends ContentRequest.Builder<B, OutputType, RequestType>,
            OutputType,
            RequestType extends ImageContentRequest<OutputType, ?, ?>
            > extends ContentRequest.Builder<B, OutputType, RequestType> {

        /**
         * Zero values for width, height and sample size mean unset and are resolved in the request
         * constructor.
         */
        private float blur = 0;
        private int width = 0;
        private int height = 0;
        private int sampleSize = 0;
        private boolean vector = false;
        private boolean exactSize = false;

        protected Builder(ContentManager manager, String key) {
            super(manager, key);
        }

        /**
         * Sets the blur (in radius) of the image to be loaded
         */
        public B setBlur(float radius) {
            blur = radius;
            return self();
        }

        /**
         * Sets the height (in pixels) of the image to be loaded
         */
        public B setHeight(int height) {
            this.height = height;
            return self();
        }

        /**
         * Sets the width (in pixels) of the image to be loaded
         */
        public B setWidth(int width) {
            this.width = width;
            return self();
        }

        /**
         * Sets whether vector images keep their own size instead of being scaled to the
         * requested one
         */
        public B setExactSize(boolean flag) {
            exactSize = flag;
            return self();
        }


        /**
         * Sets the divisor applied to the requested size
         */
        public B setSampleSize(int size) {
            this.sampleSize = size;
            return self();
        }

        /**
         * Sets the treatment of this image as an SVG vector file
         */
        public B setVector(boolean flag) {
            vector = flag;
            return self();
        }
    }
}
