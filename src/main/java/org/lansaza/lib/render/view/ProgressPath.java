/*
 * Builds the geometry of a progress indicator, laid out either along a horizontal bar or around a
 * ring, and draws it with a foreground and a background paint. The chained setters only store
 * settings. Nothing is rebuilt until updateBounds clears and refills the paths list and writes the
 * bounds the caller must size to. In FLAT mode the list holds two or three spans cut at the level.
 * In SPLIT and SHAPES modes it holds one path per item. draw then picks a paint for each stored
 * path from its index and the level, and both methods synchronize on the instance.
 */
package org.lansaza.lib.render.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.LinkedList;

import org.lansaza.lib.KLog;
import org.lansaza.lib.options.ProgressAlign;
import org.lansaza.lib.options.ProgressColorMode;
import org.lansaza.lib.options.ProgressMode;
import org.lansaza.lib.options.ProgressShape;
import org.lansaza.lib.options.ProgressStyle;

public class ProgressPath {

    private final static String TAG = KLog.makeLogTag(ProgressPath.class);

    // Settings
    private ProgressMode mode;
    private float shapeHeight;
    private float itemRotation;
    private float fillPercent;
    private float size;
    private float level;
    private int itemCount;
    private float growAmount;
    private float rotation;
    private ProgressAlign align;
    private ProgressStyle style;
    private ProgressShape shape;
    private ProgressColorMode colorMode;
    /**
     * Drawing list filled only by updateBounds. draw maps each index to a paint, so the number and
     * order of entries built for each mode must match what draw expects.
     */
    private final LinkedList<Path> paths = new LinkedList<>();

    // Temp objects
    private PointF point;
    /**
     * Scratch objects reused and overwritten by the builder methods and by transformItem, so their
     * contents hold only until the next such call.
     */
    private RectF rect;
    private Matrix matrix;

    public ProgressPath() {
        super();
        size = 100f;
        shapeHeight = 5f;
        fillPercent = 50f;
        growAmount = 0f;
        level = 100f;
        rotation = 0f;
        itemRotation = 0f;
        itemCount = 24;
        align = ProgressAlign.CENTER;
        shape = ProgressShape.RECT;
        style = ProgressStyle.CIRCLE;
        mode = ProgressMode.FLAT;
        colorMode = ProgressColorMode.FLAT;
        point = new PointF();
        rect = new RectF();
        matrix = new Matrix();
    }

    /**
     * Returns the heigth of for an item at the given level
     */
    private float itemHeight(float lvl) {
        // Grows linearly from shapeHeight at level 0 to shapeHeight * (1 + growAmount) at level
        // itemCount. For example, height 5, grow 2, 24 items and level 12 give 5 * 2 = 10. The
        // division is in float, so an itemCount of zero gives a non-finite value rather than an
        // exception.
        return mode.hasGrowth(style)
                ? shapeHeight * (1 + growAmount / itemCount * lvl)
                : shapeHeight;
    }

    public ProgressPath setMode(ProgressMode mode) {
        this.mode = mode;
        return this;
    }

    public ProgressPath setShapeHeight(float shapeHeight) {
        this.shapeHeight = shapeHeight;
        return this;
    }

    public ProgressPath setItemRotation(float itemRotation) {
        this.itemRotation = itemRotation;
        return this;
    }

    public ProgressPath setFillPercent(float fillPercent) {
        this.fillPercent = fillPercent;
        return this;
    }

    public ProgressPath setLevel(float level) {
        this.level = level;
        return this;
    }

    public ProgressPath setRotation(float rotation) {
        this.rotation = rotation;
        return this;
    }

    public ProgressPath setSize(float size) {
        this.size = size;
        return this;
    }

    @Override
    public String toString() {
        return String.format("[Rad:%f, W/H:%f/%f, Count:%d]", size, fillPercent, shapeHeight, itemCount);
    }

    /**
     * Builds one standalone item centred on the origin at its natural size, then transformItem
     * moves it to its slot. Both width and height use the item's index as the growth level.
     */
    private Path buildItemPath(int level) {
        Path path = new Path();
        float w = getItemWidthAt(level);
        float h = itemHeight(level);
        // w is a half-width. SQUARE ignores h and is 2w on each side, RECT is 2w by h, CIRCLE uses
        // w as the radius, and TRIANGLE points up with a base 2w wide. Any other shape leaves the
        // path empty, though it is still transformed.
        if (shape == ProgressShape.SQUARE) {
            path.addRect(-w, -w, w, w, Path.Direction.CW);
        } else if (shape == ProgressShape.RECT) {
            path.addRect(-w, -h / 2, w, h / 2, Path.Direction.CW);
        } else if (shape == ProgressShape.CIRCLE) {
            path.addCircle(0, 0, w, Path.Direction.CW);
        } else if (shape == ProgressShape.TRIANGLE) {
            path.moveTo(0, -h / 2);
            path.lineTo(w, h / 2);
            path.lineTo(-w, h / 2);
            path.lineTo(0, -h / 2);
        }
        path.close();
        transformItem(path, level);
        return path;
    }

