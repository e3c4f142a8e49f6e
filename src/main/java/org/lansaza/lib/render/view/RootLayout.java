/*
 * Draws a full-screen root layout. onDraw paints the background, either the main color or a cached
 * bitmap scaled to cover the render area and shifted by the horizontal scroll offset, and
 * dispatchDraw then draws each child through drawChild. For a child tagged with a RenderModule,
 * drawChild resets the shared ViewTransform and lets the module's AnimationHelper fill it. It
 * skips children that ClipHelper clips or whose alpha is zero, and drawChildWithLayer picks a
 * layer type and a per-child layer Paint for the rest. The dim and color filter setters rebuild
 * one ColorMatrix that the background transform concatenates. In preview draft mode children are
 * drawn plainly and the background is the main color unless drawAll asks for the final screen.
 */
package org.lansaza.lib.render.view;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

import org.lansaza.lib.KContext;
import org.lansaza.lib.KEnv;
import org.lansaza.lib.KLog;
import org.lansaza.lib.content.cache.BitmapCacheEntry;
import org.lansaza.lib.content.request.BitmapRequest;
import org.lansaza.lib.options.AnimationFilter;
import org.lansaza.lib.options.BackgroundScroll;
import org.lansaza.lib.options.BackgroundType;
import org.lansaza.lib.options.BitmapColorFilter;
import org.lansaza.lib.render.AnimationHelper;
import org.lansaza.lib.render.RenderModule;

/**
 * The {@link FlatLayout} drawing its children with their animations.
 * <p>
 * It also takes care of the background with optional color filter
 */
@SuppressLint("ViewConstructor")
public class RootLayout extends FlatLayout {
    /**
     * Also used as the lock that guards layerPaints in onViewRemoved and drawChildWithLayer.
     */
    private static final String logTag = KLog.getTag(RootLayout.class);

    private final KContext context;
    /**
     * Together with a preview context, turns off animated child drawing and the background image.
     */
    private final boolean draftMode;
    /**
     * Starts true, is set again by requestLayout and is cleared once onMeasure has run.
     */
    private boolean measureNeeded = true;
    private BackgroundScroll backgroundScroll;
    private BitmapRequest contentRequest;
    private BitmapRequest maskContentRequest;
    /**
     * Stays null while there is no dim and the filter is NONE; updateColorMatrix builds or reuses
     * it.
     */
    private ColorMatrix colorMatrix;
    private BitmapColorFilter colorFilter = BitmapColorFilter.NONE;
    /**
     * Treated as a percentage: updateColorMatrix divides it by 100, so 50 applies the filter at
     * 0.5.
     */
    private float colorFilterAmount = 0;
    private int colorFilterColor = 0xFFFFFFFF;
    /**
     * Also a percentage, and only values above zero darken the background.
     */
    private float dim = 0;
    private final Paint paint = new Paint();
    /**
     * Scratch transform shared by drawChild and mapRectForView; it is reset at the start of each
     * use, so it holds only the latest child's values.
     */
    private final ViewTransform transformation = new ViewTransform();
    /**
     * Background transform rebuilt on every image background draw and handed to AnimatedView
     * children.
     */
    private final Transformation rootTransformation = new Transformation();
    /**
     * One lazily created Paint per child that needs a layer, dropped when that child is removed.
     */
    private final HashMap<View, Paint> layerPaints = new HashMap<>();
    private boolean saveLayerEnabled = false;
    /**
     * Reset in onDraw so each frame's clipping starts fresh before the children are drawn.
     */
    private final ClipHelper clipHelper = new ClipHelper();
    /**
     * Cached background bitmap size, cleared whenever the content requests change and filled
     * lazily.
     */
    private Point contentSize = null;
    private int mainColor;
    private BackgroundType backgroundType;

    public RootLayout(KContext context, boolean draftMode) {
        super(context.getContext());
        this.mainColor = Color.GRAY;
        this.backgroundType = BackgroundType.SOLID;
        this.backgroundScroll = BackgroundScroll.NORMAL;
        this.context = context;
        this.draftMode = draftMode;
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // Makes the root fill its parent in both directions.
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setClipToPadding(false);
        setClipChildren(!KEnv.getConfig().isClipChildrenDisabled());
        // ViewGroups skip onDraw by default, and without this call the background would never be
        // painted.
        setWillNotDraw(false);
    }

