package org.lansaza.lib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.lansaza.lib.Logger;

public class BitmapUtils {
    public static final int MAX_DIMENSION = 200;
    private static final String TAG = "org.lansaza.lib.utils.m";

    /**
     * Uses RenderScript to blur a bitmap with a given radius, downscaling the source when the radius exceeds 25
     *
     * @param context the Android context needed to create a RenderScript object
     * @param original The original Bitmap
     * @param radius The blur radius
     * @return the processed bitmap
     */
    public static Bitmap blur(Context context, Bitmap original, float radius) {

        RenderScript rs = RenderScript.create(context);

        final Bitmap input;    // Requires ARGB_8888 format
        final boolean needsRecycling;

        // RGB_565 input is converted to an ARGB_8888 copy made here; any other config, including a
        // null config, is used as is.
        if (original.getConfig() != null && original.getConfig().equals(Bitmap.Config.RGB_565)) {
            input = copyToArgb8888(original);
            needsRecycling = true;
        } else {
            needsRecycling = false;
            input = original;
        }

        // Downscale until the radius fits the maximum supported by the blur intrinsic
        int sample = 1;
        // Example: radius 60 becomes 30, then 15, with sample 4, so the blur runs on a
        // quarter-size bitmap. The returned bitmap keeps that reduced size and is not scaled back
        // up.
        while (radius > 25f) {
            sample *= 2;
            radius /= 2;
        }

        Bitmap src = input;    // Requires ARGB_8888 format
        boolean recycleSrc = needsRecycling;

        // Each dimension is floored at 1 so small bitmaps never scale to zero width or height.
        if (sample > 1) {
            src = Bitmap.createScaledBitmap(input,
                    Math.max(1, input.getWidth() / sample),
                    Math.max(1, input.getHeight() / sample),
                    true);
            recycleSrc = true;
        }

        Bitmap dst = Bitmap.createBitmap(src.getWidth(),
                src.getHeight(),
                Bitmap.Config.ARGB_8888);
        Allocation tmpIn = Allocation.createFromBitmap(rs, src);
        Allocation tmpOut = Allocation.createFromBitmap(rs, dst);
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, tmpIn.getElement());
        theIntrinsic.setRadius(radius);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(dst);
        try {
            rs.destroy();
            tmpIn.destroy();
            tmpOut.destroy();
            theIntrinsic.destroy();
            // src is recycled only when it was converted or downscaled in this method.
            if (recycleSrc) {
                src.recycle();
            }
        } catch (Exception e) {
            Logger.error(TAG, "Cannot properly cleanup resources", e);
        }
        return dst;
    }

    /**
     * Goes through an int array of width*height entries, so memory briefly holds the pixel array
     * and both bitmaps.
     */
    private static Bitmap copyToArgb8888(Bitmap original) {
        int[] raw = new int[original.getWidth() * original.getHeight()];
        original.getPixels(raw, 0, original.getWidth(), 0, 0, original.getWidth(), original.getHeight());
        Bitmap bitCopy = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
        bitCopy.setPixels(raw, 0, bitCopy.getWidth(), 0, 0, bitCopy.getWidth(), bitCopy.getHeight());
        return bitCopy;
    }

    /**
     * Calculates a power of two sample size for decoding a bitmap based on the expected size
     */
    public static int calculateInSampleSize(BitmapFactory.Options opt, int reqWidth, int reqHeight) {
        // Doubles the sample size while both dimensions, divided by sample*1.8, still exceed the
        // request; the result is always a power of two, at least 1. Example: 4000x3000 for 500x500
        // gives 1 (2222x1666), 2 (1111x833), then 4 (555x416) stops and returns 4.
        int sampleSize = 1;
        do {
            double h = (double) opt.outHeight / (sampleSize * 1.8);
            double w = (double) opt.outWidth / (sampleSize * 1.8);
            if (h > reqHeight && w > reqWidth) {
                sampleSize *= 2;
            } else {
                break;
            }
        } while (true);
        return sampleSize;
    }

    public static void saveAsWebp(Bitmap bitmap, File file, int quality) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // WEBP_LOSSY exists from API 30 (R); older releases only offer the WEBP format.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                bitmap.compress(Bitmap.CompressFormat.WEBP_LOSSY, quality, out);
            } else {
                bitmap.compress(Bitmap.CompressFormat.WEBP, quality, out);
            }
        }
    }

    /**
     * Helper method to round for an integer down the next value which is both a perfect square and an even number
     *
     * @param num the original integer to round
     * @return the perfect square
     */
    public static int roundToEvenSquare(int num) {
       // Takes the square root, drops it to an even value and squares it again. Example: 49 -> 7
       // -> 6 -> 36; 64 -> 8 -> 64.
       return (int) Math.pow((Math.sqrt(num) - (Math.sqrt(num) % 2)), 2);
    }

    /**
     * Reads the bounds for a bitmap image without decoding the full image data.
     *
     * @param is InputStream
     * @param dst Destination Rect
     * @return true if good.
     */
    public static boolean readBitmapBounds(InputStream is, Rect dst) {
        BitmapFactory.Options opt = null;
        try {
            if (!(is instanceof BufferedInputStream)) {
                is = new BufferedInputStream(is);
            }
            opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, opt);
            // With inJustDecodeBounds no pixels are decoded. If the stream is not a decodable
            // image, outWidth and outHeight stay -1 and this still returns true.
            dst.set(0, 0, opt.outWidth, opt.outHeight);
            return true;
        } catch (Exception e) {
            Logger.warn(TAG, "Unable to read bitmap");
        } finally {
            try {
                // The stream is closed here in every case, including the one the caller passed in.
                is.close();
            } catch (Exception ignored){}
        }
        return false;
    }

}
