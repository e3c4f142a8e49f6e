/*
 * Draws a full-screen background and a set of animated child views on top of it. onDraw fills the
 * view with the main color, or with a cached bitmap that is scaled to cover the render area,
 * shifted sideways by the render offset and, when set, tinted by a color matrix built from the
 * filter and dim settings. drawChild runs each child's animation helper into one shared
 * ViewTransform, then uses it for clipping, the canvas matrix, alpha and layer paint, and on
 * Android 13+ for a RuntimeShader render effect. A single cached shader and the shared transform
 * are reused across children, so the transform is reset before each child is filled. In static
 * mode the default child drawing is used unless in preview or on a hardware canvas.
 */
package org.lansaza.lib.render.view;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.RenderEffect;
import android.graphics.RuntimeShader;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.util.HashMap;

import org.lansaza.lib.AppEnvironment;
import org.lansaza.lib.AppLogger;
import org.lansaza.lib.KContext;
import org.lansaza.lib.content.cache.BitmapCacheEntry;
import org.lansaza.lib.content.request.BitmapRequest;
import org.lansaza.lib.options.AnimationFilter;
import org.lansaza.lib.options.BackgroundScroll;
import org.lansaza.lib.options.BackgroundType;
import org.lansaza.lib.options.BitmapColorFilter;
import org.lansaza.lib.options.ShaderDef;
import org.lansaza.lib.options.ShaderSources;
import org.lansaza.lib.render.AnimationHelper;
import org.lansaza.lib.render.RenderModule;
import org.lansaza.lib.utils.AppDebugInfo;
import org.lansaza.lib.utils.DisplayUtils;

import app.shader2.ShaderEffects;
import app.shader2.ShaderUniformsKt;

/**
 * View that handles content offset and clipping.
 */
@SuppressLint("ViewConstructor")
public class BackgroundEffectView extends GravityFrameLayout
{
    @NonNull
    private static final String logTag = AppLogger.tagFor(BackgroundEffectView.class);
    @NonNull
    private final KContext context;
    /**
     * When true and not in preview, drawBackground draws the image only when forced, and drawChild
     * uses the default path on software canvases.
     */
    private final boolean staticMode;
    /**
     * Set by requestLayout and cleared once onMeasure finishes; hasPendingLayout reports it.
     */
    private boolean layoutPending = true;
    @NonNull
    private BitmapColorFilter colorFilter = BitmapColorFilter.NONE;
    /**
     * Held as a percentage and divided by 100 when the matrix is built, so 50 becomes 0.5.
     */
    private float colorFilterAmount = 0;
    private int colorFilterColor = Color.WHITE;
    /**
     * Also a percentage: 30 darkens by 0.3, and zero or below adds no darkening.
     */
    private float dim = 0;
    @Nullable
    private ColorMatrix colorMatrix;
    @Nullable
    private final Paint paint = new Paint();
    @Nullable
    private BitmapRequest contentRequest;
    @Nullable
    private BitmapRequest maskContentRequest;
    /**
     * Scratch transform reused for every child in drawChild and by transformViewRect, reset before
     * each use.
     */
    private final ViewTransform childTransform = new ViewTransform();
    /**
     * Background transform from the last drawBackground; it is also passed to
     * CustomDrawView.drawTiled and exposed by getRootTransformation.
     */
    private final ViewTransform rootTransform = new ViewTransform();
    /**
     * One layer Paint per child, created on demand in drawChildLayer and dropped in onViewRemoved;
     * access is locked on the static log tag, so the lock is shared by every instance.
     */
    private final HashMap<View, Paint> layerPaints = new HashMap<>();
    private boolean layerSaveEnabled = false;
    private @Nullable Paint canvasFilter = null;
    private final ClipPathHelper clipRenderer = new ClipPathHelper();
    /**
     * The shader is cached for shaderDef and rebuilt only when the definition changes;
     * shaderApplied records that a render effect was set so it can be cleared later.
     */
    private RuntimeShader shader = null;
    private ShaderDef shaderDef = null;
    private boolean shaderApplied = false;
    /**
     * Bitmap size, filled lazily and reset to null by setContentRequests.
     */
    private Point contentSize = null;
    private int mainColor = 0xff888888;
    @NonNull
    private BackgroundType backgroundType = BackgroundType.SOLID;
    @NonNull
    private BackgroundScroll backgroundScroll = BackgroundScroll.NORMAL;

