/*
 * Turns a content source into a Bitmap, then blurs it if a positive radius is set. The bitmap
 * comes either from decoding a File the source fetches or from a Bitmap the source fetches
 * directly. isSourceSupported accepts exactly the two output types transform handles. getCacheKey
 * adds the radius so blurred and unblurred results get different keys. The nested Builder copies
 * its radius into a new parser.
 */
package org.lansaza.lib.content.parser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;

import java.io.File;

import org.lansaza.lib.content.source.ContentSource;
import org.lansaza.lib.utils.BitmapUtils;

public class BitmapFileParser extends ContentParser<Bitmap> {

    private float blurRadius;

    @Override
    public Bitmap transform(@NonNull Context context, @NonNull ContentSource source)
            throws OutOfMemoryError {
        Bitmap bitmap;
        if (source.getOutputType().equals(File.class)) {
            // decodeFile returns null when the file can't be decoded; a null bitmap skips the blur
            // and is returned as is.
            bitmap = BitmapFactory.decodeFile(((File) source.fetch(context)).getAbsolutePath());
        } else if (source.getOutputType().equals(Bitmap.class)) {
            bitmap = (Bitmap) source.fetch(context);
        } else {
            throw new UnsupportedOperationException("Source is not supported");
        }
        // The radius defaults to 0f, so no blur happens unless the builder set a positive value.
        if (bitmap != null && blurRadius > 0) {
            bitmap = BitmapUtils.blur(context, bitmap, blurRadius);
        }
        return bitmap;
    }

    @Override
    protected Class<Bitmap> getOutputType() {
        return Bitmap.class;
    }

    @Override
    public boolean isSourceSupported(@NonNull ContentSource source) {
        if (source.getOutputType().equals(File.class) || source.getOutputType().equals(Bitmap.class)) {
            return true;
        }
        return false;
    }

    @Override
    public String getCacheKey(@NonNull ContentSource source) {
        // Example: a source key k with radius 2.5 gives k/Bitmap/2.5, and with no radius it gives
        // k/Bitmap/0.0.
        return new StringBuilder(super.getCacheKey(source))
                .append("/").append(blurRadius)
                .toString();
    }

    public static class Builder<B extends BitmapFileParser.Builder<B>> extends ContentParser.Builder<B> {

        private float blurRadius = 0f;

        public BitmapFileParser.Builder withBlurRadius(float blurRadius) {
            this.blurRadius = blurRadius;
            return this;
        }

        public BitmapFileParser build() {
            BitmapFileParser parser = new BitmapFileParser();
            parser.blurRadius = blurRadius;
            return parser;
        }
    }
}
