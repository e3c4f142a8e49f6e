/*
 * Draws a GIF from a cache request inside a RotatableView, with an optional colour filter, dimming
 * and alpha. It sizes itself from a requested width and the GIF's aspect ratio. The two requests
 * are always supplied together. The metadata request drives measurement and the frame-timing
 * queries, while the frame request supplies the GifDrawable drawn in onDraw. Every setter stores
 * its value and invalidates. The colour setters also rebuild one shared ColorMatrix and filter,
 * and the size setters also request layout. Until frames are available, a filmstrip icon is drawn
 * as a placeholder.
 */
package org.lansaza.lib.render.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import org.lansaza.lib.AppLogger;
import org.lansaza.lib.KContext;
import org.lansaza.lib.content.cache.CacheItem;
import org.lansaza.lib.content.cache.GifDrawableCacheEntry;
import org.lansaza.lib.content.request.GifDrawableRequest;
import org.lansaza.lib.content.request.GifMetaDataRequest;
import org.lansaza.lib.options.AnimationFilter;
import org.lansaza.lib.options.BitmapColorFilter;
import org.lansaza.lib.options.MovieMode;

import pl.droidsonroids.gif.GifAnimationMetaData;
import pl.droidsonroids.gif.GifDrawable;

public class GifMovieView extends RotatableView {

    private static final String TAG = AppLogger.tagFor(GifMovieView.class);

    private GifMetaDataRequest movieRequest;
    private GifDrawableRequest frameRequest;
    private BitmapColorFilter filterType = BitmapColorFilter.NONE;

    /**
     * Filter amount and dim are percentages; updateColorFilter divides them by 100 before applying
     * them.
     */
    private float colorFilterAmount = 0;
    private int colorFilterColor = Color.WHITE;
    private float dimAmount = 0;
    /**
     * Content width in pixels without padding; it is also the placeholder's square size and the
     * base for the derived height.
     */
    private int bitmapWidth = 100;
    /**
     * Alpha in 0..255 handed to the drawable; setGifAlpha converts a 0..100 percentage into this
     * range.
     */
    private int gifAlpha = 255;
    private IconicsDrawable placeholder;
    /**
     * Rebuilt by updateColorFilter; null when neither dimming nor a filter type is active, which
     * clears any filter on the drawable at the next draw.
     */
    private ColorMatrixColorFilter colorFilter;
    private ColorMatrix colorMatrix;
    private MovieMode movieMode = MovieMode.LOOP;

    public GifMovieView(KContext context, boolean isMasked) {
        super(context, isMasked);
    }

    /**
     * Derives the content height from bitmapWidth and the GIF's aspect ratio, e.g. width 100 and a
     * 200x100 GIF give 100*100/200 = 50; without metadata the content is square.
     */
    private int getGifHeight() {
        if (movieRequest != null) {
            GifAnimationMetaData metaData = (GifAnimationMetaData) movieRequest.getOutput(getContext());
            if (metaData != null) {
                return (int) ((float) (bitmapWidth * metaData.getHeight()) / metaData.getWidth());
            }
        }
        return bitmapWidth;
    }

    private Drawable getPlaceHolder() {
        // The icon is built once and reused; only its bounds follow later bitmapWidth changes.
        if (placeholder == null) {
            placeholder = new IconicsDrawable(getContext(), CommunityMaterial.Icon.cmd_filmstrip);
            placeholder.color(Color.parseColor("#99DDDDDD"));
            placeholder.contourColor(Color.parseColor("#77FFFFFF"));
            placeholder.contourWidthDp(5);
        }
        placeholder.setBounds(0,0, bitmapWidth, bitmapWidth);
        return placeholder;
    }

    private void updateColorFilter() {
        // Dimming is composed on top of the filter type in one matrix: the matrix is reset, the
        // filter type applied with amount/100, then darkening with dim/100, e.g. dim 40 darkens by
        // 0.4.
        if (dimAmount > 0 || filterType != BitmapColorFilter.NONE) {
            if (colorMatrix == null) {
                colorMatrix = new ColorMatrix();
            } else {
                colorMatrix.reset();
            }
            filterType.apply(colorMatrix, colorFilterAmount/100f, colorFilterColor);
            if (dimAmount > 0) {
                AnimationFilter.DARKEN.apply(colorMatrix, dimAmount/100f);
            }
        } else {
            colorMatrix = null;
        }

        colorFilter = colorMatrix != null ? new ColorMatrixColorFilter(colorMatrix) : null;
    }

    public ColorMatrix getColorMatrix() {
        return colorMatrix;
    }

    public int getGifAlpha() {
        return gifAlpha;
    }