    public BackgroundEffectView(@NonNull KContext ctx, boolean staticMode)
    {
        super(ctx.getContext());
        this.context = ctx;
        this.staticMode = staticMode;
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        setLayoutParams(new GravityFrameLayout.GravityLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setClipToPadding(false);
        // Children are clipped to bounds unless the environment type reports a unique bitmap.
        setClipChildren(!AppEnvironment.getEnvType().hasUniqueBitmap());
        // Required so a ViewGroup gets onDraw calls, which paint the background.
        setWillNotDraw(false);
    }

    /**
     * Detaches the child from any previous parent first, since ViewGroup.addView throws for a
     * child that still has one; a failed detach is logged and the add is still attempted.
     */
    @Override
    public void addView(@Nullable View child)
    {
        if (child != null && child.getParent() != null) {
            try {
                ((ViewGroup) child.getParent()).removeView(child);
            } catch (Exception e) {
                AppLogger.warnWithException(logTag, "Unable to remove parent from view: " + child, e);
            }
        }
        super.addView(child);
    }

    /**
     * Wraps child drawing in up to two offscreen layers: an outer one when layer saving is on and
     * the drawing cache is off, and an inner one using canvasFilter as its paint so the filter
     * acts on all children composited together. Layers are restored in reverse order.
     */
    @Override
    public void dispatchDraw(@NonNull Canvas canvas)
    {
        boolean applyAlpha = layerSaveEnabled && !isDrawingCacheEnabled();
        if (applyAlpha) {
            canvas.saveLayer(null, null, 31);
        }
        boolean applyCanvasFilter = canvasFilter != null;
        if (applyCanvasFilter) {
            canvas.saveLayer(null, canvasFilter, 31);
        }
        super.dispatchDraw(canvas);
        if (applyCanvasFilter) {
            canvas.restore();
        }
        if (applyAlpha) {
            canvas.restore();
        }
    }

    @Override
    protected boolean drawChild(@NonNull Canvas canvas, @NonNull View child, long drawingTime)
    {
        // The custom path runs in preview, when not static, or on hardware canvases; otherwise the
        // child is drawn by the default ViewGroup logic without transforms.
        if (context.isPreview() || !staticMode || canvas.isHardwareAccelerated()) {
            if (child instanceof FxTarget) {
                ((FxTarget) child).prepareDraw();
            }
            // The transform is rebuilt from scratch for each child, so one child's animation never
            // carries into the next.
            childTransform.reset();
            if (child.getTag() != null && child.getTag() instanceof RenderModule) {
                AnimationHelper helper = ((RenderModule) child.getTag()).getAnimationHelper();
                if (helper != null) {
                    helper.apply(childTransform, child);
                }
            }
            // On API 33+, a transform carrying a shader gets a render effect; otherwise, if a
            // shader effect was applied earlier, it is cleared or, for a tile layer with its own
            // FX shader, replaced by that FX shader alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && childTransform.hasShader()) {
                applyShaderEffect(child, childTransform);
            } else if (shaderApplied && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Restore FX shader if shape shader was removed
                if (child instanceof TileLayerView) {
                    final TileLayerView tileView = (TileLayerView) child;
                    if (tileView.getFxShaderDef() != ShaderDef.NONE) {
                        tileView.bindFxShader();
                        final RuntimeShader fxShader = tileView.getFxCachedShader();
                        if (fxShader != null) {
                            child.setRenderEffect(ShaderEffects.createShaderEffect(fxShader));
                        }
                    } else {
                        child.setRenderEffect(null);
                    }
                } else {
                    child.setRenderEffect(null);
                }
                shaderApplied = false;
            }
            boolean isVisible = getVisibility() == View.VISIBLE;
            // The save is balanced by a restore on each of the three exits below.
            canvas.save();
            // When the clip helper returns true the child is not drawn and true is returned.
            if (clipRenderer.applyClip(canvas, child, childTransform)) {
                canvas.restore();
                return true;
            }
            // A child with zero alpha, or any child while this view is not visible, is skipped and
            // reported as false.
            if (childTransform.getAlpha() != 0 && isVisible) {
                canvas.concat(childTransform.getMatrix());
                boolean ret;
                if (child instanceof CustomDrawView) {
                    final CustomDrawView customView = (CustomDrawView) child;
                    customView.drawTiled(canvas, this, rootTransform);
                    // The custom view draws first; its child goes through the normal path only
                    // when tiling is off.
                    ret = !customView.isTileDisabled() || drawChildLayer(canvas, child, drawingTime, customView.requiresSoftwareLayer());
                } else {
                    // Other views get no layer hint, so they use a software layer only if the
                    // transform itself needs a layer and the hint asks for it, which it never does
                    // here.
                    ret = drawChildLayer(canvas, child, drawingTime, false);
                }
                canvas.restore();
                return ret;
            } else {
                canvas.restore();
                return false;
            }
        } else {
            return super.drawChild(canvas, child, drawingTime);
        }
    }

