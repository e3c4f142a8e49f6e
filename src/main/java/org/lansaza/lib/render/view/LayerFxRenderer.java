/*
 * Renders a shadow-like effect for a view from a half-resolution alpha mask of that view.
 * drawForView receives the view's canvas and rebuilds the mask when the cache is marked invalid or
 * the view's measured size has changed. It then draws the effect before the view for effects that
 * ask for it, while drawAfterView draws the cached result for effects drawn after the view.
 * Building the mask draws the view into an ALPHA_8 bitmap, smears it into a long shadow or
 * extracts a blurred copy, and sets the paint's tint or gradient. The setters mark the cache
 * invalid only when a value changes, and release recycles both bitmaps.
 */
package org.lansaza.lib.render.view;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;

import org.lansaza.lib.AppLogger;
import org.lansaza.lib.options.LayerFx;
import org.lansaza.lib.utils.NumberUtils;

import resources.R;

public class LayerFxRenderer {

    /**
     * Masks are built at 1/SHADOW_SCALE of the view size and scaled back up by the same factor
     * when drawn.
     */
    private static final int SHADOW_SCALE = 2;
    private static final String TAG = AppLogger.tagFor(LayerFxRenderer.class);

    private final Rect srcRect;
    private final RectF dstRect;
    private final Paint paint;

    private Bitmap maskBitmap;
    private Bitmap blurBitmap;
    private Paint blurPaint;
    /**
     * Filled by extractAlpha with the position at which the blurred bitmap must be drawn relative
     * to the mask, because the blur spreads past the mask's edges.
     */
    private final int[] blurOffset = new int[2];
    private boolean cacheValid = false;
    private LayerFx layerFx = LayerFx.NONE;
    private int shadowColor = Color.BLACK;
    private int gradientEndColor = Color.TRANSPARENT;
    private float blurRadius = 0;
    private float angle = 0;
    private float distance = 0;
    private int cachedWidth = 0;
    private int cachedHeight = 0;

    protected LayerFxRenderer() {
        this.srcRect = new Rect();
        this.dstRect = new RectF();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
    }

    /**
     * Draws whichever cached bitmap fits the effect at view scale; a blur effect whose blurred
     * bitmap is missing falls back to the plain mask.
     */
    private void drawShadow(Canvas canvas) {
        canvas.save();
        canvas.scale(SHADOW_SCALE, SHADOW_SCALE);
		if (layerFx.hasDistance()) {
            // The shift is applied after scale(2), so it doubles in view pixels. In the scaled
            // canvas, angle 0 gives dx 0 and dy = distance / 2, and angle 90 gives
            // dx = distance / 2 and dy close to 0.
            float dx = (float) (distance/2 * Math.sin(Math.toRadians(angle)));
            float dy = (float) (distance/2 * Math.cos(Math.toRadians(angle)));
            canvas.translate(dx, dy);
        }
        try {
            if (layerFx.isBlurShadow() && hasBlurBitmap()) {
                canvas.drawBitmap(blurBitmap, blurOffset[0], blurOffset[1], paint);
            } else if (hasMaskBitmap()) {
                canvas.drawBitmap(maskBitmap, 0, 0, paint);
            } else {
                AppLogger.warn(TAG, "Mask is not valid!");
            }
        } catch (Exception e) {
            AppLogger.errorWithException(TAG, "Error drawing fx bitmap", e);
        }
        canvas.restore();
    }

