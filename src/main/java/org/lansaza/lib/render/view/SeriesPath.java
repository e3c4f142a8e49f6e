/*
 * Turns a series of text labels into glyph outlines and lays them out centred on the origin,
 * either along a straight line or around a circle. measure must run before draw. It asks the
 * series mode for the current index, the item count and each label, and builds one Path per label,
 * scaled by the grow settings. It then rotates and places every path and writes the union of their
 * placed boxes into the caller's rectangle. draw paints the stored paths. The matrix, point and
 * rectangles are scratch state shared by the helpers, so each helper relies on bounds holding the
 * box of the item being handled.
 */
package org.lansaza.lib.render.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextPaint;

import java.util.EnumSet;
import java.util.LinkedList;

import org.lansaza.config.LocaleSettings;
import org.lansaza.lib.KContext;
import org.lansaza.lib.KLog;
import org.lansaza.lib.options.GrowMode;
import org.lansaza.lib.options.ProgressColorMode;
import org.lansaza.lib.options.ProgressStyle;
import org.lansaza.lib.options.SeriesMode;
import org.lansaza.lib.options.SeriesSpacingMode;
import org.lansaza.lib.options.TextAlign;
import org.lansaza.lib.options.TextFilter;
import org.lansaza.lib.parser.ExpressionTemplate;

public class SeriesPath {

    private static final String TAG = KLog.getTag(SeriesPath.class);

    private final KContext kContext;
    /**
     * Filled by measure in series index order and read by draw; cleared at the start of every
     * measure.
     */
    private final LinkedList<Path> paths = new LinkedList<>();
    /**
     * Scratch matrix, reset and reused by buildPath, rotatePath and both placement methods.
     */
    private Matrix matrix;
    private EnumSet<TextFilter> textFilters = EnumSet.noneOf(TextFilter.class);
    private SeriesSpacingMode spacingMode = SeriesSpacingMode.FIXED_SPACING;
    private float spacing = 0.0f;
    private float radius = 100.0f;
    private float growAmount = 0.0f;
    private float pathRotation = 0.0f;
    private float itemRotation = 0.0f;
    private int count = 24;
    private int customCount = 10;
    private float textSize = 0.0f;
    /**
     * Largest item width times its scale factor, from measure's first pass; it pads every item's
     * reserved box and drives left/right alignment shifts.
     */
    private float maxWidth = 0;
    /**
     * Smallest bounds centre Y over all items, starting from 0 so it is never positive; linear
     * layouts shift by it vertically.
     */
    private float minCenterY = 0.0f;
    /**
     * Sum over all items of spacing plus itemExtent; in fixed spacing it is the length of the line
     * or the circumference of the circle.
     */
    private float totalSpan = 0.0f;
    private TextAlign textAlign = TextAlign.LEFT;
    private ProgressColorMode colorMode = ProgressColorMode.FLAT;
    private GrowMode growMode = GrowMode.PROGRESSIVE;
    private ProgressStyle style = ProgressStyle.LINEAR;
    private SeriesMode seriesMode = SeriesMode.DAY_OF_WEEK;
    /**
     * Overwritten by the series mode at each measure; compared against indices by growFactor and
     * pickPaint.
     */
    private int currentIndex = 1;
    private ExpressionTemplate valueExpression;
    private ExpressionTemplate currentExpression;
    private PointF point;
    /**
     * Box of the item currently being processed; alignOffset, itemExtent and the placement methods
     * all read it.
     */
    private RectF bounds;
    private RectF transformedBounds;

    public SeriesPath(KContext context) {
        kContext = context;
        matrix = new Matrix();
        point = new PointF();
        bounds = new RectF();
        transformedBounds = new RectF();
    }

    /**
     * Moves a radius inward for LEFT and outward for RIGHT by the item's bounds centre projected
     * onto the item rotation. Other alignments leave it unchanged. Example: at itemRotation 90
     * with a bounds centre of (20, -30), sin is 1 and cos is about 0, so LEFT subtracts 20.
     */
    private float alignOffset(float value) {
        if (textAlign == TextAlign.LEFT) {
            value -= (float) (bounds.centerX() * Math.sin(Math.toRadians(itemRotation)));
            value -= (float) (bounds.centerY() * Math.cos(Math.toRadians(itemRotation)));
        } else if (textAlign == TextAlign.RIGHT) {
            value += (float) (bounds.centerX() * Math.sin(Math.toRadians(itemRotation)));
            value += (float) (bounds.centerY() * Math.cos(Math.toRadians(itemRotation)));
        }
        return value;
    }