    /**
     * Rebuilds the shared matrix in place: the filter is applied first and darkening after. For
     * example, dim 30 adds DARKEN at 0.3 on top of the filter.
     */
    private void updateColorMatrix() {
        if (dim > 0 || colorFilter != BitmapColorFilter.NONE) {
            if (colorMatrix == null) {
                colorMatrix = new ColorMatrix();
            } else {
                colorMatrix.reset();
            }

            colorFilter.apply(colorMatrix, colorFilterAmount / 100f, colorFilterColor);

            if (dim > 0) {
                AnimationFilter.DARKEN.apply(colorMatrix, dim / 100f);
            }
        } else {
            colorMatrix = null;
        }
    }

    public void setContentRequests(BitmapRequest background, BitmapRequest mask) {
        this.contentRequest = background;
        this.maskContentRequest = mask;
        // Cleared so the next getContentSize reads the size of the new bitmap.
        this.contentSize = null;
        invalidate();
    }

    /**
     * Replaces the original one as in this layout we allow that views
     * may have a parent already.
     */
    @Override
    public void addView(View child) {
        // ViewGroup.addView throws when the child already has a parent, so the child is detached
        // first. If that fails it is logged and the add is still attempted.
        if (child != null && child.getParent()!=null) {
            try {
                ((ViewGroup) child.getParent()).removeView(child);
            } catch (Exception e) {
                KLog.error(logTag, "Unable to remove parent from view: " + child, e);
            }
        }
        super.addView(child);
    }

