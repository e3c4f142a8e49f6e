/*
 * Shows a GIF from a content cache in a box bitmapWidth wide, with the height derived from values
 * in the GIF metadata. Content requests, size, alpha, colour filter, dim and movie mode are set
 * from outside. onDraw fetches the cached drawable, applies the colour filter and alpha, and draws
 * it inside the padding under the rotation helper's transform. It also starts or stops playback
 * according to the mode. Until a drawable is available, a placeholder icon is drawn instead, and
 * each colour setting rebuilds one shared matrix combining the chosen filter and dim.
 */
package org.lansaza.lib.render.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;

import b.h.c.c_2;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import org.lansaza.lib.KContext;
import org.lansaza.lib.KLog;
import org.lansaza.lib.content.cache.GifDrawableCacheEntry;
import org.lansaza.lib.content.request.GifDrawableContentRequest;
import org.lansaza.lib.content.request.GifMetaDataContentRequest;
import org.lansaza.lib.options.AnimationFilter;
import org.lansaza.lib.options.BitmapColorFilter;
import org.lansaza.lib.options.MovieMode;

import pl.droidsonroids.gif.GifAnimationMetaData;
import pl.droidsonroids.gif.GifDrawable;

public class GifView extends ModuleView {

    private static final String TAG = KLog.makeLogTag(GifView.class);
    private c_2 placeholder;
    private ColorMatrix colorMatrix;
    private ColorMatrixColorFilter colorFilter;

    private GifDrawableContentRequest drawableRequest;
    private GifMetaDataContentRequest metaDataRequest;
    private BitmapColorFilter colorFilterMode = BitmapColorFilter.NONE;
    private float colorFilterAmount = 0.0f;
    private int colorFilterColor = Color.WHITE;
    private float dim = 0f;
    private int bitmapWidth = 100;
    private int gifAlpha = 255;
    private MovieMode movieMode = MovieMode.LOOP;

    public GifView(KContext ctx, boolean editMode) {
        super(ctx, editMode);
    }

    private void updateColorFilter() {
        // Builds the matrix only when dim or a filter is active; otherwise both the matrix and the
        // filter become null and the drawable draws unfiltered.
        if ((dim > 0) || colorFilterMode != BitmapColorFilter.NONE) {
            if (colorMatrix == null) {
                colorMatrix = new ColorMatrix();
            } else {
                colorMatrix.reset();
            }
            // Amounts are percentages: 50 becomes 0.5 for the filter strength.
            colorFilterMode.apply(colorMatrix, colorFilterAmount / 100f, colorFilterColor);
            if (dim > 0) {
                // Darkening is composed into the same matrix after the colour filter, with dim 30
                // giving 0.3.
                AnimationFilter.DARKEN.apply(colorMatrix, dim / 100f);
            }
        } else {
            colorMatrix = null;
        }
        // A new filter object is made on each update, so the drawable picks up the changed matrix.
        colorFilter = colorMatrix != null ? new ColorMatrixColorFilter(colorMatrix) : null;
    }

    private boolean isAnimated() {
        // Only LOOP mode counts as animated, and only once metadata is loaded and its eb() is
        // above 1.
        if (movieMode == MovieMode.LOOP && metaDataRequest != null) {
            GifAnimationMetaData metaData = (GifAnimationMetaData) metaDataRequest.getContent(getContext());
            if (metaData != null) {
                return metaData.eb() > 1;
            }
        }
        return false;
    }

    private int getGifHeight() {
        if (metaDataRequest != null) {
            GifAnimationMetaData metaData = (GifAnimationMetaData) metaDataRequest.getContent(getContext());
            if (metaData != null) {
                // bitmapWidth times db() divided by fb(): width 100 with db() 50 and fb() 200
                // gives 25. Without metadata the box is square.
                return (int) (((float) (bitmapWidth * metaData.db())) / metaData.fb());
            }
        }
        return bitmapWidth;
    }

    private Drawable getPlaceHolder() {
        if (placeholder == null) {
            // Created once and cached; later calls only update its bounds.
            placeholder = new c_2(getContext(), CommunityMaterial.a_2.cmd_filmstrip);
            placeholder.e(Color.parseColor("#99DDDDDD"));
            placeholder.g(Color.parseColor("#77FFFFFF"));
            placeholder.h(5);
        }
        // The placeholder is a square with side bitmapWidth.
        placeholder.setBounds(0, 0, bitmapWidth, bitmapWidth);
        return placeholder;
    }