    public SeriesPath setSpacingMode(SeriesSpacingMode spacingMode) {
        this.spacingMode = spacingMode;
        return this;
    }

    public SeriesPath setItemRotation(float itemRotation) {
        this.itemRotation = itemRotation;
        return this;
    }

    public SeriesPath setPathRotation(float angle) {
        pathRotation = angle;
        return this;
    }

    public SeriesPath setSize(float radius) {
        this.radius = radius;
        return this;
    }

    public SeriesPath setSpacing(float spacing) {
        this.spacing = spacing;
        return this;
    }

    public SeriesPath setTextSize(float size) {
        textSize = size;
        return this;
    }

    @Override
    public String toString() {
        return String.format("[Rad:%f, Count:%d]", radius, count);
    }

    /**
     * Space an item takes along the path: its width weighted by |cos| of the item rotation, plus
     * the grown text size weighted by |sin|. At rotation 0 this is just the bounds width; at 90 it
     * is textSize times growFactor(index).
     */
    private float itemExtent(int index) {
        return (float) (bounds.width() * Math.abs(Math.cos(Math.toRadians(itemRotation))) + growOffset(index) * Math.abs(Math.sin(Math.toRadians(itemRotation))));
    }

    private float growOffset(int index) {
        return textSize * growFactor(index);
    }

    public SeriesPath setColorMode(ProgressColorMode colorMode) {
        this.colorMode = colorMode;
        return this;
    }

    public SeriesPath setValueExpression(ExpressionTemplate valueExpression) {
        this.valueExpression = valueExpression;
        return this;
    }

    /**
     * Returns 1 when growAmount is 0. PROGRESSIVE grows linearly with the index: growAmount 0.5,
     * count 10 and index 4 give 1 + 0.05 * 4 = 1.2. CURRENT gives 1 + growAmount only at
     * currentIndex, and 1 elsewhere. Any other mode returns 1.
     */
    private float growFactor(int index) {
        float factor = 1.0f;
        if (growAmount != 0) {
            float step = growAmount;
            if (growMode == GrowMode.PROGRESSIVE) {
                step = growAmount / count * index;
            } else if (growMode != GrowMode.CURRENT || currentIndex != index) {
                return factor;
            }
            factor = 1.0f + step;
        }
        return factor;
    }

    public SeriesPath setGrowMode(GrowMode growMode) {
        this.growMode = growMode;
        return this;
    }

    public SeriesPath setTextFilters(EnumSet<TextFilter> filters) {
        textFilters = filters;
        return this;
    }

    public SeriesPath setGrowAmount(float amount) {
        growAmount = amount;
        return this;
    }

    public SeriesPath setCustomCount(int amount) {
        customCount = amount;
        return this;
    }

    public SeriesPath setTextAlign(TextAlign align) {
        textAlign = align;
        return this;
    }

    public SeriesPath setCurrentExpression(ExpressionTemplate currentExpression) {
        this.currentExpression = currentExpression;
        return this;
    }

    public SeriesPath setSeriesMode(SeriesMode mode) {
        seriesMode = mode;
        return this;
    }

    public SeriesPath setProgressStyle(ProgressStyle style) {
        this.style = style;
        return this;
    }