    /**
     * Applies the same linear growth as itemHeight to the base width, so with grow 2 and 24 items,
     * item 12 is twice as wide as item 0.
     */
    private float getItemWidthAt(int level) {
        return mode.hasGrowth(style)
                ? getItemWidth() * (1 + growAmount / itemCount * level)
                : getItemWidth();
    }

    public ProgressPath setColorMode(ProgressColorMode colorMode) {
        this.colorMode = colorMode;
        return this;
    }

    public ProgressPath setGrowAmount(float growAmount) {
        this.growAmount = growAmount;
        return this;
    }

    public ProgressPath setAlign(ProgressAlign origin) {
        this.align = origin;
        return this;
    }

    public ProgressPath setItemCount(int count) {
        this.itemCount = count;
        return this;
    }

    public ProgressPath setShape(ProgressShape shape) {
        this.shape = shape;
        return this;
    }

    public ProgressPath setStyle(ProgressStyle style) {
        this.style = style;
        return this;
    }

    /**
     * Rebuilds the drawing list from the current settings and writes into outRect the area the
     * drawing needs around the origin. The caller must call this after changing any setting and
     * before draw.
     */
    public synchronized void updateBounds(RectF outRect) {
        Path clipPath = new Path();
        paths.clear();
        Path pathItem;
        if (mode == ProgressMode.FLAT) {
            // The level is rounded and capped at itemCount. For example, level 7.6 gives
            // currentItem 8 and lastItem 7, and a level of 0 gives 0 for both, because of the max.
            int currentItem = Math.min(itemCount, Math.round(level));
            int lastItem = Math.max(0, currentItem - 1);
            switch (style) {
                case LINEAR:
                    // When colorMode.currentMode() is true the list is [0, lastItem), [lastItem,
                    // currentItem) and [currentItem, itemCount), so the middle span is the single
                    // item at the level. Otherwise it is the filled [0, currentItem) followed by
                    // the rest. Empty ranges still add an empty path, which keeps the indexes
                    // fixed for draw.
                    if (colorMode.currentMode()) {
                        paths.addLast(buildLinearPath(0, lastItem));
                        paths.addLast(buildLinearPath(lastItem, currentItem));
                    } else {
                        paths.addLast(buildLinearPath(0, currentItem));
                    }
                    paths.addLast(buildLinearPath(currentItem, itemCount));
                    break;
                case CIRCLE:
                    if (colorMode.currentMode()) {
                        paths.addLast(buildCirclePath(0, lastItem));
                        paths.addLast(buildCirclePath(lastItem, currentItem));
                    } else {
                        paths.addLast(buildCirclePath(0, currentItem));
                    }
                    paths.addLast(buildCirclePath(currentItem, itemCount));
                    break;
                default:
                    break;
            }
            for (Path p : paths) {
                clipPath.addPath(p);
            }
        } else {
            // One entry per item, so list index n is item n, and draw compares that index with the
            // level.
            for (int i = 0; i < itemCount; i++) {
                pathItem = null;
                switch (mode) {
                    case SPLIT:
                        switch (style) {
                            case CIRCLE:
                                pathItem = buildCirclePath(i, i + 1);
                                break;
                            case LINEAR:
                                pathItem = buildLinearPath(i, i + 1);
                                break;
                        }
                        break;
                    case SHAPES:
                        pathItem = buildItemPath(i);
                        break;
                }
                if (pathItem != null) {
                    paths.addLast(pathItem);
                    clipPath.addPath(pathItem);
                } else {
                    KLog.logFormatted(TAG, "Unimplemented path mode/style: %s/%s", mode, style);
                }
            }
        }

        switch (style) {
            case CIRCLE:
                // For the ring, the bounds are a square centred on the origin with side size plus
                // twice the thickness of the last item. For example, size 100 and height 5 without
                // growth give 110, spanning -55 to 55.
                float h = mode.hasShapes() && !shape.hasHeight()
                        ? getItemWidthAt(itemCount)
                        : itemHeight(itemCount);
                float size = this.size + (2 * h);
                outRect.set(-size / 2, -size / 2, size / 2, size / 2);
                break;
            case LINEAR:
                // For the bar, the bounds come from the built geometry. With growth they are
                // widened right and down by the difference between the last and first item sizes.
                // For example, height 5, grow 2 and 24 items give itemHeight(23) ≈ 14.58, so the
                // delta is ≈ 9.58.
                clipPath.computeBounds(outRect, true);
                if (mode.hasGrowth(style) && growAmount != 0) {
                    float yWidth, xWidth;
                    if (mode.hasShapes() && !shape.hasHeight()) {
                        yWidth = getItemWidthAt(itemCount-1);
                        xWidth = getItemWidthAt(0);
                    } else {
                        yWidth = itemHeight(itemCount-1);
                        xWidth = itemHeight(0);
                    }
                    float delta = yWidth - xWidth;
                    outRect.right += delta;
                    outRect.bottom += delta;
                }
                break;
        }
    }