    private void renderMask(final View view) {
        // Half the view size, at least 1x1 so createBitmap never gets a zero dimension, e.g. a
        // 201x100 view gives a 100x50 mask.
        int width = Math.max(1, view.getWidth() / SHADOW_SCALE);
        int height = Math.max(1, view.getHeight() / SHADOW_SCALE);

        // The bitmap is reused and cleared while its size still matches; otherwise a new one
        // replaces it.
        if (!hasMaskBitmap() || maskBitmap.getWidth() != width || maskBitmap.getHeight() != height) {
            maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
        } else {
            maskBitmap.eraseColor(Color.TRANSPARENT);
        }
        Canvas mask = new Canvas(maskBitmap);

        int key = R.id.kw_mask;
        // The tag marks the view while it draws itself into the mask, so the nested drawForView
        // call returns early instead of recursing; the tag is cleared again after drawing.
        view.setTag(key, "");
        mask.save();
        mask.scale(1f / SHADOW_SCALE, 1f / SHADOW_SCALE);
        view.draw(mask);
        mask.restore();
        view.setTag(key, null);

        // If some long shadow has been required, apply the shifts to each pixel rows
        if (layerFx.isLongShadow()) {
            try {
                srcRect.left = 0;
                srcRect.right = width;
                // Each row is copied one pixel further along the shadow, horizontally by this ±1
                // offset and vertically by one row.
                dstRect.left = layerFx.isLongShadowLeft() ? -1 : 1;
                dstRect.right = width + dstRect.left;
                if (layerFx.isLongShadowTop()) {
                    // Rows are walked starting from the side opposite the shadow's direction, so
                    // each copy already carries the rows smeared into it earlier and the streak
                    // stays unbroken to the edge.
                    for (int y = height - 1; y > 0; y--) {
                        srcRect.top = y;
                        srcRect.bottom = y + 1;
                        dstRect.top = y - 1;
                        dstRect.bottom = y;
                        mask.drawBitmap(maskBitmap, srcRect, dstRect, null);
                    }
                } else {
                    // E.g. in a bottom-right shadow, a lone pixel at (10,5) becomes (11,6), then
                    // (12,7), and so on down to the last row.
                    for (int y = 0; y < height - 1; y++) {
                        srcRect.top = y;
                        srcRect.bottom = y + 1;
                        dstRect.top = y + 1;
                        dstRect.bottom = y + 2;
                        mask.drawBitmap(maskBitmap, srcRect, dstRect, null);
                    }
                }
            } catch (Exception e) {
                AppLogger.errorWithException(TAG, "Error drawing long shadow bitmap", e);
            }
        } else if (layerFx.isBlurShadow() && blurRadius > 0) {
            // If we need to blur, create a blurred bitmap from the shadow (which have been already smaller)
            if (blurPaint == null) {
                blurPaint = new Paint();
            }
            // The stored radius is a quarter of the value given to setBlurRadius and acts on the
            // half-size mask.
            blurPaint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
            blurBitmap = maskBitmap.extractAlpha(blurPaint, blurOffset);
        } else {
            // Other effects keep no blurred bitmap, so drawShadow uses the mask instead.
            blurBitmap = null;
        }

        // Applying any shader and set the cache as ready
        applyShader(view);
        cacheValid = true;
        // The measured size is stored so that drawForView can detect a resize and rebuild.
        cachedHeight = view.getMeasuredHeight();
        cachedWidth = view.getMeasuredWidth();
    }

    private void applyShader(final View view) {
        if (hasMaskBitmap()) {
            // Gradient endpoints are in mask coordinates, so padding and size are halved as well.
            int left = view.getPaddingLeft() / SHADOW_SCALE;
            int right = (view.getWidth() - view.getPaddingRight()) / SHADOW_SCALE;
            int top = view.getPaddingTop() / SHADOW_SCALE;
            int bottom = (view.getHeight() - view.getPaddingBottom()) / SHADOW_SCALE;

            // Cleared first so that an effect not listed below draws the mask with neither tint
            // nor gradient.
            paint.setShader(null);
            paint.setMaskFilter(null);
            paint.setColorFilter(null);

            switch (layerFx) {
                case DROP_SHADOW: {
                    // SRC_IN replaces the mask's colour with shadowColor while keeping its
                    // coverage.
                    paint.setColorFilter(new PorterDuffColorFilter(shadowColor, PorterDuff.Mode.SRC_IN));
                    break;
                }
                case LONG_SHADOW_BR: {
                    // Each long-shadow gradient starts at shadowColor in the corner the shadow
                    // leaves from and fades to gradientEndColor toward the corner it points to,
                    // e.g. BR runs from top-left to bottom-right.
                    paint.setShader(new LinearGradient(left, top, right, bottom, shadowColor, gradientEndColor,
                            Shader.TileMode.CLAMP));
                    break;
                }
                case LONG_SHADOW_BL: {
                    paint.setShader(new LinearGradient(right, top, left, bottom, shadowColor, gradientEndColor,
                            Shader.TileMode.CLAMP));
                    break;
                }
                case LONG_SHADOW_TR: {
                    paint.setShader(new LinearGradient(left, bottom, right, top, shadowColor, gradientEndColor,
                            Shader.TileMode.CLAMP));
                    break;
                }
                case LONG_SHADOW_TL: {
                    paint.setShader(new LinearGradient(right, bottom, left, top, shadowColor, gradientEndColor,
                            Shader.TileMode.CLAMP));
                    break;
                }
            }
        }
    }