    /**
     * Screen size sets the shader resolution; if it is unknown the child's own size is used.
     * coordScale maps child pixels to screen pixels: a 540-wide child on a 1080-wide screen gives
     * 0.5, and a zero-width child gives 1.
     */
    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    private void applyShaderEffect(@NonNull View child, @NonNull ViewTransform transform)
    {
        try {
            final ShaderDef def = transform.getShaderDef();
            final Point screenSize = DisplayUtils.fetchScreenSize(getContext());
            int screenW = screenSize.x;
            int screenH = screenSize.y;
            int viewW = child.getWidth();
            int viewH = child.getHeight();
            if (screenW <= 0 || screenH <= 0) {
                screenW = viewW;
                screenH = viewH;
            }
            float coordScale = viewW > 0 ? (float) viewW / screenW : 1f;
            // A definition change recompiles the shader; an empty GLSL source clears the child's
            // effect and leaves the cache as it was. With the same definition only the uniforms
            // are updated.
            if (shaderDef != def) {
                String glsl = ShaderSources.INSTANCE.getShaderSource(def);
                if (glsl.isEmpty()) {
                    child.setRenderEffect(null);
                    return;
                }
                shader = ShaderEffects.createShader(def, transform.getShaderFirstParam(), transform.getShaderSecondParam(), transform.getShaderThirdParam(), transform.getShaderFourthParam(), transform.getShaderFifthParam(), transform.getShaderSixthParam(), screenW, screenH);
                shader.setFloatUniform("coordScale", coordScale);
                shaderDef = def;
            } else {
                ShaderUniformsKt.setUniforms(shader, def, transform.getShaderFirstParam(), transform.getShaderSecondParam(), transform.getShaderThirdParam(), transform.getShaderFourthParam(), transform.getShaderFifthParam(), transform.getShaderSixthParam(), screenW, screenH, coordScale);
            }
            RenderEffect effect = ShaderEffects.createShaderEffect(shader);
            // For tile layers with an FX shader, chain the shape shader after
            // the FX shader so both effects are preserved.
            if (child instanceof TileLayerView) {
                TileLayerView tileView = (TileLayerView) child;
                if (tileView.getFxShaderDef() != ShaderDef.NONE) {
                    tileView.bindFxShader();
                    RuntimeShader fxShader = tileView.getFxCachedShader();
                    if (fxShader != null) {
                        effect = RenderEffect.createChainEffect(effect, ShaderEffects.createShaderEffect(fxShader));
                    }
                }
            }
            child.setRenderEffect(effect);
            shaderApplied = true;
        } catch (Exception e) {
            AppLogger.error(logTag, "Shader error for " + transform.getShaderDef() + ": " + e.getMessage());
            child.setRenderEffect(null);
            shaderDef = null;
            shader = null;
            shaderApplied = false;
        }
    }