    /**
     * Quad covering items [startItem, endItem) along x from -size/2. Each end takes its own
     * itemHeight, so growth turns it into a trapezoid. An empty range returns an empty path.
     */
    private Path buildLinearPath(float startItem, float endItem) {
        Path path = new Path();
        if (startItem >= endItem) {
            return path;
        }

        float margin = 0;
        float itemSize = size / itemCount;
        // In SPLIT mode each slot is trimmed on both sides to leave gaps. For example, size 100
        // and 24 items give slots ≈ 4.17 wide, and fillPercent 80 trims ≈ 0.42 from each side.
        if (fillPercent != 100 && mode == ProgressMode.SPLIT) {
            margin = (itemSize - itemSize / 100f * fillPercent) / 2;
        }
        float sx = (-size / 2) + (itemSize * startItem) + margin;
        float ex = sx + (itemSize * (endItem - startItem)) - (2 * margin);
        float sy, ey;

        sy = itemHeight(startItem);
        ey = itemHeight(endItem);
        // BOTTOM anchors every span on a baseline at half the tallest item's height and grows
        // upward, since y increases downward. CENTER is symmetric about y = 0. TOP anchors at
        // minus half the tallest height and grows downward. Any other align leaves only the
        // closed, empty outline.
        switch (align) {
            case BOTTOM: {
                float bottom = itemHeight(itemCount) / 2;
                path.moveTo(sx, bottom);
                path.lineTo(ex, bottom);
                path.lineTo(ex, bottom - ey);
                path.lineTo(sx, bottom - sy);
                path.lineTo(sx, bottom);
                break;
            }
            case CENTER:
                sy = -sy / 2;
                ey = -ey / 2;
                path.moveTo(sx, sy);
                path.lineTo(ex, ey);
                path.lineTo(ex, -ey);
                path.lineTo(sx, -sy);
                path.lineTo(sx, sy);
                break;
            case TOP: {
                float top = -itemHeight(itemCount) / 2;
                path.moveTo(sx, sy + top);
                path.lineTo(ex, ey + top);
                path.lineTo(ex, top);
                path.lineTo(sx, top);
                path.lineTo(sx, sy + top);
                break;
            }
        }
        path.close();
        // Rotates the finished span about the origin, the same centre the ring and the item
        // transforms use.
        if (rotation != 0) {
            matrix.reset();
            matrix.postRotate(rotation, 0, 0);
            path.transform(matrix);
        }
        return path;
    }

    /**
     * Walks the list from last to first, so index 0 (the filled span or first item) is painted
     * last and lands on top of overlapping paths.
     */
    public synchronized void draw(Canvas canvas, Paint fgPaint, Paint bgPaint) {
        for (int n = paths.size() - 1; n >= 0; n--) {
            if (mode == ProgressMode.FLAT) {
                // FLAT with currentMode gives the foreground only to index 1, the single item at
                // the level. Otherwise only index 0, the filled span, gets it.
                boolean doMultiColor = colorMode.currentMode();
                if (doMultiColor) {
                    drawPath(canvas, paths.get(n), n == 1 ? fgPaint : bgPaint);
                } else {
                    drawPath(canvas, paths.get(n), n == 0 ? fgPaint : bgPaint);
                }
            } else {
                if (colorMode.currentMode()) {
                    // Here the level is compared unrounded. With currentMode only the item with
                    // level - 1 <= n < level is lit, so level 7.6 lights item 7. Otherwise items 0
                    // through 7 are lit.
                    boolean fill = (level != 0 && (n < level && n >= level - 1));
                    drawPath(canvas, paths.get(n), fill ? fgPaint : bgPaint);
                } else {
                    drawPath(canvas, paths.get(n), (n < level && level != 0) ? fgPaint : bgPaint);
                }
            }
        }
    }

    private void drawPath(Canvas canvas, Path path, Paint fgPaint) {
        // Skips painting when the paint's color is fully transparent, judged by the color's alpha
        // alone even if a shader is set.
        if (Color.alpha(fgPaint.getColor()) != 0) {
            canvas.drawPath(path, fgPaint);
        }
    }