    public void measure(RectF finalBounds, TextPaint fgPaint, TextPaint bgPaint) {
        finalBounds.setEmpty();

        LocaleSettings localeConfig = LocaleSettings.Companion.get(kContext.getContext());

        currentIndex = seriesMode.getCurrent(kContext, currentExpression);
        // A negative count is clamped to 0; with no items the paths stay empty and the bounds
        // empty, so draw paints nothing.
        count = Math.max(0, seriesMode.getCount(kContext, customCount));

        paths.clear();
        if (count == 0) {
            finalBounds.setEmpty();
            return;
        }

        // Running distance along the path, used only in fixed spacing.
        float offset = 0;
        maxWidth = 0;
        minCenterY = 0;
        totalSpan = 0;
        float pathWidth = Float.MAX_VALUE;
        for (int i = 0; i < count; i++) {
            String itemText = seriesMode.getValue(i, kContext, valueExpression);
            String itemFilteredText = TextFilter.apply(textFilters, itemText, localeConfig.getLocale());
            Path renderPath = buildPath(fgPaint, bgPaint, i, itemFilteredText);
            // Equals 2 + growAmount - growFactor(i), so it is 1 with no growth; in the growFactor
            // example above it is 2 + 0.5 - 1.2 = 1.3. maxWidth uses the width times this value.
            float scaleFactor = 1 + growAmount - growFactor(i) + 1;
            // The bounds are taken after buildPath scaled the path, and itemExtent on the next
            // lines reads them, so this must come first.
            renderPath.computeBounds(bounds, true);
            pathWidth = Math.min(pathWidth, bounds.width() / scaleFactor);
            minCenterY = Math.min(minCenterY, bounds.centerY());
            totalSpan += spacing + itemExtent(i);
            maxWidth = Math.max(maxWidth, bounds.width() * scaleFactor);
            paths.addLast(renderPath);
        }

        // Rotate and place every item, collecting the overall bounds
        for (int i = 0; i < count; i++) {
            Path pos = paths.get(i);
            // The first pass left bounds holding the last item's box, so each path's box is
            // computed again here.
            pos.computeBounds(bounds, true);
            transformedBounds.set(bounds);
            // Widens the placed box to maxWidth from its left edge, so every item reserves the
            // same width in the union.
            transformedBounds.right += maxWidth - transformedBounds.width();
            rotatePath(pos);
            if (spacingMode == SeriesSpacingMode.FIXED_SPACING) {
                // Half the extent before and after placement puts offset on each item's centre.
                // With extents 40 and 60 and spacing 10, the centres land at 20 and 20 + 10 + 20 +
                // 30 = 80.
                offset += itemExtent(i) / 2;
                placeByOffset(pos, offset);
                offset = offset + spacing + itemExtent(i) / 2;
            } else {
                placeByIndex(pos, i);
            }
            finalBounds.union(transformedBounds);
        }

        switch (style) {
            case CIRCLE:
                // A square symmetric about the origin, with a half side equal to the largest
                // absolute edge rounded up, so centring the rectangle also centres the circle.
                float val = (float) Math.ceil(Math.max(Math.max(Math.abs(finalBounds.left), Math.abs(finalBounds.right)),
                        Math.max(Math.abs(finalBounds.top), Math.abs(finalBounds.bottom))));
                finalBounds.set(-val, -val, val, val);
                break;
            case LINEAR:
                if (spacingMode == SeriesSpacingMode.FIXED_SPACING) {
                    // In fixed spacing, linear bounds are padded by twice the spacing on every
                    // side.
                    finalBounds.top -= spacing * 2;
                    finalBounds.left -= spacing * 2;
                    finalBounds.bottom += spacing * 2;
                    finalBounds.right += spacing * 2;
                }
                break;
        }
    }

    public void draw(Canvas canvas, TextPaint fgPaint, TextPaint bgPaint) {
        // Painting in reverse index order means lower indices end up on top where items overlap.
        for (int i = paths.size() - 1; i >= 0; i--) {
            drawPath(canvas, paths.get(i), pickPaint(fgPaint, bgPaint, i));
        }
    }

    private void drawPath(Canvas canvas, Path path, Paint paint) {
        // A fully transparent paint is skipped.
        if (Color.alpha(paint.getColor()) != 0) {
            canvas.drawPath(path, paint);
        }
    }

    /**
     * The glyph outline starts at the origin on a baseline at y = 0. When growth is on, it is
     * scaled about the origin by growFactor.
     */
    private Path buildPath(TextPaint fgPaint, TextPaint bgPaint, int index, String text) {
        TextPaint paint = pickPaint(fgPaint, bgPaint, index);
        Path path = new Path();
        paint.getTextPath(text, 0, text.length(), 0, 0, path);
        path.close();
        if (growAmount != 0) {
            matrix.reset();
            float factor = growFactor(index);
            matrix.postScale(factor, factor);
            path.transform(matrix);
        }
        return path;
    }

    private void rotatePath(Path path) {
        matrix.reset();
        // Rotates about the unrotated box centre and maps transformedBounds with the same matrix,
        // so the union tracks the rotated box.
        matrix.preRotate(itemRotation, bounds.centerX(), bounds.centerY());
        matrix.mapRect(transformedBounds);
        path.transform(matrix);
    }

