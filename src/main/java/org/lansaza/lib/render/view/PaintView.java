/*
 * Provides an abstract Android view base that keeps one TextPaint for subclasses to draw with. The
 * paint can fill with a solid color, a linear, radial or sweep gradient, a cached bitmap, or a
 * mask bitmap taken from the parent RootLayout. Most setters store a value and raise a dirty flag.
 * getPaint, reached from onMeasure, prepareDraw and needsRedraw, rebuilds the shader and the
 * shadow layer lazily when those flags are set. An outer shadow raises the reported padding, so
 * measuring adds it to the rotated object size. Bitmap cache entries are acquired when taken, and
 * released when replaced, when a non-bitmap gradient is built without a mask, and on detach.
 */
package org.lansaza.lib.render.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Build;
import android.text.TextPaint;

import org.lansaza.lib.KContext;
import org.lansaza.lib.KEnv;
import org.lansaza.lib.KLog;
import org.lansaza.lib.content.cache.BitmapCacheEntry;
import org.lansaza.lib.content.request.BitmapRequest;
import org.lansaza.lib.content.request.ContentRequest;
import org.lansaza.lib.options.AnimationFilter;
import org.lansaza.lib.options.BitmapColorFilter;
import org.lansaza.lib.options.BitmapTileMode;
import org.lansaza.lib.options.Gradient;
import org.lansaza.lib.options.MaskFilter;
import org.lansaza.lib.options.PaintMode;
import org.lansaza.lib.options.PaintStyle;
import org.lansaza.lib.options.Rotate;
import org.lansaza.lib.options.Shadow;
import org.lansaza.lib.utils.MathHelper;

/**
 * Subclasses supply the object size through the four abstract size methods. They may override the
 * rotation, translation, sweep, center and radial hooks that updateShader consults.
 */
public abstract class PaintView extends ModuleView implements AnimatedView  {

    private static final String logTag = KLog.makeLogTag(PaintView.class);

    /**
     * Requested stroke width. getStrokeWidth caps it at the smaller object side and returns 0
     * while the paint style is FILL.
     */
    private float strokeWidth = 0;
    /**
     * Acquired cache entry currently held. It comes from contentRequest in BITMAP gradient mode,
     * or from the root mask request in drawAnimated while a mask filter is set.
     */
    private BitmapCacheEntry cacheEntry;

    /**
     * Bitmap wrapped by the installed bitmap shader. It is cleared when a non-bitmap gradient is
     * built and on detach.
     */
    private Bitmap bitmap;

    private int color = 0xFFFFFFFF;
    private PaintStyle paintStyle = PaintStyle.FILL;

    /**
     * Starts true so that the first getPaint call builds a shader.
     */
    private boolean shaderDirty = true;
    private Gradient gradient = Gradient.NONE;
    private int gradientColor = 0xFF000000;
    /**
     * Gradient width, offset and centers are percentages of the object size or sweep span; 50 is
     * the middle, so gradientXCenter 50 leaves the radial or sweep center at getCenterX.
     */
    private float gradientWidth = 100;
    private float gradientOffset = 50;
    private float gradientXCenter = 50;
    private float gradientYCenter = 50;
    /**
     * Reused matrix that is reset on every rebuild and then set as the installed shader's local
     * matrix.
     */
    private Matrix shaderTransform = new Matrix();

    private boolean shadowDirty = true;
    private Shadow shadow = Shadow.NONE;
    private float shadowDistance = 0;
    private float shadowDirection = 0;
    private float shadowBlur = 0;
    private int shadowColor = 0;
    /**
     * Shader over the root mask bitmap, built in drawAnimated and reinstalled by updateShader
     * whenever a mask filter is set.
     */
    private BitmapShader bitmapShader;

    /**
     * Request that yields the bitmap for the BITMAP gradient; setContentRequest replaces it.
     */
    private BitmapRequest contentRequest;

    private BitmapTileMode tileMode = BitmapTileMode.FIT_CENTER;
    /**
     * Target width in pixels for tile modes other than FIT_CENTER; it is truncated to int when
     * used.
     */
    private float bitmapWidth = 10;

    private BitmapColorFilter bitmapFilter = BitmapColorFilter.NONE;
    /**
     * Percent, divided by 100 before it is passed to the filter.
     */
    private float bitmapFilterAmount = 0;
    private int bitmapFilterColor = 0xFFFFFFFF;
    /**
     * Darkening percent; values above 0 add a DARKEN step to the color matrix.
     */
    private float bitmapDim = 0;

    /**
     * Reported by getMaskBlur only when the mask filter has blur.
     */
    private int bitmapBlur = 0;

    private MaskFilter maskFilter = MaskFilter.NONE;

    private float glassRefraction = 0;
    private float glassSpecular = 0;
    private int glassTint = 0x40FFFFFF;

    /**
     * Passed to setLayerType when applyHardwareLayer switches the view to a software layer.
     */
    private final Paint layerPaint = new Paint();
    /**
     * Null when there is neither dim nor a bitmap filter; otherwise it is rebuilt in place by
     * updateColorFilter.
     */
    private ColorMatrix colorMatrix;
    private RectF maskRect = new RectF();
    private Matrix maskShaderMatrix;
    private Matrix maskMatrix;
    private Rect drawingRect = new Rect();

