/*
 * A FlatLayout that draws its children over one another and can repeat its own rendering as a
 * tile, with rotation, clipping and effects layered on. When the tile mode is not NORMAL,
 * drawAnimated renders the whole view into an offscreen bitmap through getTile and paints that
 * bitmap as a repeating drawable. The drawable covers a span about three times the root layout's
 * size in each direction. dispatchDraw wraps the children's drawing with canvas rotation and the
 * FxLayoutHelper's behind and foreground passes. drawChild lets ClipHelper skip children, and
 * onDraw resets that helper every frame. The effect setters create the helper lazily and trigger a
 * redraw or relayout.
 */
package org.lansaza.lib.render.view;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;

import org.lansaza.lib.KContext;
import org.lansaza.lib.KLog;
import org.lansaza.lib.options.LayerFx;
import org.lansaza.lib.options.LayerTileMode;
import org.lansaza.lib.options.Rotate;
import org.lansaza.lib.utils.MathHelper;

@SuppressLint("ViewConstructor")
public class OverlapLayout extends FlatLayout implements RotatingView, MovieView, AnimatedView, FxLayoutView {

    private static final String tag = KLog.makeLogTag(OverlapLayout.class);

    private final KContext kContext;

    private final RotationHelper rotationHelper;

    /**
     * Static, so every instance shares this Paint, and each constructor sets the same flags on it
     * again.
     */
    private static final Paint paint = new Paint();

    private final ClipHelper clipHelper;

    private BitmapDrawable tileDrawable;
    private Bitmap tileBitmap;
    private boolean ownDrawingCanvas = false;
    private final Rect drawingRect = new Rect();
    /**
     * Crop values are percentages from 0 to 100, and 100 means no crop.
     */
    private float xCrop = 100;
    private float yCrop = 100;
    private LayerTileMode tileMode = LayerTileMode.NORMAL;
    private Canvas tileCanvas = new Canvas();
    private FxLayoutHelper fxHelper;

    public OverlapLayout(KContext ctx, boolean usePrecal) {
        super(ctx.getContext());
        kContext = ctx;
        rotationHelper = new RotationHelper(ctx, this, usePrecal);
        clipHelper = new ClipHelper();
        // Clipping of children and padding is turned off so that rotated or effect-drawn content
        // can extend past the bounds.
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        setClipChildren(false);
        setClipToPadding(false);
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Does not call super. Its only job is to clear the clip state before dispatchDraw and
        // drawChild run for the frame.
        clipHelper.reset();
    }

    private void applyRotation() {
        // Only flip modes are applied here, to the view rather than a canvas, using the current
        // rotation offset.
        if (getRotationMode().isFlip()) {
            getRotationMode().apply(null, this, kContext, getRotationOffset());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured with an AT_MOST limit of four times the render state's max size on
        // both axes.
        int size = kContext.getRenderState().getMaxSize() * 4;
        super.onMeasure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST));

        if (getRotationMode().is2DRotation()) {
            // A 2D rotation needs room for any angle, so the view becomes a square of its
            // diagonal. For example, a 300x400 result becomes 500x500.
            int diagon = (int) Math.sqrt(Math.pow(getMeasuredWidth(), 2) + Math.pow(getMeasuredHeight(), 2));
            setMeasuredDimension(diagon, diagon);
        }

        if (tileMode != LayerTileMode.NORMAL && (xCrop != 100 || yCrop != 100)) {
            // Dividing by 100/crop is the same as scaling by crop/100. A width of 400 with xCrop
            // 50 becomes 200, and a crop of 0 gives a size of 0.
            setMeasuredDimension((int) (getMeasuredWidth() / (100F / xCrop)), (int) (getMeasuredHeight() / (100F / yCrop)));
        }

