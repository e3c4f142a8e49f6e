/*
 * Holds one decoded bitmap for a CacheRequest, along with its palette and EXIF data, which are
 * loaded lazily. reload() builds the bitmap by one of three paths: SVG rendering, a cover art or
 * notification icon fetched from a broker, or a raster decode with sampling, scaling and optional
 * blur. On memory failure it halves the scaling and retries, up to three attempts. It falls back
 * to a transparent placeholder when no bitmap results. After a reload it saves the request's file
 * length, modification time and blur radius, and isDirty compares these and the scaling to decide
 * when a reload is needed. getSize gives the entry's weight in KB for CacheManager's LRU cache.
 */
package org.lansaza.lib.bitmaps;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.ExifInterface;
import android.support.v7.graphics.Palette;

import com.caverock.androidsvg.SVG;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.lansaza.engine.R;
import org.lansaza.lib.KContext;
import org.lansaza.lib.KEnv;
import org.lansaza.lib.KLog;
import org.lansaza.lib.brokers.BrokerType;
import org.lansaza.lib.brokers.MusicBroker;
import org.lansaza.lib.brokers.NotificationBroker;
import org.lansaza.lib.options.BitmapMode;
import org.lansaza.lib.utils.BitmapUtils;
import org.lansaza.lib.utils.CrashHelper;
import org.lansaza.lib.utils.MathHelper;

public class CacheEntry {

    private static final String logTag = KLog.makeLogTag(CacheEntry.class);

    /**
     * False while the bitmap is a broker's own instance, so recycle() leaves it alone.
     */
    private boolean recyclable = true;
    private final KContext context;
    private final CacheRequest request;
    /**
     * Fixed at construction; lastScaling is the scaling actually used after any halving retries.
     */
    private final double baseScaling;

    private double lastScaling;
    private Bitmap bitmap;
    private Palette palette;
    private ExifInterface exif;

    /**
     * -1 and 0 serve as unloaded values; a new entry is dirty anyway because bitmap is null.
     */
    private float blurRadius = -1;
    private int size = -1;
    private long fileLength = 0;
    private long fileLastModified = 0;

    private boolean exifLoaded = false;

    CacheEntry(CacheRequest request, KContext context, double baseScaling) {
        this.request = request;
        this.context = context;
        this.baseScaling = baseScaling;
    }

    public boolean isValid() {
        return bitmap != null && !bitmap.isRecycled();
    }

    /**
     * Scaling differs after an out-of-memory retry (base 1.0, one halving gives 0.5), so such an
     * entry stays dirty and is rebuilt at full scale on the next check. Length must match exactly,
     * while modification time only counts when newer.
     */
    boolean isDirty() {
        boolean isDirty = bitmap == null || bitmap.isRecycled() || baseScaling != lastScaling
                || request.getFileLength() != fileLength
                || request.getBlurRadius() != blurRadius
                || request.getFileLastModified() > fileLastModified;
        if (KEnv.isDebug()) {
            if (isDirty) {
                KLog.v(logTag, "Cache dirty: null/recycled:%s, scaling:%s!=%s, length:%s!=%s, blur:%s!=%s, modified:%s>%s",
                        bitmap == null || bitmap.isRecycled(),
                        baseScaling, lastScaling,
                        request.getFileLength(), fileLength,
                        request.getBlurRadius(), blurRadius,
                        request.getFileLastModified(), fileLastModified);
            }
        }
        return isDirty;
    }