    /**
     * Layout is requested as well as a redraw because the measured height depends on the metadata.
     */
    public void setRequests(GifMetaDataRequest metaData, GifDrawableRequest frames) {
        frameRequest = frames;
        movieRequest = metaData;
        invalidate();
        requestLayout();
    }

    /**
     * True only in LOOP mode when metadata is loaded and reports more than one frame; a
     * single-frame GIF counts as still.
     */
    private boolean hasAnimatedFrames() {
        if (movieMode == MovieMode.LOOP && movieRequest != null) {
            GifAnimationMetaData metaData = (GifAnimationMetaData) movieRequest.getOutput(getContext());
            return metaData != null && metaData.getNumberOfFrames() > 1;
        }
        return false;
    }

    /**
     * Milliseconds per frame of a looping animated GIF (its duration over its frames), 0 otherwise.
     */
    public int getFrameDelay() {
        // Integer division, e.g. a 1000 ms GIF with 10 frames gives 100; the hasAnimatedFrames
        // guard means metadata exists and the frame count is at least 2.
        if (hasAnimatedFrames()) {
            GifAnimationMetaData metaData = (GifAnimationMetaData) movieRequest.getOutput(getContext());
            return metaData.getDuration() / metaData.getNumberOfFrames();
        }
        return 0;
    }

    @Override
    public boolean isRotationAnimated() {
        // A looping multi-frame GIF reports animated even when the rotation itself is not.
        return super.isRotationAnimated() || hasAnimatedFrames();
    }

    @Override
    public void resetRotation() {
        super.resetRotation();
        if (hasAnimatedFrames()) {
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Translating by the padding first lets the placeholder and the GIF both draw from the
        // content origin before rotation is applied.
        canvas.translate(getPaddingLeft(), getPaddingTop());
        getRotationHelper().applyRotation(canvas);
        if (frameRequest != null) {
            CacheItem result = (GifDrawableCacheEntry) frameRequest.fetch(getContext());
            GifDrawable drawable = null;
            // acquire is paired with the release below, which runs whether or not the drawable
            // turns out to be usable.
            if (result != null) {
                drawable = (GifDrawable) result.acquire();
            }

            // A missing or recycled drawable falls back to the placeholder.
            if (drawable == null || drawable.isRecycled()) {
                getPlaceHolder().draw(canvas);
            } else {
                // Bounds fill the measured size minus padding, which onMeasure sets to bitmapWidth
                // by getGifHeight.
                drawable.setBounds(0, 0, getMeasuredWidth() - getPaddingLeft() - getPaddingRight(),
                        getMeasuredHeight() - getPaddingTop() - getPaddingBottom());
                drawable.setColorFilter(colorFilter);
                drawable.setAlpha(gifAlpha);
                // A drawing failure is logged rather than thrown, so the start/stop step and the
                // cache release still run.
                try {
                    drawable.draw(canvas);
                } catch (Exception e) {
                    AppLogger.warnWithException(TAG, "Unable to draw frame: " + e.getMessage(), e);
                }

                // Playback state is re-applied on every draw, so a mode change takes effect at the
                // next invalidate.
                if (movieMode == MovieMode.LOOP) {
                    drawable.start();
                } else {
                    drawable.stop();
                }
            }

            if (result != null) {
                result.release();
            }
        } else {
            getPlaceHolder().draw(canvas);
        }
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored: the size is always bitmapWidth by the derived height,
        // plus padding.
        int width = bitmapWidth;
        int height = getGifHeight();
        setMeasuredDimension(width + getPaddingLeft() + getPaddingRight(), height + getPaddingTop() + getPaddingBottom());
    }

    public void setBitmapWidth(float width) {
        this.bitmapWidth = (int) width;
        invalidate();
        requestLayout();
    }

    public void setColorFilter(BitmapColorFilter filter) {
        this.filterType = filter;
        updateColorFilter();
        invalidate();
    }

    public void setColorFilterAmount(float colorFilterAmount) {
        this.colorFilterAmount = colorFilterAmount;
        updateColorFilter();
        invalidate();
    }

    public void setColorFilterColor(int colorFilterColor) {
        this.colorFilterColor = colorFilterColor;
        updateColorFilter();
        invalidate();
    }

    public void setDim(float dim) {
        this.dimAmount = dim;
        updateColorFilter();
        invalidate();
    }

    public void setGifAlpha(float alpha) {
        // Converts a 0..100 percentage to 0..255 with truncation, e.g. 50 gives 127.
        this.gifAlpha = (int) (alpha * 2.55F);
        invalidate();
    }

    public void setMovieMode(MovieMode movieMode) {
        this.movieMode = movieMode;
        invalidate();
    }
}