    /**
     * Gives every item an equal slot, whatever its width.
     */
    private void placeByIndex(Path path, int index) {
        matrix.reset();
        if (style == ProgressStyle.CIRCLE) {
            // For example, count 4 and index 1 give 90 degrees plus the path rotation. The circle
            // radius is half the size, adjusted by alignOffset.
            float ang = 360.0f / count * index + pathRotation;
            float rad = alignOffset(radius / 2);
            matrix.preRotate(ang, 0, 0);
            // Moves the angle back by half the item's arc length at that radius, so the text sits
            // across its slot.
            ang -= (float) ((bounds.width() + bounds.left) / 2 / (2 * rad * Math.PI) * 360.0);
            ShapeHelper.computeCirclePoint(point, 0, 0, rad, ang - 90);
            matrix.postTranslate(point.x, point.y);
            matrix.mapRect(transformedBounds);
        } else if (style == ProgressStyle.LINEAR) {
            // Slot centre minus the item's own centre; with radius 100, count 4 and index 0 the
            // slot centre is 12.5 - 50 = -37.5.
            float translateX = radius / count * (index + 0.5f) - radius / 2 - bounds.centerX();
            float translateY = -minCenterY;
            matrix.preTranslate(translateX, translateY);
            matrix.postRotate(pathRotation, 0, 0);
            // The reserved box is mapped before the alignment shift, then the matrix is reset, so
            // the shift moves only the path within its padded box.
            matrix.mapRect(transformedBounds);
            matrix.reset();
            if (textAlign == TextAlign.LEFT) {
                // LEFT pulls the item back by half its unused width along the item rotation, and
                // RIGHT pushes it forward by the same amount.
                float diff = (maxWidth - bounds.width()) / 2;
                translateX -= Math.cos(Math.toRadians(itemRotation)) * diff;
                translateY -= Math.sin(Math.toRadians(itemRotation)) * diff;
            } else if (textAlign == TextAlign.RIGHT) {
                float diff = (maxWidth - bounds.width()) / 2;
                translateX += Math.cos(Math.toRadians(itemRotation)) * diff;
                translateY += Math.sin(Math.toRadians(itemRotation)) * diff;
            }
            matrix.preTranslate(translateX, translateY);
            matrix.postRotate(pathRotation, 0, 0);
        }
        path.transform(matrix);
    }

    /**
     * Places an item by its distance along the path instead of by equal slots.
     */
    private void placeByOffset(Path path, float offset) {
        matrix.reset();
        if (style == ProgressStyle.CIRCLE) {
            // The angle is the share of the total span: with totalSpan 628 and offset 157 it is 90
            // degrees. The radius totalSpan / 2π makes the circumference equal the span.
            float ang = 360.0f / totalSpan * offset + pathRotation;
            float rad = alignOffset((float) (totalSpan / (Math.PI * 2)));
            matrix.preRotate(ang, 0, 0);
            ang -= (float) ((bounds.width() + bounds.left) / 2 / (2 * rad * Math.PI) * 360.0);
            ShapeHelper.computeCirclePoint(point, 0, 0, rad, ang - 90);
            matrix.postTranslate(point.x, point.y);
            matrix.mapRect(transformedBounds);
        } else if (style == ProgressStyle.LINEAR) {
            // Blends the shared minCenterY with the item's own centre by item rotation: at 0 every
            // item shifts by minCenterY; at 90 each is centred on itself.
            float newCenterY = (float) (minCenterY * Math.abs(Math.cos(Math.toRadians(itemRotation))) + bounds.centerY() * Math.abs(Math.sin(Math.toRadians(itemRotation))));
            // Subtracting half the total span centres the whole run on the origin.
            float translateX = offset - totalSpan / 2 - bounds.centerX();
            float translateY = -newCenterY;
            matrix.preTranslate(translateX, translateY);
            matrix.postRotate(pathRotation, 0, 0);
            matrix.mapRect(transformedBounds);
            matrix.reset();
            if (textAlign == TextAlign.LEFT) {
                float diff = (maxWidth - bounds.width()) / 2;
                translateX -= Math.cos(Math.toRadians(itemRotation)) * diff;
                translateY -= Math.sin(Math.toRadians(itemRotation)) * diff;
            } else if (textAlign == TextAlign.RIGHT) {
                float diff = (maxWidth - bounds.width()) / 2;
                translateX += Math.cos(Math.toRadians(itemRotation)) * diff;
                translateY += Math.sin(Math.toRadians(itemRotation)) * diff;
            }
            matrix.preTranslate(translateX, translateY);
            matrix.postRotate(pathRotation, 0, 0);
        }
        path.transform(matrix);
    }

    /**
     * CURRENT uses the foreground paint only at currentIndex. Every other mode uses it for all
     * indices up to and including currentIndex, so a current index of 3 colours items 0 to 3.
     */
    private TextPaint pickPaint(TextPaint fgPaint, TextPaint bgPaint, int index) {
        if (colorMode == ProgressColorMode.CURRENT) {
            return (index != currentIndex) ? bgPaint : fgPaint;
        } else {
            return (index > currentIndex) ? bgPaint : fgPaint;
        }
    }
}