    /**
     * The clip helper is reset once per frame here, because View.draw runs onDraw before
     * dispatchDraw draws the children.
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        clipRenderer.reset();
        drawBackground(canvas, false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        layoutPending = false;
    }

    @Override
    public void onViewRemoved(View child)
    {
        super.onViewRemoved(child);
        synchronized (logTag) {
            if (layerPaints.containsKey(child)) {
                layerPaints.remove(child);
            }
        }
    }

    /**
     * Draws the background even in static mode, then the children through the superclass dispatch,
     * so the layer wrapping in this class's dispatchDraw is skipped.
     */
    public void drawBackgroundAndContent(Canvas canvas)
    {
        drawBackground(canvas, true);
        super.dispatchDraw(canvas);
    }

    /**
     * Rebuilds the matrix by applying the color filter first and then composing a darken step; for
     * example dim 30 applies DARKEN at 0.3.
     */
    private void updateColorMatrix()
    {
        boolean hasColorFilter = dim > 0 || colorFilter != BitmapColorFilter.NONE;
        if (!hasColorFilter) {
            this.colorMatrix = null;
            return;
        }
        if (colorMatrix == null) {
            colorMatrix = new ColorMatrix();
        } else {
            colorMatrix.reset();
        }
        this.colorFilter.apply(colorMatrix, colorFilterAmount / 100f, colorFilterColor);
        if (dim > 0) {
            AnimationFilter.DARKEN.apply(colorMatrix, dim / 100f);
        }
    }

    private void drawBackground(@NonNull Canvas canvas, boolean force)
    {
        // The image is drawn only for the IMAGE type with a content request, and only in preview,
        // when forced, or outside static mode; every other case is a plain main-color fill.
        boolean draw = contentRequest != null && getBackgroundType() == BackgroundType.IMAGE && (context.isPreview() || force || !staticMode);
        if (draw) {
            BitmapCacheEntry entry = contentRequest.fetch(getContext());
            Bitmap bitmap = entry != null ? entry.acquire() : null;
            if (bitmap != null && !bitmap.isRecycled()) {
                // A bitmap with transparency gets the main color painted underneath so gaps do not
                // show stale content.
                if (bitmap.hasAlpha()) {
                    canvas.drawColor(getMainColor());
                }
                // The first bitmap's size is kept until setContentRequests clears it.
                if (contentSize == null) {
                    contentSize = new Point(bitmap.getWidth(), bitmap.getHeight());
                }
                canvas.save();
                rootTransform.reset();
                applyBackgroundTransform(rootTransform, bitmap.getWidth(), bitmap.getHeight());
                canvas.concat(rootTransform.getMatrix());
                // A null paint is used unless the transform has a paint effect, in which case the
                // shared paint carries it.
                Paint p = null;
                if (rootTransform.hasPaintEffect()) {
                    p = paint;
                    rootTransform.applyToPaint(p);
                }
                // Checked again right before drawing; drawing errors are reported instead of
                // thrown so the frame can finish.
                if (!bitmap.isRecycled()) {
                    try {
                        canvas.drawBitmap(bitmap, 0, 0, p);
                    } catch (Exception e) {
                        AppDebugInfo.INSTANCE.reportException(getContext(), e);
                    }
                }
                canvas.restore();
            } else {
                AppLogger.warn(logTag, "Bitmap is null, skipping background");
                canvas.drawColor(getMainColor());
            }
            // Release pairs with acquire and also runs when the entry held no usable bitmap.
            if (entry != null) {
                entry.release();
            }
        } else {
            canvas.drawColor(getMainColor());
        }
    }