    private boolean hasBlurBitmap() {
        return blurBitmap != null && !blurBitmap.isRecycled();
    }

    private boolean hasMaskBitmap() {
        return maskBitmap != null && !maskBitmap.isRecycled();
    }

    public void drawAfterView(Canvas superCanvas) {
        // Draws only from an existing mask; building it is left to drawForView.
        if (layerFx != LayerFx.NONE && !layerFx.isShader() && hasMaskBitmap() && layerFx.drawsAfterView()) {
            drawShadow(superCanvas);
        }
    }

    public void drawForView(final View view, Canvas superCanvas) {
        if (layerFx == LayerFx.NONE ||
                layerFx.isShader() ||
                view.getTag(R.id.kw_mask) != null) {
            return;
        }
        // The lock is a static String, so mask building is serialized across every renderer
        // instance.
        synchronized (TAG) {
            if (!hasMaskBitmap() ||
                    !cacheValid ||
                    cachedHeight != view.getMeasuredHeight() ||
                    cachedWidth != view.getMeasuredWidth()) {
                try {
                    renderMask(view);
                } catch (Exception e) {
                    AppLogger.errorWithException(TAG, "Unable to draw long shadow", e);
                }
            }
        }
        if (hasMaskBitmap() && layerFx.drawsBeforeView()) {
            drawShadow(superCanvas);
        }
    }

    public LayerFx getLayerFx() {
        return layerFx;
    }

    public float getBlurRadius() {
        return blurRadius;
    }

    public boolean needsRedraw() {
        return false;
    }

    public void setAngle(float angle) {
        // The angle is clamped to 0..360 degrees before the comparison, so a value that clamps to
        // the current angle changes nothing.
        float angleTemp = NumberUtils.clamp(0, 360, angle);
        if (this.angle != angleTemp) {
            this.angle = angleTemp;
            invalidateCache();
        }
    }

    public void setGradientEndColor(int gradientEndColor) {
        if (this.gradientEndColor != gradientEndColor) {
            this.gradientEndColor = gradientEndColor;
            invalidateCache();
        }
    }

    public void setDistance(float distance) {
        if (this.distance != distance) {
            this.distance = distance;
            invalidateCache();
        }
    }

    public void invalidateCache() {
        cacheValid = false;
    }

    public int getShadowPadding() {
        if (this.layerFx.isBlurShadow()) {
            // Extra room the view needs around a blur shadow, e.g. a stored radius of 5 and a
            // distance of 10 give 20.
            return Math.round(blurRadius * 2 + distance);
        } else {
            return 0;
        }
    }

    public void setBlurRadius(float blurRadius) {
        // Stores a quarter of the argument, e.g. 20 becomes 5; comparing the quartered value means
        // repeating an argument does not invalidate.
        if (this.blurRadius != blurRadius / 4.0F) {
            this.blurRadius = blurRadius / 4.0F;
            invalidateCache();
        }
    }

    public void setShadowColor(int shadowColor) {
        if (this.shadowColor != shadowColor) {
            this.shadowColor = shadowColor;
            invalidateCache();
        }
    }

    public void setLayerFx(LayerFx layerFx) {
        if (this.layerFx != layerFx) {
            this.layerFx = layerFx;
            // Effects that draw nothing here free their bitmaps; switching back later rebuilds
            // them, because recycled bitmaps count as missing.
            if (layerFx == LayerFx.NONE || layerFx.isShader()) {
                release();
            } else {
                invalidateCache();
            }
        }
    }

    public void release() {
        // The bitmaps are recycled but the fields are kept; hasMaskBitmap and hasBlurBitmap treat
        // recycled bitmaps as absent.
        if (hasMaskBitmap()) {
            maskBitmap.recycle();
        }
        if (hasBlurBitmap()) {
            blurBitmap.recycle();
        }
    }
}
