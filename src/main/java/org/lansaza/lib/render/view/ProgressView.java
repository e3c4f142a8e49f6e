/*
 * Holds a progress indicator's settings, pushes them into a ProgressPath and paints the result.
 * Most setters ignore unchanged values and call updatePath. That method sends every setting to the
 * path, rebuilds its geometry and bounds rect, refreshes the foreground shader, then invalidates
 * and requests layout. Color setters only adjust the paints or shader and invalidate. onMeasure
 * sizes the view to the bounds rect plus padding, and onDraw moves the origin to the rect's centre
 * before the path draws.
 */
package org.lansaza.lib.render.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;

import org.lansaza.lib.KContext;
import org.lansaza.lib.KLog;
import org.lansaza.lib.options.PaintMode;
import org.lansaza.lib.options.Progress;
import org.lansaza.lib.options.ProgressAlign;
import org.lansaza.lib.options.ProgressColorMode;
import org.lansaza.lib.options.ProgressMode;
import org.lansaza.lib.options.ProgressShape;
import org.lansaza.lib.options.ProgressStyle;
import org.lansaza.lib.options.Rotate;

public class ProgressView extends ModuleView implements AnimatedView {

    private final static String TAG = KLog.makeLogTag(ProgressView.class);

    /**
     * Created on the first updatePath and reused afterwards, so every path setting is resent on
     * each update.
     */
    private ProgressPath path;

    private ProgressMode mode = ProgressMode.FLAT;
    private ProgressStyle style = ProgressStyle.LINEAR;
    private ProgressShape shape = ProgressShape.SQUARE;
    private Progress progress = Progress.BATTERY;

    private float shapeWidth = 10;
    private float shapeHeight = 10;
    private float size = 100;
    private float min = 0;
    private float max = 100;
    private float level = 100;
    private float growAmount = 2f;
    private float itemRotation = 0f;
    private int itemCount = 24;
    private ProgressAlign align = ProgressAlign.CENTER;
    private ProgressColorMode colorMode = ProgressColorMode.FLAT;

    /**
     * Gradient end color and color list read only by updateShader. The list is used only when it
     * has more than one color.
     */
    private int gradientColor = Color.DKGRAY;
    private int[] gradientColors = {Color.DKGRAY};

    private Matrix matrix = new Matrix();
    private Paint fgPaint = new Paint();
    private Paint bgPaint = new Paint();
    /**
     * Bounds written by ProgressPath.updateBounds and read by onMeasure and onDraw.
     */
    private RectF rect = new RectF();

    public ProgressView(KContext context, boolean isCtxPreview) {
        super(context, isCtxPreview);

        fgPaint.setAntiAlias(true);
        fgPaint.setDither(true);
        fgPaint.setColor(Color.WHITE);

        bgPaint.set(fgPaint);
        bgPaint.setColor(Color.GRAY);

        updatePath();
    }

    private void updatePath() {
        if (path == null) {
            path = new ProgressPath();
        }

        // The view's shapeWidth becomes the path's fill percent, and shapeHeight becomes the
        // path's shape height. updateBounds writes into rect, which onMeasure and onDraw read.
        path.setLevel(getProgressLevel())
                .setShape(shape)
                .setStyle(style)
                .setMode(mode)
                .setColorMode(colorMode)
                .setRotation(getPathRotation())
                .setItemRotation(itemRotation)
                .setItemCount(itemCount)
                .setFillPercent(shapeWidth)
                .setShapeHeight(shapeHeight)
                .setSize(size)
                .setGrowAmount(growAmount)
                .setAlign(align)
                .updateBounds(rect);

        updateShader();

        invalidate();
        requestLayout();
    }

    /**
     * Sets or clears the foreground paint's shader. The background paint never gets one.
     */
    private void updateShader() {
        matrix.reset();
        Shader shader = null;
        // Only MULTI_COLOR with a non-empty list, or GRADIENT, gets a shader. A MULTI_COLOR list
        // of one color falls back to the two-color gradient from the foreground color to
        // gradientColor.
        if ((gradientColors.length > 0 && colorMode == ProgressColorMode.MULTI_COLOR) || colorMode == ProgressColorMode.GRADIENT) {
            switch (style) {
                case LINEAR:
                    if (colorMode == ProgressColorMode.MULTI_COLOR && gradientColors.length > 1) {
                        // Horizontal gradient over the bar's span from -size/2 to size/2, clamped
                        // beyond it.
                        shader = new LinearGradient(-size / 2, 0, size / 2, 0, gradientColors, null, Shader.TileMode.CLAMP);
                    } else {
                        shader = new LinearGradient(-size / 2, 0, size / 2, 0, fgPaint.getColor(), gradientColor, Shader.TileMode.CLAMP);
                    }
                    break;
                case CIRCLE:
                    if (colorMode == ProgressColorMode.MULTI_COLOR && gradientColors.length > 1) {
                        shader = new SweepGradient(0, 0, gradientColors, null);
                    } else {
                        shader = new SweepGradient(0, 0, fgPaint.getColor(), gradientColor);
                    }
                    // A sweep gradient starts at three o'clock, and -90 moves its start to twelve
                    // o'clock where the ring begins. When mode.hasCount() is true it is turned
                    // back a further half item, 7.5° for 24 items, and finally by the path
                    // rotation.
                    matrix.postRotate(-90);
                    if (mode.hasCount()) {
                        matrix.postRotate(-360f / itemCount / 2);
                    }
                    break;
            }
        }
        if (shader != null) {
            matrix.postRotate(getPathRotation());
            shader.setLocalMatrix(matrix);
        }
        fgPaint.setShader(shader);
    }