    /**
     * Picks a layer type: a transform that needs a layer gets software when hinted, otherwise
     * hardware; with no layer needed, a hint on a hardware canvas still forces software; otherwise
     * none. With a layer, the transform is written into the child's cached paint, and setLayerType
     * runs only when the type changes, since changing it can rebuild the layer.
     */
    private boolean drawChildLayer(@NonNull Canvas canvas, @NonNull View child, long drawingTime, boolean layerHint)
    {
        int layerType = View.LAYER_TYPE_NONE;
        if (childTransform.requiresLayer()) {
            layerType = layerHint ? View.LAYER_TYPE_SOFTWARE : View.LAYER_TYPE_HARDWARE;
        } else if (layerHint && canvas.isHardwareAccelerated()) {
            layerType = View.LAYER_TYPE_SOFTWARE;
        }
        Paint layerPaint = null;
        if (layerType != View.LAYER_TYPE_NONE) {
            synchronized (logTag) {
                layerPaint = layerPaints.get(child);
                if (layerPaint == null) {
                    layerPaint = new Paint();
                    layerPaints.put(child, layerPaint);
                }
            }
            childTransform.applyToPaint(layerPaint);
        }
        if (child.getLayerType() != layerType) {
            child.setLayerType(layerType, layerPaint);
        }
        // With a layer the view alpha is pinned to 1 and the layer paint is set; without one, the
        // transform's alpha goes straight to the view.
        if (childTransform.requiresLayer()) {
            child.setAlpha(1f);
            child.setLayerPaint(layerPaint);
        } else {
            child.setAlpha(childTransform.getAlpha());
        }
        return super.drawChild(canvas, child, drawingTime);
    }

    @SuppressWarnings("unused")
    @Nullable
    public BitmapRequest getContentRequest()
    {
        return contentRequest;
    }

    /**
     * Lazily reads the size from the cached bitmap; stays null if there is no request or no usable
     * bitmap.
     */
    @SuppressWarnings("unused")
    @Nullable
    public Point getContentSize()
    {
        if (contentSize == null && contentRequest != null) {
            BitmapCacheEntry entry = contentRequest.fetch(getContext());
            Bitmap bitmap = entry != null ? entry.acquire() : null;
            if (bitmap != null && !bitmap.isRecycled()) {
                contentSize = new Point(bitmap.getWidth(), bitmap.getHeight());
            }
            if (entry != null) {
                entry.release();
            }
        }
        return contentSize;
    }

    public int getMainColor()
    {
        return mainColor;
    }

    @Nullable
    public BitmapRequest getMaskContentRequest()
    {
        return maskContentRequest;
    }

    public BackgroundScroll getBackgroundScroll()
    {
        return backgroundScroll;
    }

    public BackgroundType getBackgroundType()
    {
        return backgroundType;
    }

    /**
     * layoutPending is set only when the superclass call succeeds; failures are logged and
     * swallowed.
     */
    @Override
    public void requestLayout()
    {
        try {
            super.requestLayout();
            layoutPending = true;
        } catch (Exception e) {
            AppLogger.warnWithException(logTag, "Unable to request layout", e);
        }
    }

    public ViewTransform getRootTransformation()
    {
        return rootTransform;
    }

    /**
     * Draws the child with no transform, clip, shader or layer handling, at drawing time 0.
     */
    public void drawChildDirect(Canvas canvas, View childView)
    {
        super.drawChild(canvas, childView, 0);
    }

    public boolean hasPendingLayout()
    {
        return layoutPending;
    }

