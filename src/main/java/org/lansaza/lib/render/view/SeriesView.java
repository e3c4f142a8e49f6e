/*
 * A view that holds the series settings, copies them into a single SeriesPath and draws it. Layout
 * setters store their value and call refresh. refresh reloads the typeface, pushes every setting
 * into the path, remeasures into bounds and rebuilds the foreground shader, then requests a redraw
 * and a layout. onMeasure sizes the view from those bounds plus padding, and onDraw shifts the
 * origin before drawing, because the path lays items out around the origin. Colour setters skip
 * remeasuring and only rebuild the shader or invalidate.
 */
package org.lansaza.lib.render.view;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;

import java.util.EnumSet;

import org.lansaza.lib.KContext;
import org.lansaza.lib.KFile;
import org.lansaza.lib.options.GrowMode;
import org.lansaza.lib.options.PaintMode;
import org.lansaza.lib.options.ProgressColorMode;
import org.lansaza.lib.options.ProgressStyle;
import org.lansaza.lib.options.Rotate;
import org.lansaza.lib.options.SeriesMode;
import org.lansaza.lib.options.SeriesSpacingMode;
import org.lansaza.lib.options.TextAlign;
import org.lansaza.lib.options.TextFilter;
import org.lansaza.lib.parser.ExpressionTemplate;

@SuppressLint("ViewConstructor")
public class SeriesView extends ModuleView implements AnimatedView {

    /**
     * Created on the first refresh and reused afterwards.
     */
    private SeriesPath seriesPath;
    private SeriesMode seriesMode = SeriesMode.DAY_OF_WEEK;
    private ProgressStyle progressStyle = ProgressStyle.LINEAR;
    private SeriesSpacingMode spacingMode = SeriesSpacingMode.FIXED_SPACING;
    private EnumSet<TextFilter> textFilters = EnumSet.noneOf(TextFilter.class);
    private GrowMode growMode = GrowMode.PROGRESSIVE;

    /**
     * Passed to the path as its size, and also sets the span of the linear gradient.
     */
    private float radius = 100.0f;
    private float spacing = 0.0f;
    private float textSize = 80.0f;
    private TextAlign textAlign = TextAlign.LEFT;
    private float itemRotation = 0.0f;
    private float growAmount = 0.0f;
    private int customCount = 10;
    private ExpressionTemplate currentExpression;
    private ExpressionTemplate valueExpression;

    private KFile typefaceFile = null;
    private ProgressColorMode colorMode = ProgressColorMode.FLAT;
    /**
     * Second colour of the two-colour gradient, whose first colour is the foreground colour.
     */
    private int gradientColor = Color.DKGRAY;
    private int[] gradientColors = new int[]{Color.DKGRAY};
    /**
     * Reset on every updateShader call, so rotations do not accumulate.
     */
    private Matrix shaderMatrix = new Matrix();
    private TextPaint fgPaint;
    private TextPaint bgPaint;

    /**
     * Filled by SeriesPath.measure; onMeasure and onDraw read it.
     */
    private RectF bounds;

    public SeriesView(KContext context, boolean draft) {
        super(context, draft);

        bounds = new RectF();

        fgPaint = new TextPaint();
        fgPaint.setAntiAlias(true);
        fgPaint.setDither(true);
        fgPaint.setColor(Color.WHITE);
        fgPaint.setTextSize(textSize);

        bgPaint = new TextPaint();
        bgPaint.set(fgPaint);
        bgPaint.setColor(Color.GRAY);

        // Measuring here gives bounds a value before the first onMeasure.
        refresh();
    }

    private void refresh() {
        if (seriesPath == null) {
            seriesPath = new SeriesPath(getKContext());
        }

        Typeface selectedTypeface = getKContext().getFileManager().loadTypeface(typefaceFile);
        // The loaded typeface is always applied, including the default one.
        fgPaint.setTypeface(selectedTypeface);
        bgPaint.setTypeface(selectedTypeface);

        seriesPath.setSeriesMode(seriesMode)
                .setProgressStyle(progressStyle)
                .setSpacingMode(spacingMode)
                .setSpacing(spacing)
                .setSize(radius)
                .setColorMode(colorMode)
                .setGrowMode(growMode)
                .setGrowAmount(growAmount)
                .setPathRotation(getPathRotation())
                .setItemRotation(itemRotation)
                .setCustomCount(customCount)
                .setTextAlign(textAlign)
                .setValueExpression(valueExpression)
                .setCurrentExpression(currentExpression)
                .setTextSize(fgPaint.getTextSize())
                .setTextFilters(textFilters)
                .measure(bounds, fgPaint, bgPaint);

        updateShader();

        // requestLayout is needed as well as invalidate, because the new bounds can change the
        // view's size.
        invalidate();
        requestLayout();
    }