    /**
     * When save layer is enabled and the drawing cache is off, the children are drawn into an
     * offscreen layer that is composited on restore.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        if (saveLayerEnabled && !isDrawingCacheEnabled()) {
            canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);
        }
        super.dispatchDraw(canvas);
        if (saveLayerEnabled && !isDrawingCacheEnabled()) {
            canvas.restore();
        }
    }

    /**
     * Draw a child view applying the transformation from the animation helper
     * of its {@link RenderModule}
     * <p>
     * Always resets the transformation before the drawing
     *
     * @param canvas  the canvas to draw
     * @param child   the view to draw
     * @param drawingTime the drawing time
     * @return the result of the child drawing, true when the child is clipped
     */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // The custom path runs unless the context is a preview and draft mode is on at the same
        // time.
        if (!context.isPreview() || !draftMode) {

            if (child instanceof MovieView) {
                ((MovieView) child).updateRotation();
            }

            // Reset so that one child's animation does not carry over to the next; children
            // without a RenderModule tag get the identity transform.
            transformation.reset();
            if (child.getTag() != null && child.getTag() instanceof RenderModule) {
                RenderModule module = (RenderModule) child.getTag();
                AnimationHelper growth = module.getAnimationHelper();
                if (growth != null) {
                    growth.apply(transformation, child);
                }
            }

            boolean visible = (getVisibility() == VISIBLE);

            // Checking for clipping
            canvas.save();
            // A clipped child is reported as drawn (true) without any drawing.
            if (clipHelper.clip(canvas, child, transformation)) {
                canvas.restore();
                return true;
            }

            // Returns false without drawing when the alpha is zero or this layout itself is not
            // VISIBLE.
            if (transformation.getAlpha() == 0 || !visible) {
                // Nothing to do, view is invisible, we can avoid any drawing
                canvas.restore();
                return false;
            }

            canvas.concat(transformation.getMatrix());

            boolean result;
            // An AnimatedView first draws itself with the root transformation. Only while it is
            // animating is it also drawn as a normal child, with a software layer forced when it
            // needs a redraw; otherwise true is returned.
            if (child instanceof AnimatedView) {
                AnimatedView animatedView = (AnimatedView) child;
                animatedView.drawAnimated(canvas, this, rootTransformation);
                if (animatedView.isAnimating()) {
                    result = drawChildWithLayer(canvas, child, drawingTime, animatedView.needsRedraw());
                } else {
                    result = true;
                }
            } else {
                result = drawChildWithLayer(canvas, child, drawingTime, false);
            }

            canvas.restore();
            return result;
        } else {
            return super.drawChild(canvas, child, drawingTime);
        }
    }

    public boolean isMeasureNeeded() {
        return measureNeeded;
    }

    public void enableSaveLayer() {
        saveLayerEnabled = true;
        invalidate();
    }

    public BackgroundScroll getBackgroundScroll() {
        return this.backgroundScroll;
    }

    public BackgroundType getBackgroundType() {
        return this.backgroundType;
    }

    public BitmapRequest getContentRequest() {
        return contentRequest;
    }

    /**
     * Fetches and acquires the bitmap only to read its size, then releases the entry. The result
     * is null while there is no request or the bitmap is missing or recycled, and a later call
     * tries again.
     */
    public Point getContentSize() {
        if (this.contentSize == null && contentRequest != null) {
            Bitmap contentBitmap = null;
            BitmapCacheEntry contentEntry = contentRequest.fetch(this.getContext());
            if (contentEntry != null) {
                contentBitmap = contentEntry.acquire();
            }
            if (contentBitmap != null && !contentBitmap.isRecycled()) {
                this.contentSize = new Point(contentBitmap.getWidth(), contentBitmap.getHeight());
            }
            if (contentEntry != null) {
                contentEntry.release();
            }
        }
        return this.contentSize;
    }

    public int getMainColor() {
        return this.mainColor;
    }

    public BitmapRequest getMaskContentRequest() {
        return maskContentRequest;
    }

    public Transformation getRootTransformation() {
        return rootTransformation;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clipHelper.reset();
        drawBackground(canvas, false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureNeeded = false;
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        // Uses the same lock as drawChildWithLayer so the map is never changed while a paint is
        // being looked up.
        synchronized (logTag) {
            if (layerPaints.containsKey(child)) {
                layerPaints.remove(child);
            }
        }
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
        measureNeeded = true;
    }

    public void setBackgroundScroll(BackgroundScroll scroll) {
        backgroundScroll = scroll;
        invalidate();
    }

    public void setBackgroundType(BackgroundType type) {
        backgroundType = type;
        invalidate();
    }

    /**
     * Each color setter, this one and the next three, rebuilds the matrix at once so the next
     * background draw uses the new value.
     */
    public void setColorFilter(BitmapColorFilter colorFilter) {
        this.colorFilter = colorFilter;
        updateColorMatrix();
        invalidate();
    }

    public void setColorFilterAmount(float colorFilterAmount) {
        this.colorFilterAmount = colorFilterAmount;
        updateColorMatrix();
        invalidate();
    }

    public void setColorFilterColor(int colorFilterColor) {
        this.colorFilterColor = colorFilterColor;
        updateColorMatrix();
        invalidate();
    }

    public void setDim(float dim) {
        this.dim = dim;
        updateColorMatrix();
        invalidate();
    }

    public void setMainColor(int color) {
        this.mainColor = color;
        invalidate();
    }

    /**
     * Forces the image background even in draft preview, then calls ViewGroup.dispatchDraw
     * directly, which skips the save layer added by this class's dispatchDraw.
     */
    public void drawAll(Canvas canvas) {
        drawBackground(canvas, true);
        super.dispatchDraw(canvas);
    }

    /**
     * Applies the background bitmap transformation to the given transformation
     *
     * @param imageWidth  the image width
     * @param imageHeight the image height
     */
    public void applyBackgroundTransform(Transformation transformation, float imageWidth, float imageHeight) {
        KContext.RenderState renderInfo = context.getRenderState();

        // Scales the image to cover the screen, using the larger ratio. Example: a 1080x1920
        // screen and a 2160x1920 image give ratios 0.5 and 1.0, so ratio is 1 and excessWidth is 1080.
        double widthRatio = (double) renderInfo.getWidth() / imageWidth;
        double heightRatio = (double) renderInfo.getHeight() / imageHeight;
        float ratio = (float) Math.max(widthRatio, heightRatio);

        float excessWidth = imageWidth * ratio - renderInfo.getWidth();
        float scroll = renderInfo.getOffsetX();
        // With scroll 0.25 and excessWidth 1080, translateX is -270. The cast truncates toward zero.
        int translateX = (int) -(excessWidth * scroll);

        if (ratio != 1) {
            transformation.scale(ratio, ratio, 0, 0);
        }

        // With the example above, INVERTED gives -1080 + 270 = -810, NORMAL gives -270, and any
        // other value centers the image at -540.
        if (backgroundScroll == BackgroundScroll.INVERTED) {
            transformation.translate(-excessWidth - translateX, 0f);
        } else if (backgroundScroll == BackgroundScroll.NORMAL) {
            transformation.translate(translateX, 0f);
        } else {
            transformation.translate(-excessWidth / 2f, 0f);
        }

        // The dim and filter matrix travels with the transform, and drawBackground later applies
        // it through a Paint.
        if (colorMatrix != null) {
            transformation.concatColorMatrix(colorMatrix);
        }
    }

    /**
     * Applies the AnimationHelper of the view's module and of each parent module into the shared
     * scratch transform, maps the rect in place, and returns whether the resulting alpha is above
     * zero. It overwrites the same transform that drawChild uses.
     */
    public boolean mapRectForView(View view, RectF rectF) {
        transformation.reset();

        RenderModule module;
        if (view.getTag() != null && view.getTag() instanceof RenderModule) {
            module = (RenderModule) view.getTag();
            while (module != null) {
                AnimationHelper growth = module.getAnimationHelper();
                if (growth != null) {
                    growth.apply(transformation, view);
                }
                module = module.getParent();
            }
        }

        Matrix matrix = transformation.getMatrix();
        matrix.mapRect(rectF);
        return transformation.getAlpha() > 0;
    }

    /**
     * Bypasses all animation handling and passes a drawing time of zero.
     */
    public void drawChildDirect(Canvas canvas, View child) {
        super.drawChild(canvas, child, 0);
    }

    private void drawBackground(Canvas canvas, boolean requireFinalScreen) {
        Bitmap contentBitmap;

        // Uses the main color alone when there is no request, the type is not IMAGE, or the draft
        // preview is not asked for the final screen.
        if (contentRequest == null
                || getBackgroundType() != BackgroundType.IMAGE
                || (context.isPreview() && !requireFinalScreen && draftMode)) {
            // No background image to draw, just fill canvas with main color
            canvas.drawColor(getMainColor());
            return;
        }

        BitmapCacheEntry contentEntry = contentRequest.fetch(getContext());
        contentBitmap = null;
        if (contentEntry != null) {
            contentBitmap = contentEntry.acquire();
        }
        if (contentBitmap != null && !contentBitmap.isRecycled()) {

            // Transparent pixels would otherwise show whatever was drawn before, so the main color
            // goes down first.
            if (contentBitmap.hasAlpha()) {
                canvas.drawColor(getMainColor());
            }

            if (contentSize == null) {
                contentSize = new Point(contentBitmap.getWidth(), contentBitmap.getHeight());
            }

            canvas.save();

            // Prepare transformation
            rootTransformation.reset();
            applyBackgroundTransform(rootTransformation, contentBitmap.getWidth(), contentBitmap.getHeight());

            // Apply transformation to canvas
            canvas.concat(rootTransformation.getMatrix());


            // Draw the bitmap with paint if necessary
            Paint drawPaint = null;
            // A Paint is used only when there is a color filter; otherwise the bitmap is drawn
            // with a null paint.
            if (rootTransformation.hasColorFilter()) {
                drawPaint = this.paint;
                rootTransformation.applyToPaint(drawPaint);
            }

            canvas.drawBitmap(contentBitmap, 0, 0, drawPaint);

            canvas.restore();

        } else {
            KLog.warning(logTag, "Bitmap is null, skipping background");
            canvas.drawColor(getMainColor());
        }

        // Releases the entry whether or not the bitmap could be drawn, matching the acquire above.
        if (contentEntry != null) {
            contentEntry.release();
        }
    }

    /**
     * Draw a child view using a Layer object to apply the necessary transformations
     *
     * @param canvas  the canvas to draw
     * @param child   the view to draw
     * @param drawingTime the drawing time
     * @return the result of the child drawing
     */
    private boolean drawChildWithLayer(Canvas canvas, View child, long drawingTime,
                                       boolean forcePerf) {

        // Chooses the layer type: animated children get a hardware layer, or a software layer when
        // forcePerf is set. Non-animated children get a software layer only with forcePerf on a
        // hardware-accelerated canvas, and every other case gets none.
        boolean animated = transformation.isAnimated();
        int performanceMode = View.LAYER_TYPE_NONE;
        Paint layerPaint = null;

        if (animated) {
            performanceMode = ((forcePerf) ? View.LAYER_TYPE_SOFTWARE : View.LAYER_TYPE_HARDWARE);
        } else if (forcePerf && canvas.isHardwareAccelerated()) {
            performanceMode = View.LAYER_TYPE_SOFTWARE;
        }

        if (performanceMode != View.LAYER_TYPE_NONE) {
            synchronized (logTag) {
                layerPaint = layerPaints.get(child);
                if (layerPaint == null) {
                    layerPaint = new Paint();
                    layerPaints.put(child, layerPaint);
                }
            }
            transformation.applyToPaint(layerPaint);
        }

        // The layer type is set only when it differs, so children whose mode is unchanged keep
        // their existing layer.
        if (child.getLayerType() != performanceMode) {
            child.setLayerType(performanceMode, layerPaint);
        }

        // When animated, the alpha is carried by the layer paint, so the view's own alpha stays at
        // 1; otherwise the transform alpha goes straight onto the view.
        if (transformation.isAnimated()) {
            child.setAlpha(1);
            child.setLayerPaint(layerPaint);
        } else {
            child.setAlpha(transformation.getAlpha());
        }
        return super.drawChild(canvas, child, drawingTime);
    }

}
