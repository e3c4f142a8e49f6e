/*
 * Frame layout for one layer that draws its children through an optional color filter, a rotation
 * mode, layer effects and, on API 33 and later, a runtime-shader overlay; it can also repeat its
 * own rendering as a tile. Setters store state and then invalidate or request layout, and
 * dispatchDraw and draw apply that state on the next frame. For tiling, drawTiled renders the
 * whole view into a reused offscreen bitmap through getTile and paints it, repeated, onto the
 * caller's canvas. Padding getters grow to fit the effect renderer's shadow, and onMeasure
 * enlarges or crops the measured size for rotation and crop percentages.
 */
package org.lansaza.lib.render.view;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import app.shader2.ShaderOverlayController;

import org.lansaza.lib.AppLogger;
import org.lansaza.lib.KContext;
import org.lansaza.lib.options.BitmapColorFilter;
import org.lansaza.lib.options.LayerFx;
import org.lansaza.lib.options.LayerTileMode;
import org.lansaza.lib.options.Rotate;
import org.lansaza.lib.options.ShaderDef;
import org.lansaza.lib.utils.NumberUtils;

@SuppressLint("ViewConstructor")
public class TileLayerView extends GravityFrameLayout
        implements FxTarget, CustomDrawView, LayerFxView, TileTarget {

    private static final String TAG = AppLogger.tagFor(TileLayerView.class);
    private static final Paint sharedPaint = new Paint();
    private final KContext kContext;
    /**
     * Reset at the start of every onDraw and consulted for each child in drawChild.
     */
    private final ClipPathHelper clipHelper = new ClipPathHelper();
    private final ViewRotationHelper rotationHelper;
    /**
     * Created lazily by the first effect setter that needs it, so every read is null-checked.
     */
    private LayerFxRenderer fxState;
    /**
     * When true, dispatchDraw draws into an offscreen layer even with no color filter, unless the
     * drawing cache is enabled.
     */
    private boolean ownDrawingCanvas = false;
    private final Rect clipRect = new Rect();
    private float xCropPercent = 100;
    private float yCropPercent = 100;
    private ShaderOverlayController fxShader = null;
    private LayerTileMode tileMode = LayerTileMode.NORMAL;
    /**
     * The tile bitmap, canvas and drawable are reused across frames while the view size is
     * unchanged; a size change or recycling replaces the bitmap.
     */
    private Bitmap tileBitmap;
    private Canvas tileCanvas = new Canvas();
    private BitmapDrawable tileDrawable;

    private Float filterOpacity = 100.0f;
    private BitmapColorFilter colorFilter = BitmapColorFilter.NONE;
    private int colorFilterColor = Color.WHITE;
    private Float colorFilterAmount = 0f;
    /**
     * Both stay null while opacity is 100 and no filter is set, which lets dispatchDraw skip the
     * extra layer.
     */
    private Paint filterPaint = null;
    private ColorMatrix colorMatrix = null;

    public TileLayerView(KContext kContext, boolean fullSize) {
        super(kContext.getContext());
        this.kContext = kContext;
        rotationHelper = new ViewRotationHelper(kContext, this, fullSize);

        sharedPaint.setAntiAlias(true);
        sharedPaint.setDither(true);
        sharedPaint.setFilterBitmap(true);

        // Children are not clipped to this view's bounds or padding, so shadows and rotated
        // content may draw outside them.
        setClipChildren(false);
        setClipToPadding(false);
        // Needed so onDraw runs and resets the clip helper; setTileMode later switches this to
        // true only for NORMAL mode.
        setWillNotDraw(false);
    }

    /**
     * Renders this view into an offscreen bitmap sized to the view and returns it wrapped in a
     * drawable that repeats in the current tile mode's directions. The size is kept at least 1x1
     * so that bitmap creation never receives a zero dimension. Returns null if the bitmap cannot
     * be allocated.
     */
    private BitmapDrawable getTile() {
        int width = Math.max(1, getWidth());
        int height = Math.max(1, getHeight());

        // A drawable cleared by resetFxState counts as not cached, so it is rebuilt here even when
        // the bitmap is still usable.
        boolean loadedFromMemory = tileDrawable != null;
        if (tileBitmap == null
                || tileBitmap.isRecycled()
                || tileBitmap.getWidth() != width
                || tileBitmap.getHeight() != height) {

            loadedFromMemory = false;
            try {
                tileBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            } catch (Exception | OutOfMemoryError e) {
                AppLogger.warn(TAG, "Unable to create tile, out of memory");
                return null;
            }
        }

        if (!loadedFromMemory) {
            tileDrawable = new BitmapDrawable(null, tileBitmap);
        }

        tileDrawable.setTileModeX(tileMode.getTileModeX());
        tileDrawable.setTileModeY(tileMode.getTileModeY());

        // The bitmap is cleared before each render so the previous frame does not show through
        // transparent areas.
        tileBitmap.eraseColor(Color.TRANSPARENT);
        tileCanvas.setBitmap(tileBitmap);
        tileCanvas.save();
        // Calls this view's own draw, so the shader path and dispatchDraw filters also apply to
        // the tile image.
        draw(tileCanvas);
        tileCanvas.restore();
        return tileDrawable;
    }

    /**
     * Rebuilds the paint used by dispatchDraw from the filter type, amount, color and opacity, all
     * of which are given as percentages. For example, an amount of 40 is passed to the filter as
     * 0.4, and an opacity of 50 halves alpha.
     */
    private synchronized void updateColorFilter() {
        if (filterOpacity == 100f && colorFilter == BitmapColorFilter.NONE) {
            filterPaint = null;
            colorMatrix = null;
        } else {
            if (filterPaint == null) {
                filterPaint = new Paint();
            }
            if (colorMatrix == null) {
                colorMatrix = new ColorMatrix();
            } else {
                colorMatrix.reset();
            }
            colorFilter.apply(colorMatrix, colorFilterAmount / 100f, colorFilterColor);
            // Index 18 scales the alpha channel
            colorMatrix.getArray()[18] = filterOpacity / 100f;
            filterPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        }
        invalidate();
    }

    /**
     * Flip modes are applied to the view itself with no canvas, and onMeasure calls this after
     * every measure pass.
     */
    private void applyRotationFlip() {
        if (getRotationMode().isFlip()) {
            getRotationMode().apply(null, this, kContext, getRotationOffset());
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    private ShaderOverlayController ensureFxShader() {
        if (fxShader == null) {
            fxShader = new ShaderOverlayController();
        }
        return fxShader;
    }

    /**
     * Drops cached effect output; in tiled mode it also discards the tile drawable so the next
     * getTile wraps the bitmap anew.
     */
    @Override
    public void resetFxState() {
        if (fxState != null) {
            fxState.invalidateCache();
        }
        if ( tileMode != LayerTileMode.NORMAL ) {
            tileDrawable = null;
            invalidate();
        }
    }

    @Override
    public boolean supportsTiling() {
        return true;
    }

    /**
     * Paints the tile repeated around this view's position in the parent's coordinates, shifted so
     * the pattern stays aligned with the transform's offset. For example, with realX 30, realW
     * 100, offset 0, scale 1 and width 300: modX = 30 % 200 = 30, (int)(300/200) = 1, and baseX =
     * -(200 - 30) = -170. The clip bounds extend to three background widths or heights beyond the
     * origin on the repeated axes so the tiles cover the visible area.
     */
    @Override
    public void drawTiled(@NonNull Canvas canvas, @NonNull BackgroundEffectView bgView, @NonNull ViewTransform transform) {
        if (isTileDisabled()) {
            return;
        }

        getDrawingRect(clipRect);

        // Converts the drawing rect from this view's coordinates to the parent's, which gives the
        // layer's real position on screen.
        if (getParent() != null) {
            ((ViewGroup) getParent()).offsetDescendantRectToMyCoords(this, clipRect);
        }

        final int realW = clipRect.width();
        final int realH = clipRect.height();
        final int realX = clipRect.left;
        final int realY = clipRect.top;

        final float scaleX = transform.getScaleX();
        final float scaleY = transform.getScaleY();
        final float offsetX = transform.getOffsetX();
        final float offsetY = transform.getOffsetY();

        float screenW = getWidth() / scaleX;
        float modX = (realX + offsetX) % (realW * 2);
        float baseX = -1 * ((int) (screenW / (realW * 2)) * realW * 2 - modX) - offsetX;

        float screenH = getHeight() / scaleY;
        float modY = (realY + offsetY) % (realH * 2);
        float baseY = -1 * ((int) (screenH / (realH * 2)) * realH * 2 - modY) - offsetY;

        int extraW = (int) (bgView.getWidth() / scaleX) * 3;
        int extraH = (int) (bgView.getHeight() / scaleY) * 3;

        // Horizontal and vertical modes repeat along one axis and keep the other axis at the
        // view's own position and size; the last branch repeats in both directions.
        if (tileMode.isHorizontal()) {
            canvas.translate(baseX, clipRect.top);
            clipRect.set(-extraW, 0, extraW, clipRect.height());
        } else if (tileMode.isVertical()) {
            canvas.translate(clipRect.left, baseY);
            clipRect.set(0, -extraH, clipRect.width(), extraH);
        } else if (tileMode.isLeft()) {
            canvas.translate(baseX, baseY);
            clipRect.set(-extraW, -extraH, clipRect.right - (int) baseX, extraH);
        } else if (tileMode.isRight()) {
            canvas.translate(clipRect.left, baseY);
            clipRect.set(0, 0, extraW, extraH);
        } else {
            canvas.translate(baseX, baseY);
            clipRect.set(-extraW, -extraH, extraW, extraH);
        }

        // Building the tile and setting its bounds happen together under the clipRect lock.
        synchronized (clipRect) {
            BitmapDrawable tile = getTile();
            if (tile != null) {
                tile.setBounds(clipRect);
                // The transform's color matrix is applied per call and cleared otherwise, so a
                // filter from an earlier call does not carry over.
                if (transform.hasColorFilter()) {
                    tile.setColorFilter(new ColorMatrixColorFilter(transform.getColorMatrix()));
                } else {
                    tile.setColorFilter(null);
                }
                tile.draw(canvas);
            }
        }
    }

    @Override
    public boolean isRotationAnimated() {
        return getRotationHelper().getRotate().isAnimated();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clipHelper.reset();
    }

    @Override
    public void dispatchDraw(@NonNull Canvas canvas) {
        // A separate layer is used when a filter paint exists, so the whole subtree is composited
        // through its color matrix when the canvas is restored.
        if ((ownDrawingCanvas && !isDrawingCacheEnabled()) || filterPaint != null) {
            canvas.saveLayer(null, filterPaint, Canvas.ALL_SAVE_FLAG);
        } else {
            canvas.save();
        }
        // When the helper does not have rotation enabled, the rotation mode transforms the canvas
        // here instead.
        if (!rotationHelper.isRotationEnabled()) {
            getRotationMode().apply(canvas, this, kContext, getRotationOffset());
        }
        // Effect drawing wraps the children: drawForView runs before them and drawAfterView after
        // them, all inside the same save so restore undoes it.
        if (fxState != null) {
            fxState.drawForView(this, canvas);
        }
        super.dispatchDraw(canvas);
        if (fxState != null) {
            fxState.drawAfterView(canvas);
        }
        canvas.restore();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The shader overlay is used only when a shader definition and compiled shader exist,
            // the canvas is hardware accelerated, and the view is not attached to a window. This
            // applies, for example, when getTile draws into its offscreen canvas.
            if (fxShader != null &&
                    fxShader.getShaderDef() != ShaderDef.NONE &&
                    fxShader.getActiveShader() != null &&
                    canvas.isHardwareAccelerated() &&
                    !isAttachedToWindow()) {
                int width = getWidth();
                int height = getHeight();
                if (width > 0 && height > 0) {
                    // The normal drawing is recorded into the controller's node and then fed to
                    // the runtime shader as its "content" input.
                    android.graphics.RenderNode node = fxShader.getOverlayNode(width, height);
                    android.graphics.RecordingCanvas recordingCanvas = node.beginRecording(width, height);
                    try {
                        super.draw(recordingCanvas);
                    } finally {
                        node.endRecording();
                    }
                    node.setRenderEffect(android.graphics.RenderEffect.createRuntimeShaderEffect(fxShader.getActiveShader(), "content"));
                    canvas.drawRenderNode(node);
                    return;
                }
            }
        }
        super.draw(canvas);
    }

    @Override
    protected boolean drawChild(@NonNull Canvas canvas, @NonNull View child, long drawingTime) {
        // If the clip helper returns true the child is skipped entirely; in both cases the save is
        // balanced by a restore.
        canvas.save();
        if (clipHelper.applyClip(canvas, child, null)) {
            canvas.restore();
            return true;
        }
        boolean more = super.drawChild(canvas, child, drawingTime);
        canvas.restore();
        return more;
    }

    @Override
    public boolean isTileDisabled() {
        return tileMode == LayerTileMode.NORMAL;
    }

    @Override
    public void resetRotation() {
        getRotationHelper().applyViewTransform();
    }

    @Override
    public boolean isFxActive() {
        return fxState != null && fxState.needsRedraw();
    }

    public android.graphics.RuntimeShader getFxCachedShader() {
        return fxShader != null ? fxShader.getActiveShader() : null;
    }

    public int getFxShaderColor1() {
        return fxShader != null ? fxShader.getColor1() : Color.BLACK;
    }

    public int getFxShaderColor2() {
        return fxShader != null ? fxShader.getColor2() : Color.WHITE;
    }

    public ShaderDef getFxShaderDef() {
        return fxShader != null ? fxShader.getShaderDef() : ShaderDef.NONE;
    }

    public float getFxShaderIntensity() {
        return fxShader != null ? fxShader.getParam1() : 0f;
    }

    public float getFxShaderParam() {
        return fxShader != null ? fxShader.getParam2() : 0f;
    }

    /**
     * Parameter names are crossed: this returns the controller's intensity, and
     * getFxShaderIntensity returns param1, matching the setters below. Without a controller the
     * default is 1.
     */
    public float getFxShaderParam2() {
        return fxShader != null ? fxShader.getIntensity() : 1f;
    }

    /**
     * Each side returns the larger of the normal padding and the renderer's shadow padding; for
     * example, padding 4 and shadow padding 10 give 10.
     */
    @Override
    public int getPaddingBottom() {
        int paddingBottom = super.getPaddingBottom();
        int fxPaddingBottom = 0;
        if (fxState != null) {
            fxPaddingBottom = fxState.getShadowPadding();
        }
        return Math.max(paddingBottom, fxPaddingBottom);
    }

    @Override
    public int getPaddingLeft() {
        int paddingLeft = super.getPaddingLeft();
        int fxPaddingLeft = 0;
        if (fxState != null) {
            fxPaddingLeft = fxState.getShadowPadding();
        }
        return Math.max(paddingLeft, fxPaddingLeft);
    }

    @Override
    public int getPaddingRight() {
        int paddingRight = super.getPaddingRight();
        int fxPaddingRight = 0;
        if (fxState != null) {
            fxPaddingRight = fxState.getShadowPadding();
        }
        return Math.max(paddingRight, fxPaddingRight);
    }

    @Override
    public int getPaddingTop() {
        int paddingTop = super.getPaddingTop();
        int fxPaddingTop = 0;
        if (fxState != null) {
            fxPaddingTop = fxState.getShadowPadding();
        }
        return Math.max(paddingTop, fxPaddingTop);
    }

    @Override
    public ViewRotationHelper getRotationHelper() {
        return rotationHelper;
    }

    @Override
    public Rotate getRotationMode() {
        return getRotationHelper().getRotate();
    }

    @Override
    public float getRotationOffset() {
        return getRotationHelper().getAngle();
    }

    public LayerTileMode getTileMode() {
        return tileMode;
    }

    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    public void bindFxShader() {
        if (fxShader != null) {
            fxShader.refresh(this);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured with an upper bound of four times the render state's max size.
        int screenDimen = kContext.getRenderState().getMaxSize() * 4;
        super.onMeasure(MeasureSpec.makeMeasureSpec(screenDimen, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(screenDimen, MeasureSpec.AT_MOST));
        // For 2D rotation the size becomes a square with side equal to the diagonal, so any angle
        // fits; for example, 300x400 becomes 500x500.
        if (getRotationMode().is2DRotation()) {
            int rotationDimen = (int) Math.sqrt(Math.pow(getMeasuredWidth(), 2D) + Math.pow(getMeasuredHeight(), 2D));
            setMeasuredDimension(rotationDimen, rotationDimen);
        }
        // In tiled modes the size is scaled by the crop percentages; for example, a width of 400
        // with an x-crop of 50 becomes 400 / 2 = 200.
        if (tileMode != LayerTileMode.NORMAL && (xCropPercent != 100 || yCropPercent != 100)) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            width /= (100f / xCropPercent);
            height /= (100f / yCropPercent);
            setMeasuredDimension(width, height);
        }
        applyRotationFlip();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // After a resize with an active shader effect, the applied definition is reset so that
        // update rebuilds the shader for the new size.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                fxShader != null &&
                fxState != null &&
                fxState.getLayerFx().isShader() &&
                fxShader.getShaderDef() != ShaderDef.NONE) {
            fxShader.resetAppliedDef();
            fxShader.update(this);
        }
    }

    /**
     * Each filter setter rebuilds the paint immediately and invalidates.
     */
    public void setColorFilter(BitmapColorFilter colorFilter) {
        this.colorFilter = colorFilter;
        updateColorFilter();
    }

    public void setColorFilterAmount(float amount) {
        this.colorFilterAmount = amount;
        updateColorFilter();
    }

    public void setColorFilterColor(int color) {
        this.colorFilterColor = color;
        updateColorFilter();
    }

    public void setFilterOpacity(float opacity) {
        this.filterOpacity = opacity;
        updateColorFilter();
    }

    /**
     * The background color feeds both the renderer's gradient end and the shader's second color.
     * Shader effects are redrawn through update, and other effects through invalidate.
     */
    @Override
    public void setFxBgColor(int fxBgColor) {
        if (fxState == null) {
            fxState = new LayerFxRenderer();
        }
        fxState.setGradientEndColor(fxBgColor);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ensureFxShader().setColor2(fxBgColor);
        }
        if (fxState.getLayerFx().isShader()) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ensureFxShader().update(this);
            }
        } else {
            invalidate();
        }
    }

    @Override
    public void setFxBlurRadius(float fxBlurRadius) {
        if (fxState == null) {
            fxState = new LayerFxRenderer();
        }
        // Layout is requested only when the radius actually changes, since the padding getters
        // report the renderer's shadow padding.
        if (fxState.getBlurRadius() != fxBlurRadius) {
            fxState.setBlurRadius(fxBlurRadius);
            invalidate();
            requestLayout();
        }
    }

    @Override
    public void setFxFgColor(int fxFgColor) {
        if (fxState == null) {
            fxState = new LayerFxRenderer();
        }
        fxState.setShadowColor(fxFgColor);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ensureFxShader().setColor1(fxFgColor);
        }
        if (fxState.getLayerFx().isShader()) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ensureFxShader().update(this);
            }
        } else {
            invalidate();
        }
    }

    /**
     * ensureFxShader runs before the shader-to-non-shader check, so fxShader is non-null when
     * clear is called. Layout is requested because a new effect can change the shadow padding.
     */
    @Override
    public void setFxMode(LayerFx fxMode) {
        if (fxState == null) {
            fxState = new LayerFxRenderer();
        }
        LayerFx currentFx = fxState.getLayerFx();
        if (currentFx != fxMode) {
            fxState.setLayerFx(fxMode);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ShaderDef sd = fxMode.getShaderDef();
                ensureFxShader().setShaderDef(sd);
                if (currentFx.isShader() && !fxMode.isShader()) {
                    fxShader.clear(this);
                }
                if (fxMode.isShader()) {
                    ensureFxShader().update(this);
                }
            }
            invalidate();
            requestLayout();
        }
    }

    @Override
    public void setFxShaderIntensity(float intensity) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The setter takes a percentage and stores it as a 0 to 1 value in param1.
            ensureFxShader().setParam1(intensity / 100f);
            ensureFxShader().update(this);
        }
    }

    @Override
    public void setFxShaderParam(float param) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ensureFxShader().setParam2(param / 100f);
            ensureFxShader().update(this);
        }
    }

    @Override
    public void setFxShaderParam2(float param2) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ensureFxShader().setIntensity(param2 / 100f);
            ensureFxShader().update(this);
        }
    }

    @Override
    public void setFxShadowAngle(float fxAngle) {
        if (fxState == null) {
            fxState = new LayerFxRenderer();
        }
        fxState.setAngle(fxAngle);
        invalidate();
    }

    @Override
    public void setFxShadowDistance(float fxShadowDistance) {
        if (fxState == null) {
            fxState = new LayerFxRenderer();
        }
        fxState.setDistance(fxShadowDistance);
        invalidate();
        requestLayout();
    }

    public void setOwnDrawingCanvas(boolean enabled) {
        this.ownDrawingCanvas = enabled;
        invalidate();
    }

    /**
     * Switching to NORMAL recycles the tile bitmap, and getTile later replaces it because of its
     * isRecycled check. setWillNotDraw is tied to the mode.
     */
    public void setTileMode(LayerTileMode tileMode) {
        if (tileMode != this.tileMode) {
            this.tileMode = tileMode;
            if (tileMode == LayerTileMode.NORMAL && tileBitmap != null && !tileBitmap.isRecycled()) {
                tileBitmap.recycle();
            }
            setWillNotDraw(tileMode == LayerTileMode.NORMAL);
            requestLayout();
            invalidate();
        }
    }

    public void setXCrop(float xCropPercent) {
        // The equality check uses the raw argument, while the stored value is clamped to 0 to 100.
        if (this.xCropPercent != xCropPercent) {
            this.xCropPercent = NumberUtils.clamp(0f, 100f, xCropPercent);
            requestLayout();
            invalidate();
        }
    }

    public void setYCrop(float yCropPercent) {
        if (this.yCropPercent != yCropPercent) {
            this.yCropPercent = NumberUtils.clamp(0f, 100f, yCropPercent);
            requestLayout();
            invalidate();
        }
    }
}