    /**
     * Extra room on each side for an outer shadow. The padding getters take the larger of these
     * and the view's own padding.
     */
    private float shadowPaddingTop = 0;
    private float shadowPaddingBottom = 0;
    private float shadowPaddingLeft = 0;
    private float shadowPaddingRight = 0;

    private final TextPaint paint = new TextPaint();

    /**
     * Both paints use anti-aliasing, dithering and bitmap filtering, so scaled bitmap shaders are
     * sampled smoothly.
     */
    protected PaintView(KContext ctx, boolean isAnimated) {
        super(ctx, isAnimated);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);

        layerPaint.setDither(true);
        layerPaint.setAntiAlias(true);
        layerPaint.setFilterBitmap(true);
    }

    /**
     * Transform canvas for the given position and rotation
     */
    private void transformCanvas(Canvas canvas) {
        // Moves the origin to the middle of the content area, meaning the measured size minus
        // padding (including shadow padding). Example: a 120x80 view with padding 10 on every side
        // translates by 50,30.
        canvas.translate(
                (getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) / 2f,
                (getMeasuredHeight() - getPaddingTop() - getPaddingBottom()) / 2f
        );

        // Only 2D rotation modes rotate the canvas; flip modes are applied in onMeasure.
        if (getRotationMode().is2DRotation()) {
            canvas.rotate(getPaintRotation());
        }

        // Shifts back by half the object size, so the object's own center lands on the rotated
        // content center.
        canvas.translate(-getObjectWidth()/2f, -getObjectHeight()/2f);
    }

    /**
     * Release bitmap shaders when the referenced bitmap has been
     * recycled by cache
     */
    private void releaseStaleShader() {
        // Acts only when a bitmap shader is installed. A rebuild is tried first, since it may
        // fetch a fresh entry. If there is still no usable bitmap, the shader is dropped so a
        // recycled bitmap is not drawn.
        if (gradient == Gradient.BITMAP && paint.getShader() != null) {
            if (bitmap == null || bitmap.isRecycled()) {
                updateShader();
            }
            if (bitmap == null || bitmap.isRecycled()) {
                if (paint.getShader() != null) {
                    paint.setShader(null);
                }
            }
        }
    }

    /**
     * Invalidates the parent only when the parent is a RootLayout and a mask filter is active;
     * callers invalidate this view themselves.
     */
    private void invalidateRoot() {
        if (getParent() != null && getParent() instanceof RootLayout) {
            if (maskFilter != MaskFilter.NONE) {
                ((RootLayout)getParent()).invalidate();
            }
        }
    }

    /**
     * Builds the matrix by applying the selected filter first and the darkening second. Example:
     * bitmapFilterAmount 50 passes 0.5, and bitmapDim 40 applies DARKEN with 0.4.
     */
    private void updateColorFilter() {
        if (bitmapDim > 0 || bitmapFilter != BitmapColorFilter.NONE) {
            if (colorMatrix == null) {
                colorMatrix = new ColorMatrix();
            } else {
                colorMatrix.reset();
            }

            bitmapFilter.apply(colorMatrix, bitmapFilterAmount / 100f, bitmapFilterColor);

            if (bitmapDim > 0) {
                AnimationFilter.DARKEN.apply(colorMatrix, bitmapDim / 100f);
            }
        } else {
            colorMatrix = null;
        }
        invalidateRoot();

        // The paint filter is set only for an unmasked BITMAP gradient. Under a mask filter,
        // drawAnimated applies colorMatrix itself; for colors and gradients the matrix is kept but
        // unused.
        if (maskFilter != MaskFilter.NONE || gradient != Gradient.BITMAP || colorMatrix == null) {
            paint.setColorFilter(null);
        } else {
            paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        }
    }

    /**
     * Update the {@link Shader} used for gradients
     */
    private void updateShader() {
        // Uses the unrotated size, because rotation is applied to the canvas or through the shader
        // matrices.
        int unscaledWidth = getObjectMeasuredWidth();
        int unscaledHeight = getObjectMeasuredHeight();

        // Example: width 200 with gradientXCenter 75 gives 100 + 200 * 0.25 = 150.
        float centerX = getCenterX() + unscaledWidth * (gradientXCenter * 0.01f - 0.5f);
        float centerY = getCenterY() + unscaledHeight * (gradientYCenter * 0.01f - 0.5f);

        shaderTransform.reset();

        // With a mask filter active, the else branch installs the mask shader instead of building
        // one.
        if(maskFilter == MaskFilter.NONE) {

            // Leaving bitmap mode drops the bitmap and releases the held entry.
            if (gradient != Gradient.BITMAP) {
                bitmap = null;
                if (cacheEntry != null) {
                    cacheEntry.release();
                    cacheEntry = null;
                }
            }

            switch (gradient) {
                case NONE:
                    paint.setShader(null);
                    paint.setColor(color);
                    break;
                case HORIZONTAL:
                    // Example: width 200, gradientWidth 100 and offset 50 give a span of 0..200.
                    // Width 50 narrows it to 50..150, and offset 75 then shifts it by 50 to
                    // 100..200.
                    float dxH = gradientCenterShift(unscaledWidth);

                    LinearGradient lgH = new LinearGradient(
                            dxH + gradientStartOffset(unscaledWidth),
                            0,
                            dxH + gradientEndOffset(unscaledWidth),
                            0,
                            color,
                            gradientColor,
                            Shader.TileMode.CLAMP);
                    paint.setShader(lgH);

                    // Rotation is concatenated before translation; both hooks return null by
                    // default, leaving the matrix identity.
                    if (getRotationMatrix() != null) {
                        shaderTransform.postConcat(getRotationMatrix());
                    }
                    if (getTranslateMatrix() != null) {
                        shaderTransform.postConcat(getTranslateMatrix());
                    }
                    break;
                case VERTICAL:
                    // Same span arithmetic as the horizontal case, applied to the height along the
                    // y axis.
                    float dxV = gradientCenterShift(unscaledHeight);

                    LinearGradient lgV = new LinearGradient(0, dxV + gradientStartOffset(unscaledHeight), 0, dxV + gradientEndOffset(unscaledHeight), color, gradientColor, Shader.TileMode.CLAMP);
                    paint.setShader(lgV);

                    if (getRotationMatrix() != null) {
                        shaderTransform.postConcat(getRotationMatrix());
                    }
                    if (getTranslateMatrix() != null) {
                        shaderTransform.postConcat(getTranslateMatrix());
                    }

                    break;
                case RADIAL:
                    // The radius is at least 1. factor is the share of the radius left after
                    // radialInset, so the default inset of 0 gives factor 1.
                    float radius = Math.max(1, radialRadius(centerX, centerY));
                    float factor = 1.0f / radius * (radius - radialInset(radius));

                    // Stops are fractions of the radius, shifted outward by the inset share.
                    // Example: factor 0.5, offset 50 and width 100 give dxR 0.5 and stops 0.5 and
                    // 1, so the blend fills the outer half.
                    float dxR = gradientCenterShift(factor) + (1 - factor);

                    RadialGradient rg = new RadialGradient(
                            centerX,
                            centerY,
                            radius,
                            new int[]{
                                    color,
                                    gradientColor
                            },
                            new float[]{
                                    gradientStartOffset(factor) + dxR,
                                    gradientEndOffset(factor) + dxR
                            },
                            Shader.TileMode.CLAMP);
                    paint.setShader(rg);
                    break;
                case SWEEP:
                    // 0.0027777778 is 1/360, which turns the sweep angle into a fraction of a full
                    // turn. The default 360 gives 1, and with width 100 and offset 50 the stops
                    // are 0 and 1.
                    float sweepStart = getSweepStart();
                    float shiftedStart = gradientCenterShift(getSweep() * 0.0027777778f) + sweepStart;
                    float startStop = gradientStartOffset(getSweep() * 0.0027777778f) + shiftedStart;
                    float endStop = shiftedStart + gradientEndOffset(getSweep() * 0.0027777778f);
                    float colorStop;
                    float gradientStop;
                    // A width of 1 forces a hard edge. Offset 100 or 0 puts it at the end or the
                    // start; otherwise both stops meet midway, for example at 0.5 when startStop
                    // is 0.495 and endStop is 0.505.
                    if (gradientWidth == 1) {
                        if (gradientOffset == 100) {
                            colorStop = 1;
                            gradientStop = 1;
                        } else if (gradientOffset == 0) {
                            colorStop = 0;
                            gradientStop = 0;
                        } else {
                            colorStop = startStop + (endStop - startStop) / 2;
                            gradientStop = colorStop;
                        }
                    } else {
                        colorStop = startStop;
                        gradientStop = endStop;
                    }
                    // Four entries hold the first color up to colorStop, blend to gradientColor by
                    // gradientStop, then hold it to 1 - sweepStart.
                    SweepGradient sg = new SweepGradient(
                            centerX,
                            centerY,
                            new int[]{
                                    color,
                                    color,
                                    gradientColor,
                                    gradientColor
                            },
                            new float[]{
                                    sweepStart,
                                    colorStop,
                                    gradientStop,
                                    1 - sweepStart
                            }
                    );
                    paint.setShader(sg);

                    if (getRotationMatrix() != null) {
                        shaderTransform.postConcat(getRotationMatrix());
                    }

                    // Turns the sweep's starting angle by 90 degrees about the gradient center;
                    // only the rotation hook is applied here, not the translation.
                    shaderTransform.postRotate(90, centerX, centerY);
                    break;
                case BITMAP:
                    paint.setColor(color);

                    // The fetched result is cast to a cache entry and may be null.
                    BitmapCacheEntry entry =  contentRequest != null ? (BitmapCacheEntry) contentRequest.fetch(getContext()) : null;

                    // Counts change only when the fetched entry differs, so rebuilding with the
                    // same entry keeps a single hold. The new entry is acquired before the old one
                    // is released.
                    if (cacheEntry != entry) {
                        if (entry != null) {
                            entry.acquire();
                        }
                        if (cacheEntry != null) {
                            cacheEntry.release();
                        }
                    }

                    cacheEntry = entry;

                    Bitmap newBitmap = cacheEntry != null ? cacheEntry.getOutput() : null;
                    // A null or recycled output builds no shader; the else branch below decides
                    // whether to keep the old one.
                    if (newBitmap != null && !newBitmap.isRecycled()) {
                        try {
                            bitmap = newBitmap;
                            final int bitmapWidth = bitmap.getWidth();
                            final int bitmapHeight = bitmap.getHeight();
                            BitmapShader shader = new BitmapShader(bitmap, tileMode.getTileMode(), tileMode.getTileMode());
                            paint.setShader(shader);

                            // FIT_CENTER scales to cover the object, then centers the result.
                            // Example: a 200x100 object with a 100x100 bitmap scales by max(2, 1)
                            // = 2 and translates by (0, -50).
                            if (tileMode == BitmapTileMode.FIT_CENTER) {

                                float scale = Math.max(
                                        unscaledWidth * (1f / (float)bitmapWidth),
                                        unscaledHeight * (1f / (float)bitmapHeight)
                                );

                                shaderTransform.postScale(scale, scale);

                                shaderTransform.postTranslate(
                                        (unscaledWidth - bitmapWidth * scale) / 2f,
                                        (unscaledHeight - bitmapHeight * scale) / 2f
                                );

                            } else if ((int)this.bitmapWidth != bitmapWidth) {
                                // Other tile modes scale evenly so the bitmap is bitmapWidth
                                // pixels wide. Example: a 40-pixel bitmap with bitmapWidth 10
                                // scales by 0.25.
                                float scale = ((int)this.bitmapWidth) * (1f / (float)bitmapWidth);
                                shaderTransform.postScale(scale, scale);
                            }

                            if (getRotationMatrix() != null) {
                                shaderTransform.postConcat(getRotationMatrix());
                            }
                            if (getTranslateMatrix() != null) {
                                shaderTransform.postConcat(getTranslateMatrix());
                            }
                            // Refreshed here because the paint's color filter is only set while an
                            // unmasked bitmap shader exists.
                            updateColorFilter();
                        } catch (Exception e) {
                            // The shader set above may stay installed even though setup failed
                            // part way.
                            KLog.warn(logTag, "Unable to load bitmap: " + e.getMessage());
                        }
                    } else if (bitmap == null || bitmap.isRecycled()) {
                        // Reached when no new bitmap is usable. A still-valid earlier bitmap keeps
                        // its shader; otherwise the shader is cleared.
                        bitmap = null;
                        paint.setShader(null);
                    }
                    break;
            }

            // The NONE case installs no shader, so no matrix is applied.
            if (paint.getShader() != null) {
                paint.getShader().setLocalMatrix(shaderTransform);
            }
        } else {
            // May install null until drawAnimated has built the mask shader.
            paint.setShader(bitmapShader);
            paint.setColor(color);
        }


        shaderDirty = false;
    }

    /**
     * Update {@link TextPaint} shadow values, ready for drawing
     *
     */
    private void updateShadow() {
        // With no shadow, the layer is cleared and all paddings return to 0.
        if (shadow == Shadow.NONE) {
            paint.clearShadowLayer();
            shadowPaddingTop =
            shadowPaddingLeft =
            shadowPaddingRight =
            shadowPaddingBottom = 0;
        } else if (shadow == Shadow.OUTER) {
            float contentRotation = getPaintRotation();
            // The direction is measured counter-clockwise on screen. Direction 0 offsets the
            // shadow to the right, and 90 gives rangle 270, so shy is -distance and the shadow
            // moves up.
            double rangle =  Math.toRadians(360 - shadowDirection);
            // Blur enlarges the padding. Example: blur 100 gives a scale of 2.5.
            float sizeScale = 1f + shadowBlur * 0.015f;
            float shx = (float) (shadowDistance * Math.cos(rangle));
            float shy = (float) (shadowDistance * Math.sin(rangle));
            // The radius is a quarter of the blur, bounded by 1 and 25 through MathHelper.clamp;
            // blur 40 gives 10 before clamping.
            float blurRadius = MathHelper.clamp(1, 25, 0.25f * shadowBlur);

            paint.setShadowLayer(
                    blurRadius,
                    shx,
                    shy,
                    shadowColor
            );

            // Adds the paint rotation, so the padding follows where the shadow lands once the
            // canvas has been rotated.
            double tangleTop = Math.toRadians(360 - shadowDirection + contentRotation);

            // Calculate shadow paddings
            shadowPaddingTop = (int) Math.max(0, -(shadowDistance * Math.sin(tangleTop)) * sizeScale);
            // Each side takes only the positive part of the offset on its axis, scaled and
            // truncated. Example: distance 10, direction 0, rotation 0 and blur 0 give a right
            // padding of 10 and 0 elsewhere.
            shadowPaddingBottom = (int) Math.max(0, shadowDistance * Math.sin(tangleTop) * sizeScale);
            shadowPaddingLeft = (int) Math.max(0, -(shadowDistance * Math.cos(tangleTop)) * sizeScale);
            shadowPaddingRight = (int) Math.max(0, shadowDistance * Math.cos(tangleTop) * sizeScale);
        }
        shadowDirty = false;
    }

    /**
     * Hook for a matrix concatenated into linear, sweep and bitmap shaders; null skips it.
     */
    protected Matrix getRotationMatrix() {
        return null;
    }

    /**
     * Hook for a translation concatenated after rotation for linear and bitmap shaders; null skips
     * it.
     */
    protected Matrix getTranslateMatrix() {
        return null;
    }

    /**
     * Sweep span in degrees, scaled by 1/360 in the sweep case.
     */
    protected float getSweep() {
        return 360;
    }

    /**
     * Fraction used as the first sweep stop; the last stop is 1 minus this value.
     */
    protected float getSweepStart() {
        return 0;
    }

    /**
     * Mark shader as dirty, next preDraw will create a new shader
     */
    private void markShaderDirty() {
        shaderDirty = true;
    }
    /**
     * Request a new shadow layer to be updated at next {@link #prepareDraw(Canvas)} call
     */
    private void markShadowDirty() {
        shadowDirty = true;
    }

    @Override
    public boolean isAnimating() {
        // Always true.
        return true;
    }

    /**
     * Does work only while a mask filter is set. Each call releases the held entry, fetches the
     * root mask entry and takes its bitmap from the acquire call.
     */
    @Override
    public void drawAnimated(Canvas canvas, RootLayout rootLayout, Transformation t) {
        boolean invalidate = false;
        if(maskFilter != MaskFilter.NONE) {
            TextPaint paint = getPaint();
            // Holds the root content size; its x drives the mask scaling below.
            Point contentOffset = rootLayout.getContentSize();

            ContentRequest rootMask = rootLayout.getMaskContentRequest();
            if (cacheEntry != null) {
                cacheEntry.release();
            }
            cacheEntry = rootMask != null ? (BitmapCacheEntry) rootMask.fetch(getContext()) : null;
            Bitmap newBitmap = cacheEntry != null ? (Bitmap) cacheEntry.acquire() : null;
            // The shader is rebuilt only when a different usable bitmap arrives.
            if (newBitmap != null && !newBitmap.isRecycled() && bitmap != newBitmap) {
                bitmap = newBitmap;
                bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                paint.setShader(bitmapShader);
            }

            if (bitmapShader != null && bitmap != null && !bitmap.isRecycled()) {
                if (maskShaderMatrix == null) {
                    maskShaderMatrix = new Matrix();
                }
                if (maskMatrix == null) {
                    maskMatrix = new Matrix();
                }

                maskMatrix.reset();

                // Scales the mask bitmap up to the root content width, evenly on both axes.
                // Example: a 540-wide bitmap over 1080 of content gives widthScale 0.5 and a scale
                // of 2.
                if (contentOffset != null) {
                    float widthScale = bitmap.getWidth() / (float) contentOffset.x;
                    maskMatrix.preScale(1 / widthScale, 1 / widthScale);
                }

                // Then follows the root's own transformation.
                maskMatrix.postConcat(rootLayout.getRootTransformation().getMatrix());

                // Finds this view's rectangle in root coordinates, then maps it through the root's
                // view mapping.
                getDrawingRect(drawingRect);
                rootLayout.offsetDescendantRectToMyCoords(this, drawingRect);

                maskRect.set(drawingRect);
                rootLayout.mapRectForView(this, maskRect);

                // Final order: mask matrix, then shifting so the mapped rect's corner is the
                // origin, then scaling the mapped size back to the view size. Example: a mapped
                // width of 200 for a 100-wide view scales x by 0.5.
                maskShaderMatrix.reset();
                maskShaderMatrix.postTranslate(-maskRect.left, -maskRect.top);
                float widthFactor = getWidth() / (float) maskRect.width();
                float heightFactor = getHeight() / (float) maskRect.height();
                maskShaderMatrix.postScale(widthFactor, heightFactor);
                maskShaderMatrix.preConcat(maskMatrix);

                bitmapShader.setLocalMatrix(maskShaderMatrix);

                // The color matrix is applied here because updateColorFilter clears the paint
                // filter while a mask is set.
                if (colorMatrix != null) {
                    paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
                }
                // Requests another frame whenever the mask shader was updated.
                invalidate = true;
            } else {
                // Without a usable mask bitmap the paint draws with no shader.
                paint.setShader(null);
            }

        }
        if (invalidate) {
            invalidate();
        }
    }

    /**
     * Invoked by prepareDraw, switches to a software layer when one is needed
     * @param canvas the canvas
     */
    final protected void applyHardwareLayer(Canvas canvas) {
        // Switches to a software layer at most once per condition; nothing here switches back to
        // hardware.
        if (needsRedraw() && canvas.isHardwareAccelerated() && getLayerType() != LAYER_TYPE_SOFTWARE) {
            setLayerType(LAYER_TYPE_SOFTWARE, layerPaint);
        }
    }

    @Override
    public boolean needsRedraw() {
        // Also refreshes the paint, because getPaint rebuilds dirty state first.
        return needsLayer(getPaint());
    }

    /**
     * Forces a shader rebuild on the next getPaint without touching shadow or layout.
     */
    public void refreshPaint() {
        markShaderDirty();
        invalidate();
    }

    /**
     * Middle of the unrotated object; it is the base for radial and sweep centers.
     */
    protected float getCenterX() {
        return getObjectMeasuredWidth() / 2f;
    }

    protected float getCenterY() {
        return getObjectMeasuredHeight() / 2f;
    }

    // region Public getters

    public int getColor() {
        return color;
    }

    public ColorMatrix getColorMatrix() {
        return colorMatrix;
    }

    public Gradient getGradient() {
        return gradient;
    }

    public int getMaskBlur() {
        // Reports 0 when the mask filter has no blur, whatever bitmapBlur holds.
        return maskFilter.hasBlur() ? bitmapBlur : 0;
    }

    public MaskFilter getMaskFilter() {
        return maskFilter;
    }

    public float getGlassRefraction() {
        return glassRefraction;
    }

    public float getGlassSpecular() {
        return glassSpecular;
    }

    public int getGlassTint() {
        return glassTint;
    }

    @Override
    public int getPaddingBottom() {
        // Takes the larger value, not the sum. Example: padding 4 and shadow padding 10 report 10.
        return (int) Math.max(super.getPaddingBottom(), shadowPaddingBottom);
    }

    @Override
    public int getPaddingLeft() {
        return (int) Math.max(super.getPaddingLeft(), shadowPaddingLeft);
    }

    @Override
    public int getPaddingRight() {
        return (int) Math.max(super.getPaddingRight(), shadowPaddingRight);
    }

    @Override
    public int getPaddingTop() {
        return (int) Math.max(super.getPaddingTop(), shadowPaddingTop);
    }

    protected TextPaint getPaint() {
        // Builds lazily, then drops a shader whose bitmap was recycled, so callers always receive
        // an updated paint.
        if (shaderDirty) {
            updateShader();
        }
        if (shadowDirty) {
            updateShadow();
        }
        releaseStaleShader();
        return paint;
    }

    public float getPaintRotation() {
        // Reports 0 while rotation is active, so canvas rotation and rotated measuring are
        // skipped.
        return isRotationActive() ? 0 : getRotationMode().getRotation(getKContext(), getRotationOffset());
    }

    public PaintStyle getPaintStyle() {
        return paintStyle;
    }

    /**
     * Height of the bounding box of the rotated object. Example: 100x50 at 90 degrees gives 100;
     * at 45 degrees it gives about 0.707 * 150 = 106.
     */
    protected int getRotatedHeight() {
        int objectHeight = getObjectMeasuredHeight();
        if (!isRotationActive() && getRotationMode().is2DRotation()) {
            int objectWidth = getObjectMeasuredWidth();
            return (int) ((objectHeight * Math.abs(Math.cos(Math.toRadians(getPaintRotation())))) +
                    (objectWidth * Math.abs(Math.sin(Math.toRadians(getPaintRotation())))));
        }
        return objectHeight;
    }

    /**
     * Width counterpart of getRotatedHeight, with the same formula and the sides swapped.
     */
    protected int getRotatedWidth() {
        int objectWidth = getObjectMeasuredWidth();
        if (!isRotationActive() && getRotationMode().is2DRotation()) {
            int objectHeight = getObjectMeasuredHeight();
            return (int) ((objectWidth * Math.abs(Math.cos(Math.toRadians(getPaintRotation())))) +
                    (objectHeight * Math.abs(Math.sin(Math.toRadians(getPaintRotation())))));
        }
        return objectWidth;
    }

    public float getShadowBlur() {
        return shadowBlur;
    }

    public float getShadowDirection() {
        return shadowDirection;
    }

    public float getShadowDistance() {
        return shadowDistance;
    }

    protected float getStrokeWidth() {
        // Example: a 30x20 object with stroke 50 under STROKE gives 20.
        if (paint.getStyle() == Paint.Style.FILL) {
            return 0;
        } else {
            return Math.min( Math.min( getObjectWidth(), getObjectHeight() ), strokeWidth );
        }
    }

    abstract public float getObjectHeight();

    abstract public float getObjectWidth();

    /**
     * Get the measured height of the object, without considering paint rotation
     * @return int in pixels
     */
    protected abstract int getObjectMeasuredHeight();

    /**
     * Get the measured width of the object, without considering paint rotation
     * @return int in pixels
     */
    protected abstract int getObjectMeasuredWidth();

    // endregion

    // region Listeners
    protected void onPaintChanged() {
        // Both caches become dirty. The stroke width is pushed immediately because it depends on
        // the current style and object size.
        markShadowDirty();
        markShaderDirty();
        paint.setStrokeWidth(getStrokeWidth());
        requestLayout();
        invalidate();
    }
    // endregion

    // region Overridden methods
    protected boolean isAndroidPOrLater() {
        // Feeds needsLayer, which requests a software layer for outer shadows below this API
        // level.
        return KEnv.isApiAtLeast(Build.VERSION_CODES.P);
    }

    /**
     * Hook run before measuring, for subclasses to update their object size.
     */
    protected void prepareMeasure() {
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Subclass preparation runs first, and getPaint runs before the padding getters so that
        // the shadow paddings are current. Example: rotated size 100x50 with padding 10 on every
        // side measures 120x70.
        prepareMeasure();

        getPaint();

        setMeasuredDimension(
                getRotatedWidth() + getPaddingLeft() + getPaddingRight(),
                getRotatedHeight() + getPaddingTop() + getPaddingBottom()
        );

        // Flip modes are applied here with a null canvas instead of rotating in transformCanvas.
        if (getRotationMode().isFlip()) {
            getRotationMode().apply(null, this, getKContext(), getRotationOffset());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The held entry is released here; the next shader build acquires it again.
        if (cacheEntry != null) {
            cacheEntry.release();
            cacheEntry = null;
        }
        bitmap = null;
        markShaderDirty();
    }
    // endregion

    // region Setter methods
    public void setBitmapBlur(float blur) {
        if (this.bitmapBlur != blur) {
            // Stored truncated to int; only masked drawing reads it, through getMaskBlur.
            this.bitmapBlur = (int)blur;
            markShaderDirty();
            invalidateRoot();
            invalidate();
        }
    }

    public void setBitmapDim(float dim) {
        if (this.bitmapDim != dim) {
            this.bitmapDim = dim;
            // The color filter is rebuilt right away and the shader is marked dirty, so the next
            // rebuild reapplies it.
            updateColorFilter();
            markShaderDirty();
            invalidate();
        }
    }

    public void setBitmapFilter(BitmapColorFilter filter) {
        // The filter is rebuilt at once; the shader is left as is.
        if (this.bitmapFilter != filter) {
            this.bitmapFilter = filter;
            updateColorFilter();
            invalidate();
        }
    }

    public void setBitmapFilterAmount(float amount) {
        if (this.bitmapFilterAmount != amount) {
            this.bitmapFilterAmount = amount;
            updateColorFilter();
            invalidate();
        }
    }

    public void setBitmapFilterColor(int backgroundColor) {
        if (this.bitmapFilterColor != backgroundColor) {
            this.bitmapFilterColor = backgroundColor;
            updateColorFilter();
            invalidate();
        }
    }

    public void setBitmapTileMode(BitmapTileMode bitmapTileMode) {
        // Tile mode and target width always dirty the shader, with no equality check.
        this.tileMode = bitmapTileMode;
        markShaderDirty();
        invalidate();
    }

    public void setBitmapWidth(float width) {
        this.bitmapWidth = width;
        markShaderDirty();
        invalidate();
    }

    public void setColor(int color) {
        if (this.color != color) {
            this.color = color;
            markShaderDirty();
            invalidate();
        }
    }

    public void setContentRequest(BitmapRequest request) {
        // Returns early only when both requests exist, share a key, and the new one is not
        // due a reload. A null request or a new key marks the shader dirty.
        if ((request != null || contentRequest == null)
                && contentRequest != null
                && contentRequest.getCacheKey().equals(request.getCacheKey())
                && !request.needsReload(getContext())) {
            return;
        }

        this.contentRequest = request;
        markShaderDirty();
        invalidate();
    }

    public void setGradient(Gradient gradient) {
        // Always marks dirty; entering or leaving BITMAP mode acquires or releases the cache entry
        // on the next rebuild.
        this.gradient = gradient;
        markShaderDirty();
        invalidate();
    }

    public void setGradientColor(int endColor) {
        if (this.gradientColor != endColor) {
            this.gradientColor = endColor;
            markShaderDirty();
            invalidate();
        }
    }

    public void setGradientOffset(float gradientOffset) {
        if (this.gradientOffset != gradientOffset) {
            this.gradientOffset = gradientOffset;
            markShaderDirty();
            invalidate();
        }
    }

    public void setGradientWidth(float gradientWidth) {
        if (this.gradientWidth != gradientWidth) {
            this.gradientWidth = gradientWidth;
            markShaderDirty();
            invalidate();
        }
    }

    public void setGradientXCenter(float gradientXCenter) {
        if (this.gradientXCenter != gradientXCenter) {
            this.gradientXCenter = gradientXCenter;
            markShaderDirty();
            invalidate();
        }
    }

    public void setGradientYCenter(float gradientYCenter) {
        if (this.gradientYCenter != gradientYCenter) {
            this.gradientYCenter = gradientYCenter;
            markShaderDirty();
            invalidate();
        }
    }

    public void setMaskFilter(MaskFilter maskFilter) {
        if (this.maskFilter != maskFilter) {
            // The color filter is updated first so the paint filter matches the new mask mode
            // before the shader rebuild.
            this.maskFilter = maskFilter;
            updateColorFilter();
            markShaderDirty();
            invalidateRoot();
            invalidate();
        }

    }

    public void setGlassRefraction(float glassRefraction) {
        // Glass values are only stored and exposed through getters here.
        if (this.glassRefraction != glassRefraction) {
            this.glassRefraction = glassRefraction;
            invalidate();
        }
    }

    public void setGlassSpecular(float glassSpecular) {
        if (this.glassSpecular != glassSpecular) {
            this.glassSpecular = glassSpecular;
            invalidate();
        }
    }

    public void setGlassTint(int glassTint) {
        if (this.glassTint != glassTint) {
            this.glassTint = glassTint;
            invalidate();
        }
    }

    public void setPaintMode(PaintMode paintMode) {
        // Applied straight to the paint; no dirty flag is set.
        paintMode.apply(paint);
        invalidate();
    }

    public void setPaintStyle(PaintStyle paintStyle) {
        if (this.paintStyle != paintStyle) {
            this.paintStyle = paintStyle;
            // Any style other than STROKE maps to FILL on the paint.
            if (paintStyle == PaintStyle.STROKE) {
                paint.setStyle(Paint.Style.STROKE);
            } else {
                paint.setStyle(Paint.Style.FILL);
            }
            onPaintChanged();
            requestLayout();
            invalidate();
        }
    }

    @Override
    public void setRotateMode(Rotate rotateMode) {
        // Rotation changes the measured size, the shadow paddings and the stroke cap, so
        // everything is marked dirty.
        super.setRotateMode(rotateMode);
        onPaintChanged();
    }

    @Override
    public void setRotateOffset(float rotateOffset) {
        super.setRotateOffset(rotateOffset);
        onPaintChanged();
    }

    @Override
    public void setRotateRadius(float rotateRadius) {
        super.setRotateRadius(rotateRadius);
        onPaintChanged();
    }

    public void setShadow(Shadow shadow) {
        // Shadow kind, blur, direction and distance change the paddings, so they request layout;
        // setShadowColor only invalidates.
        this.shadow = shadow;
        markShadowDirty();
        requestLayout();
        invalidate();
    }

    public void setShadowBlur(float shadowBlur) {
        this.shadowBlur = shadowBlur;
        markShadowDirty();
        requestLayout();
        invalidate();
    }

    public void setShadowColor(int shadowColor) {
        if (this.shadowColor != shadowColor) {
            this.shadowColor = shadowColor;
            markShadowDirty();
            invalidate();
        }
    }

    public void setShadowDirection(float shadowDirection) {
        this.shadowDirection = shadowDirection;
        markShadowDirty();
        requestLayout();
        invalidate();
    }

    public void setShadowDistance(float shadowDistance) {
        this.shadowDistance = shadowDistance;
        markShadowDirty();
        requestLayout();
        invalidate();
    }

    public void setStrokeWidth(float strokeWidth) {
        if (this.strokeWidth != strokeWidth) {
            // onPaintChanged re-caps the stroke against the object size.
            this.strokeWidth = strokeWidth;
            onPaintChanged();
            requestLayout();
            invalidate();
        }
    }
    // endregion

    // region Sub methods
    private float gradientStartOffset(float w) {
        // w is the span length. A gradientWidth of 100 starts at 0; smaller widths start later by
        // half the missing percentage.
        return Math.max(0, 100-gradientWidth) * 0.01f * (w*0.5f);
    }
    private float gradientEndOffset(float w) {
        // Ends at half the span plus the width share of the other half, so width 100 reaches w.
        return Math.min(100, gradientWidth) * 0.01f * (w*0.5f) + (w*0.5f);
    }
    private float gradientCenterShift(float w) {
        // Returns 0 at offset 50; each percent away shifts by a hundredth of w.
        return w * (gradientOffset * 0.01f - 0.5f);
    }
    // endregion Sub methods

    // region Canvas methods
    protected void prepareDraw(Canvas canvas) {
        // Order matters: layer choice, padding shift, optional rotation, then the paint refresh.
        applyHardwareLayer(canvas);

        canvas.translate(getPaddingLeft(), getPaddingTop());

        if (!isRotationActive() && !shouldSkipRotation()) {
            transformCanvas(canvas);
        }

        getPaint();
        // While a bitmap shader is in use, the content request is fetched again on each draw; the
        // result is not kept.
        if (gradient == Gradient.BITMAP && paint.getShader() != null && bitmap != null) {
            if (contentRequest != null) {
                contentRequest.fetch(getContext());
            }
        }
    }

    protected boolean shouldSkipRotation() {
        // Hook that lets subclasses keep the canvas unrotated during prepareDraw.
        return false;
    }

    /**
     * Tells whether a software layer is needed to draw with the given paint.
     * @param paint the current paint
     * @return boolean true if layer is needed
     */
    protected boolean needsLayer(Paint paint) {
        // A software layer is needed for bitmap gradients in every case, and for outer shadows
        // only below API P.
        return (shadow == Shadow.OUTER && !isAndroidPOrLater()) ||
                gradient == Gradient.BITMAP;
    }
    // endregion Canvas methods

    protected float radialRadius(float centerX, float centerY) {
        // Passes the gradient center and the unrotated object size to
        // MathHelper.maxCornerDistance.
        return (float) MathHelper.maxCornerDistance(centerX, centerY, getObjectMeasuredWidth(), getObjectMeasuredHeight());
    }

    protected float radialInset(float radius) {
        // Default of 0 keeps the radial factor at 1; subclasses can return an inset in pixels.
        return 0;
    }
}