    /**
     * A shader is built only for MULTI_COLOR with at least one colour, or for GRADIENT.
     * MULTI_COLOR with a single colour falls back to the foreground-to-gradientColor pair, and
     * every other mode clears the shader.
     */
    private void updateShader() {

        Shader shader = null;

        shaderMatrix.reset();

        if ((gradientColors.length > 0 && colorMode == ProgressColorMode.MULTI_COLOR) || colorMode == ProgressColorMode.GRADIENT) {
            switch (progressStyle) {
                case CIRCLE:
                    if (colorMode == ProgressColorMode.MULTI_COLOR && gradientColors.length > 1) {
                        shader = new SweepGradient(0, 0, gradientColors, null);
                    } else {
                        shader = new SweepGradient(0, 0, fgPaint.getColor(), gradientColor);
                    }
                    // A sweep gradient starts along the positive x axis; rotating it by -90 starts
                    // the colours at the top of the circle.
                    shaderMatrix.postRotate(-90);
                    break;
                case LINEAR:
                    if (colorMode == ProgressColorMode.MULTI_COLOR && gradientColors.length > 1) {
                        // The gradient spans -radius/2 to radius/2 on x and clamps beyond,
                        // matching the slots of an index-spaced linear series.
                        shader = new LinearGradient(-radius / 2, 0, radius / 2, 0, gradientColors, null, Shader.TileMode.CLAMP);
                    } else {
                        shader = new LinearGradient(-radius / 2, 0, radius / 2, 0, fgPaint.getColor(), gradientColor, Shader.TileMode.CLAMP);
                    }
                    break;
            }

        }

        if (shader != null) {
            // Applied after the -90 turn, so the gradient follows the same rotation as the layout.
            shaderMatrix.postRotate(getPathRotation());
            shader.setLocalMatrix(shaderMatrix);
        }

        // Only the foreground paint gets the shader; the background keeps its flat colour.
        fgPaint.setShader(shader);
    }

    private float getPathRotation() {
        // Returns 0 when the rotation helper reports rotation enabled; otherwise returns the angle
        // that the rotate mode derives from the helper's rotation angle.
        return getRotationHelper().isRotationEnabled() ? 0.0f : getRotationHelper().getRotate().getRotation(getKContext(), getRotationHelper().getRotationAngle());
    }

    private void applyRotation() {
        // Only flip modes are applied, and they are applied during onMeasure.
        if (getRotationMode().isFlip()) {
            getRotationMode().apply(null, this, getKContext(), getRotationOffset());
        }
    }

    public ExpressionTemplate getCurrentExpression() {
        return currentExpression;
    }

    public ProgressStyle getProgressStyle() {
        return progressStyle;
    }

    public SeriesMode getSeriesMode() {
        return seriesMode;
    }

    public ExpressionTemplate getValueExpression() {
        return valueExpression;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();

        Typeface selectedTypeface = getKContext().getFileManager().loadTypeface(typefaceFile);
        // A reference comparison: if the file manager now returns a different Typeface instance, a
        // full refresh remeasures with the new glyphs.
        if (fgPaint.getTypeface() != selectedTypeface) {
            refresh();
        }

        // Moves the origin by half the bounds size plus padding, since the path places items
        // around the origin.
        canvas.translate((bounds.width() / 2.0f) + getPaddingLeft(), (bounds.height() / 2.0f) + getPaddingTop());
        seriesPath.draw(canvas, fgPaint, bgPaint);

        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size comes only from the measured bounds, truncated to whole pixels, plus padding.
        setMeasuredDimension((int) bounds.width() + getPaddingLeft() + getPaddingRight(), (int) bounds.height() + getPaddingTop() + getPaddingBottom());
        applyRotation();
    }