    public void setContentRequests(GifMetaDataContentRequest metaDataContentRequest,
                                   GifDrawableContentRequest drawableContentRequest) {
        this.drawableRequest = drawableContentRequest;
        this.metaDataRequest = metaDataContentRequest;
        // Both redraw and relayout, since the measured height depends on the new metadata.
        invalidate();
        requestLayout();
    }

    @Override
    public boolean isRotating() {
        // An animated GIF also counts as rotating, in addition to the base class's own check.
        return super.isRotating() || isAnimated();
    }

    @Override
    public void updateRotation() {
        super.updateRotation();
        // While the GIF is animated, each rotation update also triggers a redraw.
        if (isAnimated()) {
            invalidate();
        }
    }

    public ColorMatrix getColorMatrix() {
        return colorMatrix;
    }

    public int getGifAlpha() {
        return gifAlpha;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Drawing starts inside the padding, so the bounds below start at 0.
        canvas.translate(getPaddingLeft(), getPaddingTop());

        getRotationHelper().rotate(canvas);

        if (drawableRequest != null) {
            GifDrawableCacheEntry cacheEntry = (GifDrawableCacheEntry) drawableRequest.getCacheEntry(getContext());
            GifDrawable drawable = cacheEntry != null ? (GifDrawable) cacheEntry.getData() : null;
            // The drawable is used only when e() returns false; otherwise the placeholder is
            // drawn.
            if (drawable != null && !drawable.e()) {
                drawable.setBounds(0, 0, getMeasuredWidth() - getPaddingLeft() - getPaddingRight(),
                        getMeasuredHeight() - getPaddingTop() - getPaddingBottom());
                drawable.setColorFilter(colorFilter);
                drawable.setAlpha(gifAlpha);
                // A failing frame is logged and skipped, so the rest of onDraw, including
                // releasing the cache entry, still runs.
                try {
                    drawable.draw(canvas);
                } catch (Exception ex) {
                    KLog.e(TAG, "Unable to draw frame: " + ex.getMessage(), ex);
                }
                if (movieMode == MovieMode.LOOP) {
                    // Playback is started or stopped on every draw, so a movieMode change applies
                    // on the next redraw.
                    drawable.start();
                } else {
                    drawable.stop();
                }
            } else {
                getPlaceHolder().draw(canvas);
            }
            // The cache entry is released after each use, whether or not its drawable was drawn.
            if (cacheEntry != null) {
                cacheEntry.release();
            }
        } else {
            getPlaceHolder().draw(canvas);
        }
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored: the size is the GIF box plus padding, whatever the parent
        // allows.
        int width = bitmapWidth;
        int height = getGifHeight();
        setMeasuredDimension(width + (getPaddingLeft() + getPaddingRight()),
                height + (getPaddingTop() + getPaddingBottom()));
    }

    public void setBitmapWidth(float bitmapWidth) {
        // Truncated to whole pixels, so 99.7 gives 99; a relayout is needed because both width and
        // height follow it.
        this.bitmapWidth = (int) bitmapWidth;
        invalidate();
        requestLayout();
    }

    public void setColorFilter(BitmapColorFilter colorFilterMode) {
        this.colorFilterMode = colorFilterMode;
        updateColorFilter();
        invalidate();
    }

    public void setColorFilterAmount(float amount) {
        this.colorFilterAmount = amount;
        updateColorFilter();
        invalidate();
    }

    public void setColorFilterColor(int colorFilterColor) {
        this.colorFilterColor = colorFilterColor;
        updateColorFilter();
        invalidate();
    }

    public void setDim(float dim) {
        this.dim = dim;
        updateColorFilter();
        invalidate();
    }

    public void setGifAlpha(float fValue) {
        // Maps 0..100 to 0..255 alpha with truncation: 100 gives 255 and 50 gives 127.
        this.gifAlpha = (int) (fValue * 2.55f);
        invalidate();
    }

    public void setMovieMode(MovieMode mode) {
        this.movieMode = mode;
        invalidate();
    }
}