    /**
     * Returns 0 when the rotation helper reports rotation enabled. Otherwise it returns the
     * rotation mode's angle for the current offset.
     */
    private float getPathRotation() {
        return getRotationHelper().isRotationEnabled()
                ? 0
                : getRotationMode().getRotation(getKContext(), getRotationOffset());
    }

    private float getProgressLevel() {
        // Maps the raw level onto item units before Progress.getLevel adjusts it. For example, 24
        // items with min 0, max 100 and level 50 give 12. The division is in float, so max equal
        // to min gives a non-finite value.
        return progress.getLevel(getKContext(), (itemCount / (max - min) * (level - min)));
    }

    private void applyRotation() {
        if (getRotationMode().isFlip()) {
            getRotationMode().apply(null, this, getKContext(), getRotationOffset());
        }
    }

    public Progress getProgress() {
        return progress;
    }

    @Override
    public boolean needsRedraw() {
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Only the rect's width and height are used. The path geometry is built around the origin,
        // so the origin is moved to the centre of the padded area.
        canvas.translate(rect.width() / 2 + getPaddingLeft(), rect.height() / 2 + getPaddingTop());
        path.draw(canvas, fgPaint, bgPaint);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are not consulted. The size is the bounds rect truncated to whole
        // pixels plus padding, so a width of 110.6 gives 110.
        setMeasuredDimension(
                (int) rect.width() + getPaddingLeft() + getPaddingRight(),
                (int) rect.height() + getPaddingTop() + getPaddingBottom());
        applyRotation();
    }

    public void setAlign(ProgressAlign align) {
        if (this.align != align) {
            this.align = align;
            updatePath();
        }
    }

    public void setBgColor(int color) {
        // Only a repaint is needed, because the background paint carries no shader.
        bgPaint.setColor(color);
        invalidate();
    }

    public void setFgColor(int color) {
        // The two-color gradients start from the foreground color, so the shader must be rebuilt
        // whenever it changes.
        fgPaint.setColor(color);
        updateShader();
        invalidate();
    }

    public void setGradientColor(int color) {
        gradientColor = color;
        updateShader();
        invalidate();
    }

    public void setGradientColors(int[] colors) {
        gradientColors = colors;
        updateShader();
        invalidate();
    }

    public void setGrowAmount(float growAmount) {
        if (this.growAmount != growAmount) {
            this.growAmount = growAmount;
            updatePath();
        }
    }

    public void setItemCount(int itemCount) {
        if (this.itemCount != itemCount) {
            this.itemCount = itemCount;
            updatePath();
        }
    }

    public void setItemRotation(float itemRotation) {
        if (this.itemRotation != itemRotation) {
            this.itemRotation = itemRotation;
            updatePath();
        }
    }

    public void setLevel(float level) {
        if (this.level != level) {
            this.level = level;
            updatePath();
        }
    }

    public void setMax(float max) {
        if (this.max != max) {
            this.max=max ;
            updatePath();
        }
    }

    public void setMin(float min) {
        if (this.min != min) {
            this.min=min ;
            updatePath();
        }
    }


    public void setProgress(Progress progress) {
        this.progress = progress;
        // Outside FLAT mode the item paths do not depend on level, because draw reads the level
        // directly, so a redraw is enough. FLAT spans are cut at the level and must be rebuilt.
        path.setLevel(getProgressLevel());
        if (mode == ProgressMode.FLAT) {
            updatePath();
        } else {
            invalidate();
        }
    }

    public void setProgressColorFilter(PaintMode paintMode) {
        paintMode.apply(fgPaint);
        paintMode.apply(bgPaint);
        invalidate();
    }

    public void setProgressColorMode(ProgressColorMode progressColorMode) {
        if (colorMode != progressColorMode) {
            colorMode = progressColorMode;
            // The path must be rebuilt because FLAT splits into three spans instead of two when
            // colorMode.currentMode() is true.
            updatePath();
            invalidate();
        }
    }

    public void setProgressMode(ProgressMode progressMode) {
        if (mode != progressMode) {
            this.mode = progressMode;
            updatePath();
        }
    }

    public void setProgressShape(ProgressShape progressShape) {
        if (this.shape != progressShape) {
            this.shape = progressShape;
            updatePath();
        }
    }

    public void setProgressStyle(ProgressStyle progressStyle) {
        if (this.style != progressStyle) {
            this.style = progressStyle;
            updateShader();
            updatePath();
        }
    }

    @Override
    public void setRotateMode(Rotate rotate) {
        super.setRotateMode(rotate);
        // No equality check here: both the path rotation and the shader rotation come from
        // getPathRotation, so any rotation change rebuilds both.
        updatePath();
    }

    @Override
    public void setRotateOffset(float rotateOffset) {
        super.setRotateOffset(rotateOffset);
        updatePath();
    }

    @Override
    public void setRotateRadius(float rotateRadius) {
        super.setRotateRadius(rotateRadius);
        updatePath();
    }

    public void setShapeHeight(float shapeHeight) {
        if (this.shapeHeight != shapeHeight) {
            this.shapeHeight = shapeHeight;
            updatePath();
        }
    }

    public void setShapeWidth(float shapeWidth) {
        if (this.shapeWidth != shapeWidth) {
            this.shapeWidth = shapeWidth;
            updatePath();
        }
    }

    public void setSize(float size) {
        if (this.size != size) {
            this.size = size;
            updatePath();
        }
    }

    @Override
    public void drawAnimated(Canvas canvas, RootLayout root, Transformation transformation) {

    }

    @Override
    public boolean isAnimating() {
        return true;
    }

}