    public void setBgColor(int color) {
        bgPaint.setColor(color);
        invalidate();
    }

    /**
     * Null or empty text drops the expression. Otherwise the existing template is reused and given
     * the new text.
     */
    public void setCurrentExpression(String text) {
        if (!TextUtils.isEmpty(text)) {
            if (currentExpression == null) {
                currentExpression = new ExpressionTemplate(getKContext());
            }
            currentExpression.setText(text);
            refresh();
        } else {
            currentExpression = null;
            refresh();
        }
    }

    public void setCustomCount(int count) {
        // Equality guards like this one avoid remeasuring when the value has not changed.
        if (customCount != count) {
            customCount = count;
            refresh();
        }
    }

    public void setFgColor(int color) {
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

    public void setGrowAmount(float amount) {
        if (growAmount != amount) {
            growAmount = amount;
            refresh();
        }
    }

    public void setGrowMode(GrowMode growMode) {
        if (this.growMode != growMode) {
            this.growMode = growMode;
            refresh();
        }
    }

    public void setItemRotation(float angle) {
        if (itemRotation != angle) {
            itemRotation = angle;
            refresh();
        }
    }

    /**
     * Applied to both paints without remeasuring, since it only changes how they paint.
     */
    public void setProgressColorFilter(PaintMode paintMode) {
        paintMode.apply(fgPaint);
        paintMode.apply(bgPaint);
        invalidate();
    }

    /**
     * The colour mode decides which paint each item uses and whether a shader exists, so a full
     * refresh is needed.
     */
    public void setProgressColorMode(ProgressColorMode mode) {
        if (colorMode != mode) {
            colorMode = mode;
            refresh();
            invalidate();
        }
    }

    public void setProgressStyle(ProgressStyle type) {
        if (progressStyle != type) {
            progressStyle = type;
            refresh();
        }
    }

    @Override
    public void setRotateMode(Rotate rotateMode) {
        // Rotation settings feed getPathRotation, so the path is remeasured after each change.
        super.setRotateMode(rotateMode);
        refresh();
    }

    @Override
    public void setRotateOffset(float rotateOffset) {
        super.setRotateOffset(rotateOffset);
        refresh();
    }

    @Override
    public void setRotateRadius(float rotateRadius) {
        super.setRotateRadius(rotateRadius);
        refresh();
    }

    public void setSeriesMode(SeriesMode mode) {
        seriesMode = mode;
        refresh();
    }

    public void setSize(float s) {
        if (radius != s) {
            radius = s;
            refresh();
        }
    }

    public void setSpacing(float spacing) {
        if (this.spacing != spacing) {
            this.spacing = spacing;
            refresh();
        }
    }

    public void setSpacingMode(SeriesSpacingMode mode) {
        if (spacingMode != mode) {
            spacingMode = mode;
            refresh();
        }
    }

    public void setTextAlign(TextAlign align) {
        if (textAlign != align) {
            textAlign = align;
            refresh();
        }
    }

    public void setTextFilter(EnumSet<TextFilter> filters) {
        if (!textFilters.equals(filters)) {
            textFilters = filters;
            refresh();
        }
    }

    public void setTextSize(float s) {
        if (textSize != s) {
            // Both paints get the new size before refresh, which reads the size back from fgPaint.
            fgPaint.setTextSize(s);
            bgPaint.setTextSize(s);
            textSize = s;
            refresh();
        }
    }

    public void setTypeface(KFile file) {
        // Files are compared with KFile.isSameFile, not by reference.
        if (!KFile.isSameFile(typefaceFile, file)) {
            typefaceFile = file;
            refresh();
        }
    }

    public void setValueExpression(String text) {
        if (!TextUtils.isEmpty(text)) {
            if (valueExpression == null) {
                valueExpression = new ExpressionTemplate(getKContext());
            }
            valueExpression.setText(text);
            refresh();
        } else {
            valueExpression = null;
            refresh();
        }
    }

    @Override
    public void drawAnimated(Canvas canvas, RootLayout parent, Transformation t) {

    }

    @Override
    public boolean isAnimating() {
        return true;
    }

    @Override
    public boolean needsRedraw() {
        return false;
    }

}