    /**
     * Unlike drawChild, applies the helper of the child's module and of every parent module in
     * turn, then maps the rect in place. Returns whether the resulting alpha is above zero. It
     * overwrites the shared child transform.
     */
    public boolean transformViewRect(@NonNull View view, @NonNull RectF rect)
    {
        childTransform.reset();
        if (view.getTag() != null && view.getTag() instanceof RenderModule) {
            RenderModule module = (RenderModule) view.getTag();
            while (module != null) {
                AnimationHelper helper = module.getAnimationHelper();
                if (helper != null) {
                    helper.apply(childTransform, view);
                }
                module = module.getParent();
            }
        }
        childTransform.getMatrix().mapRect(rect);
        return childTransform.getAlpha() > 0;
    }

    /**
     * Clearing contentSize makes the next draw or getContentSize read the new bitmap's size.
     */
    public void setContentRequests(@Nullable BitmapRequest contentReq, @Nullable BitmapRequest maskReq)
    {
        this.contentRequest = contentReq;
        this.maskContentRequest = maskReq;
        this.contentSize = null;
        invalidate();
    }

    public void setBackgroundScroll(@NonNull BackgroundScroll backgroundScroll)
    {
        this.backgroundScroll = backgroundScroll;
        invalidate();
    }

    public void setBackgroundType(@NonNull BackgroundType backgroundType)
    {
        this.backgroundType = backgroundType;
        invalidate();
    }

    /**
     * Does not invalidate; the filter takes effect on the next draw.
     */
    public void setCanvasFilter(@Nullable Paint paint)
    {
        this.canvasFilter = paint;
    }

    public void setColorFilter(@NonNull BitmapColorFilter colorFilter)
    {
        this.colorFilter = colorFilter;
        updateColorMatrix();
        invalidate();
    }

    public void setColorFilterAmount(float amount)
    {
        this.colorFilterAmount = amount;
        updateColorMatrix();
        invalidate();
    }

    public void setColorFilterColor(int color)
    {
        this.colorFilterColor = color;
        updateColorMatrix();
        invalidate();
    }

    public void setDim(float dim)
    {
        this.dim = dim;
        updateColorMatrix();
        invalidate();
    }

    public void setMainColor(int color)
    {
        mainColor = color;
        invalidate();
    }

    /**
     * Nothing in this class sets layer saving back to false.
     */
    public void enableLayerSave()
    {
        layerSaveEnabled = true;
        invalidate();
    }

    /**
     * Zoom is the larger of the two size ratios, so the bitmap covers the render area. Example:
     * render 1080x1920, bitmap 2160x1920 gives zoom max(0.5, 1) = 1 and translateDiff 1080. At
     * offsetX 0, NORMAL shifts by 0 (left edge), INVERTED by -1080 (right edge), and any other
     * mode by -540 (centered). At offsetX 0.5, bgDiff is -540 for both NORMAL and INVERTED.
     */
    public void applyBackgroundTransform(ViewTransform matrix, float bitmapWidth, float bitmapHeight) {
        KContext.RenderState renderState = context.getRenderState();
        float zoom = (float) Math.max(
                (double) renderState.getWidth() / bitmapWidth,
                (double) renderState.getHeight() / bitmapHeight);
        float backgroundWidth = bitmapWidth * zoom;
        float translateDiff = backgroundWidth - renderState.getWidth();
        // Truncated to an int, so the shift moves in whole pixels.
        int bgDiff = (int) -(renderState.getOffsetX() * translateDiff);
        if (zoom != 1.0f) {
            matrix.scale(zoom, zoom, 0, 0);
        }
        if (backgroundScroll == BackgroundScroll.INVERTED) {
            matrix.translate(-translateDiff - bgDiff, 0);
        } else if (backgroundScroll == BackgroundScroll.NORMAL) {
            matrix.translate(bgDiff, 0);
        } else {
            matrix.translate( -translateDiff / 2, 0);
        }
        if (colorMatrix != null) {
            // Background filters
            matrix.applyColorMatrix(colorMatrix);
        }
    }
}