    /**
     * Synchronized with setBitmap so a bitmap is not swapped while being recycled.
     */
    public synchronized void recycle() {
        if (recyclable && bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Size in KB, computed on the first call and kept afterwards. Example: a 1000x500 ARGB_8888
     * bitmap is 2,000,000 bytes, or 1953 KB. An entry without a usable bitmap reports 1,048,576
     * KB, which is larger than either cache limit in CacheManager.
     */
    protected int getSize() {
        if (size < 0) {
            if (isValid()) {
                size = bitmap.getAllocationByteCount() / 1024;
            } else {
                size = 1024 * 1024;
            }
        }
        return size;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Generated on first use from a bitmap area of at most 256*256 with up to 24 colors; reload
     * sets it back to null. Out-of-memory and runtime failures leave the result null.
     */
    public Palette getPalette() {
        try {
            if (palette == null && bitmap != null && !bitmap.isRecycled()) {
                long i = System.currentTimeMillis();
                palette = Palette
                        .from(bitmap)
                        .resizeBitmapArea(256 * 256)
                        .maximumColorCount(24)
                        .generate();
                KLog.d(logTag, "Updated palette in %dms", (System.currentTimeMillis() - i));
            }
        } catch (OutOfMemoryError | RuntimeException e) {
            // Palette generation failures are ignored
        } catch (Exception e) {
            CrashHelper.handleSilentException(context.getAppContext(), e);
        }
        return palette;
    }

    /**
     * Attempted once per entry: after a failure exif stays null and is not retried, and reload
     * does not reset it.
     */
    public ExifInterface getExif() {
        if (!exifLoaded) {
            try {
                long i = System.currentTimeMillis();
                exif = new ExifInterface(request.getFile().getAbsolutePath());
                KLog.d(logTag, "Updated exif in %dms", (System.currentTimeMillis() - i));
            } catch (Exception e) {
                CrashHelper.handleSilentException(context.getAppContext(), e);
            }
            exifLoaded = true;
        }
        return exif;
    }

    @Override
    public boolean equals(Object o) {
        // Two entries match only when both hold an equal non-null bitmap; CacheManager relies on
        // this to avoid recycling a bitmap that the replacing entry still uses.
        return o != null && o instanceof CacheEntry && ((CacheEntry) o).bitmap != null && ((CacheEntry) o).bitmap.equals(bitmap);
    }

    void reload() throws IOException, IllegalArgumentException {
        int retryCount = 0;
        KLog.v(logTag, "Cache reload: " + request.getPath());
        // Each reload starts again from the base scaling.
        lastScaling = baseScaling;
        if (request.getBitmapMode() == BitmapMode.VECTOR) {
            while (retryCount < 3) {
                try {
                    FileInputStream fis = new FileInputStream(request.getFile());
                    SVG svg;
                    try {
                        svg = SVG.getFromInputStream(fis);
                    } finally {
                        fis.close();
                    }

                    // Width follows the max width and height keeps the document's aspect ratio.
                    // Example: max width 400 at scaling 1.0 with a 200x100 document gives factor
                    // 2.0 and a 400x200 bitmap.
                    int newWidth = (int) (request.getMaxWidth() * lastScaling);
                    float factor = (float) newWidth / (float) Math.ceil(svg.getDocumentWidth());
                    int newHeight = (int) (factor * Math.ceil(svg.getDocumentHeight()));

                    Bitmap bm = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
                    Canvas bmcanvas = new Canvas(bm);
                    bmcanvas.scale(factor, factor);
                    svg.renderToCanvas(bmcanvas);
                    recyclable = true;
                    setBitmap(bm);
                    break;
                } catch (OutOfMemoryError e) {
                    // Halves the target, so 400 px becomes 200 px on the next attempt.
                    lastScaling = lastScaling / 2.0;
                    retryCount ++;
                } catch (Exception e) {
                    KLog.w(logTag, "Unable to draw vector", e);
                    retryCount ++;
                }
            }
        } else if (request.isCoverArt() || request.isLargeNotificationIcon()) {
            try {
                Bitmap bitmap = null;
                if (request.isCoverArt()) {
                    bitmap = ((MusicBroker) context.getBroker(BrokerType.MUSIC)).getCoverArt();
                } else {
                    // The file name carries the notification: a leading "s" marks a small icon and
                    // the rest is the ID, parsed with -1 as the fallback (so "s42" is small icon
                    // 42). A name of one character or less leaves bitmap null.
                    String hint = request.getFile().getName();
                    if (hint.length() > 1) {
                        boolean isSmall = hint.startsWith("s");
                        int notificationId = MathHelper.parseInt(hint.substring(1), -1);
                        bitmap = ((NotificationBroker) context.getBroker(BrokerType.NOTIFICATION)).getLargeIcon(notificationId, isSmall);
                    }
                }

                // A null cover leaves the previous bitmap in place, while a null notification icon
                // is set and then replaced by the placeholder below.
                if (bitmap != null || !request.isCoverArt()) {
                    if (bitmap != null && request.getBlurRadius() > 0) {
                        try {
                            // The radius is scaled by baseScaling, not by lastScaling.
                            Bitmap tmp = BitmapUtils.blurBitmap(context.getAppContext(), bitmap, (float) (request.getBlurRadius() * baseScaling));
                            // The blurred copy is owned by this entry and can be recycled
                            recyclable = true;
                            setBitmap(tmp);
                        } catch (Exception e) {
                            KLog.e(logTag, "Unable to create blurred bitmap", e);
                            recyclable = false;
                            setBitmap(bitmap);
                        }
                    } else {
                        recyclable = false;
                        setBitmap(bitmap);
                    }
                }
            } catch (Exception e) {
                KLog.w(logTag, "Unable to retrieve cover", e);
            }
        } else {
            // Only MemoryException is retried; IOException and IllegalArgumentException leave
            // reload before the saved values below are updated.
            while (retryCount < 3) {
                try {
                    setBitmap(decodeBitmap(request, context.getAppContext(), lastScaling));
                    break;
                } catch (MemoryException e) {
                    KLog.d(logTag, "Memory exception, reducing scaling: %s", e.getMessage());
                    lastScaling = lastScaling / 2.0;
                    retryCount ++;
                }
            }
        }


        Resources res = context.getAppContext().getResources();

        // Reached when every attempt failed or produced nothing.
        if (bitmap == null) {
            setBitmap(BitmapFactory.decodeResource(res, R.drawable.ic_transparent_placeholder));
        }

        // These saved values are what isDirty compares against.
        fileLastModified = request.getFileLastModified();
        fileLength = request.getFileLength();
        blurRadius = request.getBlurRadius();
        // Cleared so getPalette regenerates it from the new bitmap.
        palette = null;
    }

    /**
     * Helper method to decode a bitmap
     * @param request bitmap request
     * @param context the context
     * @param baseScaling an initial base scaling for the image, this is used to handle out of memory errors
     * @return a bitmap
     * @throws IOException
     * @throws IllegalArgumentException
     * @throws MemoryException
     */
    private static Bitmap decodeBitmap(CacheRequest request, Context context, double baseScaling) throws IOException, IllegalArgumentException, MemoryException {
        KLog.v(logTag, "Loading %s %s", request, KLog.getMicroTrace());
        BitmapFactory.Options bmo = new BitmapFactory.Options();
        // The first pass reads only outWidth and outHeight and allocates no pixels.
        bmo.inJustDecodeBounds = true;
        InputStream is = request.getStream(context);
        BitmapFactory.decodeStream(is, null, bmo);
        is.close();

        double scaling;
        try {
            // Takes the larger of the width and height ratios, never above 1, times baseScaling.
            // Example: a 2000x1000 image with max 500x500 gives ratios 0.25 and 0.5, so 0.5, which
            // is 1000x500; with baseScaling 0.5 it becomes 500x250.
            scaling = request.hasMaxWidth() ? ((double) request.getMaxWidth() / (double) bmo.outWidth) : 0.0;
            scaling = Math.max(scaling, request.hasMaxHeight() ? ((double) request.getMaxHeight() / (double) bmo.outHeight) : 0.0);
            scaling = Math.min(1.0d, scaling) * baseScaling;

            // Scaling is zero when no max size is set, fall back to the base scaling
            if (scaling <= 0.0) {
                KLog.w(logTag, "Scale is zero for bitmap!");
                scaling = baseScaling;
            }

            int scaledWidth = Math.max(1, (int) (bmo.outWidth * scaling));
            int scaledHeight = Math.max(1, (int) (bmo.outHeight * scaling));

            // The decode is subsampled by the factor from BitmapUtils and then resized exactly
            // with createScaledBitmap below.
            bmo.inSampleSize = BitmapUtils.calculateBitmapInSampleSize(bmo, scaledWidth, scaledHeight);
            bmo.inJustDecodeBounds = false;

            // Failing the memory check throws MemoryException, so reload halves baseScaling and
            // calls again, which shrinks the target size.
            if (!BitmapUtils.checkBitmapFitsInMemory(bmo.outWidth / bmo.inSampleSize, bmo.outHeight / bmo.inSampleSize, 2)) {
                KLog.d(logTag, "Bitmap does not fit memory, down sampling");
                throw new MemoryException();
            }

            Bitmap displayBitmap;
            double safeScaling = scaling;
            KLog.d(logTag, "Loading Bitmap:%dx%d [max:%dx%d] scale:%.2f[%.2f] sample:%d", scaledWidth, scaledHeight, request.getMaxWidth(), request.getMaxHeight(), scaling, baseScaling, bmo.inSampleSize);
            is = request.getStream(context);
            try {
                displayBitmap = BitmapFactory.decodeStream(is, null, bmo);
            } finally {
                is.close();
            }

            if (displayBitmap == null) {
                KLog.w(logTag, "BitmapFactory returned null for, returning static placeholder");
                displayBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_transparent_placeholder);
            } else {
                // createScaledBitmap can hand back the same instance, so the decoded bitmap is
                // recycled only when a new one was made.
                Bitmap tmp = Bitmap.createScaledBitmap(displayBitmap, scaledWidth, scaledHeight, true);
                if (!tmp.equals(displayBitmap)) {
                    displayBitmap.recycle();
                }
                displayBitmap = tmp;

                if (request.getBlurRadius() > 0) {
                    // The blur radius follows the image scaling, so a radius of 10 at scaling 0.5
                    // becomes 5.
                    tmp = BitmapUtils.blurBitmap(context, displayBitmap, (float) (safeScaling * request.getBlurRadius()));
                    displayBitmap.recycle();
                    displayBitmap = tmp;
                }
            }

            return displayBitmap;

        } catch (OutOfMemoryError ignored) {

        }
        KLog.w(logTag, "Out of memory while trying to load bitmap");
        throw new MemoryException();
    }

    private synchronized void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
    
    /**
     * Signals reload to retry at a lower scaling.
     */
    private static class MemoryException extends Exception {

    }

}
