/*
 * Renders a layer shadow for a view from a half-resolution alpha mask of the view itself. drawFx
 * rebuilds the mask when a setting changed or the measured size moved, then draws it after the
 * view for modes that draw afterwards. drawBehind draws an existing mask before the view for modes
 * that draw first. renderMask draws the view into the mask with the kw_mask tag set, so the nested
 * draw skips drawFx; it then smears the mask into a long shadow or blurs it into blurBitmap, and
 * updateShader sets up the paint for the mode. The colour, radius, angle and distance setters only
 * clear maskReady, so the work happens on the next drawFx.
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

import org.lansaza.engine.R;
import org.lansaza.lib.KLog;
import org.lansaza.lib.options.LayerFx;
import org.lansaza.lib.utils.MathHelper;

public class FxLayoutHelper {
    private static final String TAG = KLog.makeLogTag(FxLayoutHelper.class);
    /**
     * Scratch rectangles reused for every row copy in renderMask, so no rectangle is allocated per
     * copy.
     */
    private final Rect srcRect = new Rect();
    private final RectF dstRect = new RectF();
    private final Paint paint = new Paint();
    private Paint blurPaint;
    /**
     * Offset written by extractAlpha: where blurBitmap must be drawn relative to the mask so that
     * the blur lines up.
     */
    private final int[] blurOffset = new int[2];
    private Bitmap maskBitmap;
    private Bitmap blurBitmap;
    /**
     * False after any setting change; drawFx rebuilds the mask before the next shadow draw.
     */
    private boolean maskReady = false;
    private LayerFx fxMode = LayerFx.NONE;
    private int fgColor = Color.BLACK;
    private int bgColor = Color.TRANSPARENT;
    private float blurRadius = 0f;
    private float shadowAngle = 0f;
    private float shadowDistance = 0f;
    /**
     * Measured size of the view at the last mask render; a change forces a new mask in drawFx.
     */
    private int cachedWidth = 0;
    private int cachedHeight = 0;

    protected FxLayoutHelper() {
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
    }

    private boolean isBlurBitmapValid() {
        return blurBitmap != null && !blurBitmap.isRecycled();
    }

    private boolean isMaskBitmapValid() {
        return maskBitmap != null && !maskBitmap.isRecycled();
    }

    public void setFxMode(LayerFx mode) {
        if (fxMode != mode) {
            fxMode = mode;
            if (fxMode != LayerFx.NONE) {
                invalidateMask();
            } else {
                // Switching to NONE frees the bitmaps; drawFx and drawBehind return early in that
                // mode, so the bitmaps aren't needed.
                releaseBitmaps();
            }
        }
    }

    public void setFgColor(int color) {
        if (fgColor != color) {
            fgColor = color;
            invalidateMask();
        }
    }

    public void setBlurRadius(float blurRadius) {
        // The radius is stored at a quarter of the requested value
        if (this.blurRadius != blurRadius / 4f) {
            this.blurRadius = blurRadius / 4f;
            invalidateMask();
        }
    }

    public void invalidateMask() {
        maskReady = false;
    }

    public void releaseBitmaps() {
        if (isMaskBitmapValid()) {
            // The references stay set after recycling; the validity checks treat a recycled bitmap
            // as missing, so renderMask creates a new one.
            maskBitmap.recycle();
        }
        if (isBlurBitmapValid()) {
            blurBitmap.recycle();
        }
    }

    public float getBlurRadius() {
        return blurRadius;
    }

    public int getShadowPadding() {
        // Room needed around the view for a blur shadow: twice the stored radius plus the
        // distance, so radius 5 and distance 10 give 20; other modes need none.
        return fxMode.isBlurShadow() ? Math.round((blurRadius * 2) + shadowDistance) : 0;
    }

    public void setBgColor(int color) {
        if (bgColor != color) {
            bgColor = color;
            invalidateMask();
        }
    }

    public void setShadowDistance(float distance) {
        if (shadowDistance != distance) {
            shadowDistance = distance;
            invalidateMask();
        }
    }

    /**
     * Scaling happens before the offset, so the mask's half-resolution pixels and the offset are
     * both doubled on screen; the offset is given as half the distance. Angle 0 shifts straight
     * down and 90 shifts right.
     */
    private void drawShadow(Canvas canvas) {
        canvas.save();
        canvas.scale(2,2);
        if (fxMode.hasDistance()) {
            canvas.translate((float) ((shadowDistance / 2) * Math.sin(Math.toRadians(shadowAngle))),
                    (float) ((shadowDistance / 2) * Math.cos(Math.toRadians(shadowAngle))));
        }
        if (fxMode.isBlurShadow() && blurRadius > 0 && isBlurBitmapValid()) {
            // The blurred bitmap can extend past the mask, so it is drawn at blurOffset; without a
            // blur the raw mask is drawn.
            canvas.drawBitmap(blurBitmap, blurOffset[0], blurOffset[1], paint);
        } else {
            canvas.drawBitmap(maskBitmap, 0, 0, paint);
        }
        canvas.restore();
    }

    public void setShadowAngle(float angle) {
        angle = MathHelper.clamp(0.0F, 360.0F, angle);
        if (this.shadowAngle != angle) {
            shadowAngle = angle;
            invalidateMask();
        }
    }

    public void drawFx(View view, Canvas canvas) {
        // The kw_mask tag is set while renderMask draws the view into the mask, so this stops that
        // nested draw from rendering its own shadow.
        if (fxMode == LayerFx.NONE || view.getTag(R.id.kw_mask) != null) {
            return;
        }
        // TAG is a static constant, so all helpers share this lock and mask renders run one at a
        // time across instances.
        synchronized(TAG) {
            if (!isMaskBitmapValid() || !maskReady || cachedHeight != view.getMeasuredHeight() || cachedWidth != view.getMeasuredWidth()) {
                // We need to reset mask
                try {
                    renderMask(view);
                } catch (Exception e) {
                    KLog.w(TAG, "Unable to draw long shadow", e);
                }
            }
        }
        if (!isMaskBitmapValid() || !fxMode.drawsAfterView()) {
            return;
        }
        drawShadow(canvas);
    }

    public boolean isSupported() {
        return false;
    }

    private void updateShader(View view) {
        if (!isMaskBitmapValid()) {
            return;
        }
        // Gradient coordinates are halved to match the half-resolution mask they are drawn over,
        // bounded by the view's padding.
        final int startX = view.getPaddingLeft() / 2;
        final int stopX = (view.getWidth() - view.getPaddingRight()) / 2;
        final int startY = view.getPaddingTop() / 2;
        final int stopY = (view.getHeight() - view.getPaddingBottom()) / 2;

        // Clears the previous mode's shader, mask filter and colour filter so that only the
        // current mode's setting applies.
        paint.setShader(null);
        paint.setMaskFilter(null);
        paint.setColorFilter(null);
        switch (fxMode) {
            case LONG_SHADOW_TL:
                // For top-left, the gradient runs from fgColor at the bottom-right of the padded
                // area to bgColor at the top-left; the other corners mirror this.
                paint.setShader(new LinearGradient(stopX, stopY, startX, startY, fgColor, bgColor, Shader.TileMode.CLAMP));
                break;
            case LONG_SHADOW_TR:
                paint.setShader(new LinearGradient(startX, stopY, stopX, startY, fgColor, bgColor, Shader.TileMode.CLAMP));
                break;
            case LONG_SHADOW_BL:
                paint.setShader(new LinearGradient(stopX, startY, startX, stopY, fgColor, bgColor, Shader.TileMode.CLAMP));
                break;
            case LONG_SHADOW_BR:
                paint.setShader(new LinearGradient(startX, startY, stopX, stopY, fgColor, bgColor, Shader.TileMode.CLAMP));
                break;
            case DROP_SHADOW:
                // The mask holds only alpha, so SRC_IN fills its covered pixels with fgColor for a
                // plain drop shadow.
                paint.setColorFilter(new PorterDuffColorFilter(fgColor, PorterDuff.Mode.SRC_IN));
                break;
        }
    }

    public void drawBehind(Canvas canvas) {
        // No mask is rendered here, so before the first drawFx builds one, nothing is drawn behind
        // the view.
        if (fxMode == LayerFx.NONE || !isMaskBitmapValid()) {
            return;
        }
        if (fxMode.drawsBeforeView()) {
            // Draw behind
            drawShadow(canvas);
        }
    }

    public LayerFx getFxMode() {
        return fxMode;
    }

    private void renderMask(View view) {
        // Half the view size, at least 1 so createBitmap never gets zero: a 1-pixel-wide view
        // still gets a 1-pixel mask.
        final int width = Math.max(1, view.getWidth() / 2);
        final int height = Math.max(1, view.getHeight() / 2);
        // Reuses the mask bitmap when its size matches, clearing it instead of allocating a new
        // one.
        if (!isMaskBitmapValid() || maskBitmap.getWidth() != width || maskBitmap.getHeight() != height) {
            maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
        } else {
            maskBitmap.eraseColor(Color.TRANSPARENT);
        }
        Canvas canvas = new Canvas(maskBitmap);
        view.setTag(R.id.kw_mask, "");
        canvas.save();
        // Draws the full-size view at half scale so it fits the half-size mask.
        canvas.scale(0.5f, 0.5f);
        view.draw(canvas);
        canvas.restore();
        view.setTag(R.id.kw_mask, null);

        if (fxMode.isLongShadow()) {
            srcRect.left = 0;
            srcRect.right = width;
            // Each copied row also moves one pixel left or right, so the smear runs diagonally.
            dstRect.left = fxMode.isLongShadowLeft() ? -1F : 1F;
            dstRect.right = dstRect.left + width;
            if (fxMode.isLongShadowTop()) {
                // Walks bottom to top so upward copies accumulate. At row 1 the target row is 0.
                for (int row = height - 1; row > 0; row--) {
                    srcRect.top = row;
                    srcRect.bottom = row + 1;
                    dstRect.top = row - 1;
                    dstRect.bottom = row;
                    canvas.drawBitmap(maskBitmap, srcRect, dstRect, null);
                }
            } else {
                // Walks top to bottom, copying each row one row down; the next iteration copies
                // that updated row again, so the shape smears all the way to the bottom edge, with
                // row 0 reaching row height - 1.
                for (int row = 0; row < height - 1; row++) {
                    srcRect.top = row;
                    srcRect.bottom = row + 1;
                    dstRect.top = row + 1;
                    dstRect.bottom = row + 2;
                    canvas.drawBitmap(maskBitmap, srcRect, dstRect, null);
                }
            }
        } else if (fxMode.isBlurShadow() && blurRadius > 0) {
            if (blurPaint == null) {
                blurPaint = new Paint();
            }
            // A new filter is created on each render, so a changed radius takes effect.
            blurPaint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
            // Replaces blurBitmap with a blurred copy of the mask's alpha and writes its draw
            // offset into blurOffset.
            blurBitmap = maskBitmap.extractAlpha(blurPaint, blurOffset);
        }

        updateShader(view);
        // Marks the mask current and records the measured size it was built for, which drawFx
        // compares against on later frames.
        maskReady = true;
        cachedHeight = view.getMeasuredHeight();
        cachedWidth = view.getMeasuredWidth();
    }

}