    /**
     * Translates and rotates a given path to be placed in the provided position
     */
    private void transformItem(Path path, int position) {
        matrix.reset();
        float ofstY = 0;
        // With growth and a non-CENTER align, each item is shifted by half its own size, so one
        // edge stays on the bar's centre line or the ring's radius while the item grows away from
        // it. BOTTOM shifts the other way.
        if (mode.hasGrowth(style) && growAmount != 0 && align != ProgressAlign.CENTER) {
            ofstY = (shape.hasHeight() ? itemHeight(position) : getItemWidthAt(position)) / 2;
            if (align == ProgressAlign.BOTTOM) {
                ofstY = -ofstY;
            }
        }

        if (style == ProgressStyle.CIRCLE) {
            // Ring items start one step past the start, at 15° for 24 items at position 0. Each
            // item is turned to face the centre, then translated to the point at that angle on
            // radius size/2 minus the offset.
            float angle = (360f / itemCount) * (position + 1) + rotation;
            matrix.preRotate(angle, 0, 0);
            ShapeHelper.computeCirclePoint(point, 0, 0, (size / 2) - ofstY, angle - 90);
            matrix.postTranslate(point.x, point.y);
        } else if (style == ProgressStyle.LINEAR) {

            // Centre of the item's slot. For example, size 100, 24 items and position 0 give ≈
            // -47.92, before the whole bar is rotated about the origin.
            float xpos = (size / itemCount * (position + .5f)) - (size / 2);
            matrix.preTranslate(xpos, ofstY);
            matrix.postRotate(rotation, 0, 0);
        }
        // As a pre-rotation this spins the item about its own centre before any slot translation
        // or rotation is applied.
        matrix.preRotate(itemRotation);
        path.transform(matrix);
    }

    /**
     * Ring sector for items [startItem, endItem), shapeHeight thick and centred on radius size / 2.
     * Margins here are in degrees: 24 items give 15 per item, and fillPercent 80 trims 1.5 from
     * each side.
     */
    private Path buildCirclePath(float startItem, float endItem) {
        Path path = new Path();
        if (startItem >= endItem) {
            return path;
        }

        // The ring thickness is shapeHeight alone, centred on radius size / 2. Growth is not
        // applied to ring sectors.
        float outRadius = (size / 2) + (shapeHeight / 2);
        float inRadius = (size / 2) - (shapeHeight / 2);

        float margin = 0;
        float itemSize = 360f / itemCount;
        if (fillPercent != 100 && mode == ProgressMode.SPLIT) {
            margin = (itemSize - itemSize / 100f * fillPercent) / 2;
        }
        // Path arc angles start at the positive x axis and run clockwise, so the -90 puts item 0
        // at twelve o'clock.
        float startAngle = (itemSize * startItem) - 90 + rotation + margin;
        float endAngle = startAngle + (itemSize * (endItem - startItem)) - (2 * margin);

        ShapeHelper.computeCirclePoint(point, 0, 0, outRadius, startAngle);
        path.moveTo(point.x, point.y);
        rect.set(-outRadius, -outRadius, outRadius, outRadius);
        // The outer arc sweeps forward from startAngle. The inner arc then sweeps back with the
        // negated angle, returning toward the start side.
        path.addArc(rect, startAngle, endAngle - startAngle);
        ShapeHelper.computeCirclePoint(point, 0, 0, inRadius, endAngle);
        path.lineTo(point.x, point.y);
        rect.set(-inRadius, -inRadius, inRadius, inRadius);
        path.addArc(rect, endAngle, startAngle - endAngle);

        ShapeHelper.computeCirclePoint(point, 0, 0, outRadius, startAngle);
        path.lineTo(point.x, point.y);
        path.close();

        return path;
    }

    /**
     * Half-width of an item at fillPercent. For the ring it is half the arc length per item,
     * (size/2)·π/itemCount, and for the bar half the slot width. For example, size 100, 24 items
     * and fill 50 give ≈ 3.27 for the ring and ≈ 1.04 for the bar. Other styles log and use the
     * full slot width.
     */
    private float getItemWidth() {
        float width;
        switch (style) {
            case CIRCLE:
                width = (float) ((size / 2) * Math.PI / itemCount / 100d * fillPercent);
                break;
            case LINEAR:
                width = ((size / 2) / itemCount / 100) * fillPercent;
                break;
            default:
                KLog.logWarning(TAG, "Unsupported style in getItemWidth");
                width = (size / itemCount / 100) * fillPercent;
                break;
        }
        return width;
    }
}