        applyRotation();
    }

    private BitmapDrawable getTile() {
        // Sizes are at least 1, because Bitmap.createBitmap rejects a zero dimension.
        int tileWidth = Math.max(1, getWidth());
        int tileHeight = Math.max(1, getHeight());

        boolean tileValid = true;

        if (tileDrawable == null) {
            tileValid = false;
        }

        // The bitmap is reused while it still exists and matches the view size, and is reallocated
        // when it has been recycled (as setTileMode does) or when it has been resized.
        if (tileBitmap == null || tileBitmap.isRecycled() ||
                tileBitmap.getWidth() != tileWidth || tileBitmap.getHeight() != tileHeight) {
            try {
                tileBitmap = Bitmap.createBitmap(tileWidth, tileHeight, Bitmap.Config.ARGB_8888);
                tileValid = false;
            } catch (Exception | OutOfMemoryError e) {
                KLog.error(tag, "Unable to create tile, out of memory");
                // Returns null on allocation failure, and drawAnimated then draws nothing this
                // frame.
                return null;
            }
        }
        if (!tileValid) {
            // A new drawable is needed whenever the bitmap was replaced or invalidateFx cleared
            // the old one.
            tileDrawable = new BitmapDrawable(null, tileBitmap);
        }
        tileDrawable.setTileModeX(tileMode.getTileModeX());
        tileDrawable.setTileModeY(tileMode.getTileModeY());

        // The bitmap is erased before each render so the previous frame does not show through
        // transparent areas.
        tileBitmap.eraseColor(Color.TRANSPARENT);
        tileCanvas.setBitmap(tileBitmap);
        tileCanvas.save();
        draw(tileCanvas);
        tileCanvas.restore();

        return tileDrawable;
    }

    @Override
    public void drawAnimated(Canvas canvas, RootLayout rootLayout, Transformation layoutTransformation) {
        // isAnimating is true in NORMAL mode, so tiling is skipped there and the view draws
        // normally.
        if (isAnimating()) {
            return;
        }

        getDrawingRect(drawingRect);

        // Turns the drawing rect into the parent's coordinates, so left and top give the view's
        // position in its parent.
        if (getParent() != null) {
            ((ViewGroup) getParent()).offsetDescendantRectToMyCoords(this, drawingRect);
        }

        int width = drawingRect.width();
        int height = drawingRect.height();
        int left = drawingRect.left;
        int top = drawingRect.top;

        float scaleX = layoutTransformation.getScaleX();
        float scaleY = layoutTransformation.getScaleY();
        float tx = layoutTransformation.getTranslateX();
        float ty = layoutTransformation.getTranslateY();

        // Finds the phase of the tile pattern so tiles stay aligned with the view's position under
        // translation. For example, with a width of 100, scale 1 and left 30, the integer part is
        // 0, and (30 + tx) % 200 minus tx gives an offset of 30 for any tx below 170.
        float offsetX = ((getWidth() / scaleX) / (width * 2));
        float offsetY = ((getHeight() / scaleY) / (height * 2));
        offsetX = -(((int) offsetX * width * 2) - ((left + tx) % (width * 2))) - tx;
        offsetY = -(((int) offsetY * height * 2) - ((top + ty) % (height * 2))) - ty;

        // The tiled area spans three times the root size after undoing the scale. A root 1080 wide
        // at scale 1 gives a rect reaching from -3240 to 3240.
        int layoutWidth = (int) (rootLayout.getWidth() / scaleX) * 3;
        int layoutHeight = (int) (rootLayout.getHeight() / scaleY) * 3;

        // Horizontal and vertical modes repeat along one axis only and keep the view's own extent
        // on the other axis. The left and right modes extend the area from one side.
        if (tileMode.isHorizontal()) {
            canvas.translate(offsetX, drawingRect.top);
            drawingRect.set(-layoutWidth, 0, layoutWidth, drawingRect.height());
        } else if (tileMode.isVertical()) {
            canvas.translate(drawingRect.left, offsetY);
            drawingRect.set(0, -layoutHeight, drawingRect.width(), layoutHeight);
        } else if (tileMode.isLeft()) {
            canvas.translate(offsetX, offsetY);
            drawingRect.set(-layoutWidth, -layoutHeight, drawingRect.right - (int) offsetX, layoutHeight);
        } else if (tileMode.isRight()) {
            canvas.translate(drawingRect.left, offsetY);
            drawingRect.set(0, 0, layoutWidth, layoutHeight);
        } else {
            canvas.translate(offsetX, offsetY);
            drawingRect.set(-layoutWidth, -layoutHeight, layoutWidth, layoutHeight);
        }

        // getTile and the bounds and filter changes on the shared drawable run under a lock on
        // drawingRect.
        synchronized (drawingRect) {
            BitmapDrawable tile = getTile();
            if (tile != null) {
                tile.setBounds(drawingRect);
                // The layout's color matrix, when present, tints the whole tile. Otherwise any
                // earlier filter is cleared.
                if (layoutTransformation.hasColorFilter()) {
                    tile.setColorFilter(new ColorMatrixColorFilter(layoutTransformation.getColorMatrix()));
                } else {
                    tile.setColorFilter(null);
                }
                tile.draw(canvas);
            }
        }
    }

    public void setXCrop(float crop) {
        if (xCrop != crop) {
            // The check uses the raw argument before clamping. Passing 150 when xCrop is already
            // 100 therefore still triggers a relayout.
            xCrop = MathHelper.clamp(0, 100, crop);
            requestLayout();
            invalidate();
        }
    }

    public void setYCrop(float crop) {
        if (yCrop != crop) {
            yCrop = MathHelper.clamp(0, 100, crop);
            requestLayout();
            invalidate();
        }
    }

    public LayerTileMode getTileMode() {
        return tileMode;
    }

    public void setTileMode(LayerTileMode mode) {
        if (mode != tileMode) {
            tileMode = mode;
            // Leaving tiled mode frees the tile bitmap. getTile would make a new one if tiling
            // resumes, because it checks isRecycled.
            if (tileMode == LayerTileMode.NORMAL && tileBitmap != null && !tileBitmap.isRecycled()) {
                tileBitmap.recycle();
            }
            // Only tiled modes need onDraw to run.
            setWillNotDraw(tileMode == LayerTileMode.NORMAL);
            requestLayout();
            invalidate();
        }
    }

    @Override
    public boolean isRotating() {
        return getRotationHelper().getRotate().isAnimated();
    }

    @Override
    public void updateRotation() {
        getRotationHelper().applyToView();
    }

    @Override
    public boolean isAnimating() {
        return tileMode == LayerTileMode.NORMAL;
    }

    @Override
    public boolean needsRedraw() {
        // The view reports a need to redraw only while it has an FxLayoutHelper whose effect is
        // supported.
        return fxHelper != null && fxHelper.isSupported();
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // An own drawing canvas without a drawing cache gets an offscreen layer, so effects
        // composite against this view's content alone. The single restore at the end balances
        // either save.
        if (ownDrawingCanvas && !isDrawingCacheEnabled()) {
            canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);
        } else {
            canvas.save();
        }
        // The canvas rotation is applied here when the helper reports rotation as not enabled.
        if (!rotationHelper.isRotationEnabled()) {
            getRotationMode().apply(canvas, this, kContext, getRotationOffset());
        }
        if (fxHelper != null) {
            // Effects are drawn in two passes, one behind the children and one over them.
            fxHelper.drawBehind(canvas);
        }
        super.dispatchDraw(canvas);
        if (fxHelper != null) {
            fxHelper.drawFx(this, canvas);
        }
        canvas.restore();
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        canvas.save();
        // A child that ClipHelper reports as clipped is not drawn. Its save is undone and true is
        // returned.
        boolean clipped = clipHelper.clip(canvas, child, null);
        if (clipped) {
            canvas.restore();
            return true;
        }

        boolean more = super.drawChild(canvas, child, drawingTime);
        canvas.restore();
        return more;
    }

    @Override
    public void invalidateFx() {
        if (fxHelper != null) {
            fxHelper.invalidateMask();
        }
        if (tileMode != LayerTileMode.NORMAL) {
            // Clearing the drawable makes the next getTile build a fresh one.
            tileDrawable = null;
            invalidate();
        }
    }

    @Override
    public int getPaddingBottom() {
        // Each side's padding is at least the helper's shadow padding when a helper exists. The
        // same rule holds for all four sides.
        return Math.max(super.getPaddingBottom(), fxHelper != null ? fxHelper.getShadowPadding() : 0);
    }

    @Override
    public int getPaddingLeft() {
        return Math.max(super.getPaddingLeft(), fxHelper != null ? fxHelper.getShadowPadding() : 0);
    }

    @Override
    public int getPaddingRight() {
        return Math.max(super.getPaddingRight(), fxHelper != null ? fxHelper.getShadowPadding() : 0);
    }

    @Override
    public int getPaddingTop() {
        return Math.max(super.getPaddingTop(), fxHelper != null ? fxHelper.getShadowPadding() : 0);
    }

    @Override
    public RotationHelper getRotationHelper() {
        return rotationHelper;
    }

    public Rotate getRotationMode() {
        return getRotationHelper().getRotate();
    }

    public float getRotationOffset() {
        return getRotationHelper().getRotationAngle();
    }

    public void setOwnDrawingCanvas(boolean own) {
        ownDrawingCanvas = own;
        invalidate();
    }

    @Override
    public void setFxBlurRadius(float radius) {
        // Every effect setter creates the helper on first use. Blur and mode changes repaint and
        // relayout only when the value actually changes.
        if (fxHelper == null) {
            fxHelper = new FxLayoutHelper();
        }
        if (fxHelper.getBlurRadius() != radius) {
            fxHelper.setBlurRadius(radius);
            invalidate();
            requestLayout();
        }
    }

    @Override
    public void setFxMode(LayerFx fxMode) {
        if (fxHelper == null) {
            fxHelper = new FxLayoutHelper();
        }
        if (fxHelper.getFxMode() != fxMode) {
            fxHelper.setFxMode(fxMode);
            invalidate();
            requestLayout();
        }
    }

    @Override
    public void setFxBgColor(int bgColor) {
        if (fxHelper == null) {
            fxHelper = new FxLayoutHelper();
        }
        fxHelper.setBgColor(bgColor);
        invalidate();
    }

    @Override
    public void setFxFgColor(int fgColor) {
        if (fxHelper == null) {
            fxHelper = new FxLayoutHelper();
        }
        fxHelper.setFgColor(fgColor);
        invalidate();
    }

    @Override
    public void setFxShadowDistance(float distance) {
        if (fxHelper == null) {
            fxHelper = new FxLayoutHelper();
        }
        // The shadow distance always repaints and relayouts, while the shadow angle and the colors
        // only repaint.
        fxHelper.setShadowDistance(distance);
        invalidate();
        requestLayout();
    }

    @Override
    public void setFxShadowAngle(float angle) {
        if (fxHelper == null) {
            fxHelper = new FxLayoutHelper();
        }
        fxHelper.setShadowAngle(angle);
        invalidate();
    }

}
