/*
 * Draws one shape, chosen by shapeType, as a single Path kept in view-local coordinates.
 * updateShapePath rebuilds it whenever a setting changes, because every setter that receives a new
 * value calls onPaintChanged. The rebuild fills shapeBounds, rotatedBounds, arcBounds and the
 * rotation and translate matrices, which the PaintView base reads through the overridden getters.
 * Drawing and clipPath both shift the path so the rotated bounds' top-left sits at half the stroke
 * width, and the reported sizes add the full stroke width to those bounds.
 */
package org.lansaza.lib.render.view;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;

import androidx.core.graphics.PathParser;

import org.lansaza.lib.KContext;
import org.lansaza.lib.KLog;
import org.lansaza.lib.options.MaskFilter;
import org.lansaza.lib.options.PathScaleMode;
import org.lansaza.lib.options.Shape;
import org.lansaza.lib.utils.MathHelper;

public class ShapeView extends PaintView implements ClipPathProvider {
    private static final String TAG = KLog.makeLogTag(ShapeView.class);

    /**
     * shapeWidth and shapeHeight mean different things per shape. For ARC, width is the arc length
     * and height is the band thickness; for SLICE, width is the diameter and height is the ring
     * thickness.
     */
    private Shape shapeType = Shape.SQUARE;
    private float shapeWidth = 10;
    private float shapeHeight = 10;
    private float shapeCorners = 0;
    private float shapeAngle = 45;
    private String shapeSvgPath = null;
    private PathScaleMode pathScaleMode = PathScaleMode.AUTO;

    /**
     * shapeBounds holds the unrotated shape and rotatedBounds the path after rotation. arcBounds
     * is the circle the arc or slice is built on, and ARC also takes its centre from it.
     */
    private final RectF shapeBounds = new RectF();
    private final RectF rotatedBounds = new RectF();
    private final RectF arcBounds = new RectF();

    private final Path shapePath = new Path();
    private final Matrix rotationMatrix = new Matrix();
    private final Matrix translateMatrix = new Matrix();
    private final Matrix clipMatrix = new Matrix();

    public ShapeView(KContext ctx, boolean preview) {
        super(ctx, preview);
        // Builds the initial path so that bounds and sizes reflect the default settings right
        // away.
        onPaintChanged();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save/restore keeps the translation done in transformCanvas from leaking into later
        // drawing on the same canvas.
        canvas.save();
        prepareDraw(canvas);
        transformCanvas(canvas);
        canvas.restore();
    }

    protected void transformCanvas(Canvas canvas) {
        // Uses the same offset as the first step of clipMatrix in clipPath; changing one without
        // the other misaligns the clip with the drawn shape.
        canvas.translate(-rotatedBounds.left + getStrokeWidth() / 2, -rotatedBounds.top + getStrokeWidth() / 2);
        canvas.drawPath(shapePath, getPaint());
    }

    /**
     * Returns 999 when clipping all following layers, 1 when clipping the next one, 0 otherwise.
     */
    public int clipPath(Matrix matrix, Path clipPath) {
        if (getMaskFilter() == MaskFilter.CLIP_NEXT || getMaskFilter() == MaskFilter.CLIP_ALL) {
            // Path.set copies the contents, so the transforms below leave shapePath untouched.
            clipPath.set(shapePath);
            clipMatrix.reset();
            // shapePath is in view-local coordinates: first aligned as in drawing and offset by the
            // view position, then the caller's matrix is applied.
            clipMatrix.postTranslate(-rotatedBounds.left + getStrokeWidth() / 2, -rotatedBounds.top + getStrokeWidth() / 2);
            clipMatrix.postTranslate(getLeft(), getTop());
            clipPath.transform(clipMatrix);
            if (matrix != null) {
                clipPath.transform(matrix);
            }
            return getMaskFilter() == MaskFilter.CLIP_ALL ? 999 : 1;
        }
        return 0;
    }

    @Override
    protected int getObjectMeasuredWidth() {
        // The full stroke width is added because half of it falls outside each side of the path:
        // bounds 100 wide with stroke 10 measure 110.
        return (int) (getObjectWidth() + getStrokeWidth());
    }

    @Override
    protected int getObjectMeasuredHeight() {
        return (int) (getObjectHeight() + getStrokeWidth());
    }

    @Override
    protected int getRotatedWidth() {
        // Mirrors updateShapePath, which leaves the path of a circle with no rotation offset
        // untransformed; a circle looks the same at any rotation about its centre.
        float width = shapeType == Shape.CIRCLE && getRotationOffset() == 0 ? shapeBounds.width() : rotatedBounds.width();
        return (int) (width + getStrokeWidth());
    }

    @Override
    protected int getRotatedHeight() {
        float height = shapeType == Shape.CIRCLE && getRotationOffset() == 0 ? shapeBounds.height() : rotatedBounds.height();
        return (int) (height + getStrokeWidth());
    }

    @Override
    protected float getSweepStart() {
        // Example: sweep 94 gives (1 − 94/360)/2 ≈ 0.369.
        if (shapeType == Shape.ARC) {
            // Half of the fraction of the circle left uncovered by the sweep
            return (1 - getSweep() * 0.0027777778f) / 2;
        }
        return super.getSweepStart();
    }

    @Override
    protected float getSweep() {
        if (shapeType == Shape.ARC) {
            // ARC reports 4 degrees more than shapeAngle, capped at 360: angle 90 gives 94, and
            // angle 358 gives 360.
            return Math.min(360, shapeAngle + 4);
        } else if (shapeType == Shape.SLICE) {
            return Math.min(360, shapeAngle);
        }
        return super.getSweep();
    }

    @Override
    protected Matrix getRotationMatrix() {
        return rotationMatrix;
    }

    @Override
    protected Matrix getTranslateMatrix() {
        return translateMatrix;
    }

    @Override
    protected void onPaintChanged() {
        // The path is rebuilt before the superclass handles the change, so anything it reads from
        // the bounds or matrices is already current.
        updateShapePath();
        super.onPaintChanged();
    }

    /**
     * Each branch leaves shapePath and shapeBounds set before the shared rotation step. Shapes
     * built by the helper get the stroke width subtracted, so path plus stroke spans shapeWidth by
     * shapeHeight.
     */
    private void updateShapePath() {
        switch (shapeType) {
            case EXAGON:
                ShapeHelper.buildHexagon(shapePath, shapeWidth - getStrokeWidth());
                shapePath.computeBounds(shapeBounds, false);
                break;
            case TRIANGLE:
                ShapeHelper.buildTriangle(shapePath,
                        shapeWidth - getStrokeWidth(),
                        shapeHeight - getStrokeWidth());
                shapePath.computeBounds(shapeBounds, false);
                break;
            case RTRIANGLE:
                ShapeHelper.buildRightTriangle(shapePath,
                        shapeWidth - getStrokeWidth(),
                        shapeHeight - getStrokeWidth());
                shapePath.computeBounds(shapeBounds, false);
                break;
            case OVAL:
            case CIRCLE:
            case RECT:
            case SQUARE:
                shapePath.reset();
                // When the type reports isSquared, height follows shapeWidth. Corners of 0 give a
                // plain rectangle; any other value rounds both radii equally.
                shapeBounds.set(0, 0, shapeWidth, shapeType.isSquared() ? shapeWidth : shapeHeight);
                if (shapeType == Shape.OVAL || shapeType == Shape.CIRCLE) {
                    shapePath.addOval(shapeBounds, Path.Direction.CW);
                } else {
                    if (shapeCorners == 0) {
                        shapePath.addRect(shapeBounds, Path.Direction.CW);
                    } else {
                        shapePath.addRoundRect(shapeBounds, shapeCorners, shapeCorners, Path.Direction.CW);
                    }
                }
                shapePath.close();
                break;
            case ARC:
                // buildArc takes the arc length first and the band thickness second. It leaves
                // arcBounds at the band's centerline circle, with the band's start at the origin.
                ShapeHelper.buildArc(shapePath,
                        shapeWidth - getStrokeWidth(),
                        shapeHeight - getStrokeWidth(),
                        shapeAngle,
                        arcBounds
                        );
                shapePath.computeBounds(shapeBounds, false);
                // Moves that circle so its horizontal centre matches the band's bounds and its top
                // sits half a shapeHeight below the bounds' top; getCenterX/Y and radialRadius
                // read it from here.
                arcBounds.offsetTo(
                        shapeBounds.centerX() - arcBounds.width() / 2,
                        shapeBounds.top + shapeHeight / 2
                );
                break;
            case PATH:
                buildSvgPath(shapeWidth - getStrokeWidth(), shapeHeight - getStrokeWidth());
                shapePath.computeBounds(shapeBounds, false);
                break;
            case SLICE:
                // Slice bounds cover the full circle whatever the sweep, and are set directly
                // rather than from the path. shapeHeight is the ring thickness, and start 0 is the
                // top.
                shapeBounds.set(0, 0, shapeWidth, shapeWidth);
                arcBounds.set(0, 0, shapeWidth, shapeWidth);
                ShapeHelper.buildSlice(shapePath,
                        shapeHeight,
                        0,
                        shapeAngle,
                        arcBounds
                );
                break;
        }
        rotationMatrix.reset();
        // The rotation pivots on the centre of the unrotated bounds, by the angle from
        // getPaintRotation.
        rotationMatrix.postRotate(
                getPaintRotation(),
                shapeBounds.centerX(),
                shapeBounds.centerY()
        );

        // A circle with no rotation offset keeps its path unrotated, which matches
        // getRotatedWidth/Height.
        if (shapeType != Shape.CIRCLE || getRotationOffset() != 0) {
            shapePath.transform(rotationMatrix);
        }

        if (shapeType == Shape.SLICE) {
            // This rotation is added after the path was transformed, so for SLICE the matrix
            // handed out by getRotationMatrix is 180 degrees ahead of the rotation baked into the
            // path.
            rotationMatrix.postRotate(180, shapeBounds.centerX(), shapeBounds.centerY());
        }

        // Types that ignore rotation report the unrotated bounds, even when the path was
        // transformed above.
        if (!shapeType.ignoresRotation()) {
            shapePath.computeBounds(rotatedBounds, false);
        } else {
            rotatedBounds.set(shapeBounds);
        }

        translateMatrix.reset();
        // Moves to the unrotated bounds' top-left, pulled back by half the stroke width.
        translateMatrix.preTranslate(
                shapeBounds.left - getStrokeWidth() / 2,
                shapeBounds.top - getStrokeWidth() / 2
        );
    }

    public Shape getShapeType() {
        return shapeType;
    }

    /**
     * Path data that doesn't parse leaves the shape empty.
     */
    private void buildSvgPath(float width, float height) {
        shapePath.reset();
        if (TextUtils.isEmpty(shapeSvgPath)) {
            return;
        }
        try {
            shapePath.set(PathParser.createPathFromPathData(shapeSvgPath));
        } catch (RuntimeException e) {
            KLog.w(TAG, "Invalid path data: " + shapeSvgPath, e);
            shapePath.reset();
            return;
        }
        // AUTO stretches the parsed path with FILL, scaling x and y independently so it exactly
        // fills width by height; other modes keep the path's own coordinates.
        if (pathScaleMode == PathScaleMode.AUTO) {
            RectF bounds = new RectF();
            shapePath.computeBounds(bounds, true);
            // A path that is flat in either direction, such as a single horizontal line, is left
            // unscaled because its bounds cannot be mapped onto the target rectangle.
            if (bounds.width() > 0 && bounds.height() > 0) {
                Matrix matrix = new Matrix();
                matrix.setRectToRect(bounds, new RectF(0, 0, width, height), Matrix.ScaleToFit.FILL);
                shapePath.transform(matrix);
            }
        }
    }

    public void setShapeSvgPath(String path) {
        // TextUtils.equals treats two nulls as equal, so repeating the same value, null included,
        // skips the rebuild.
        if (!TextUtils.equals(shapeSvgPath, path)) {
            shapeSvgPath = path;
            onPaintChanged();
        }
    }

    public void setPathScaleMode(PathScaleMode mode) {
        if (pathScaleMode != mode) {
            pathScaleMode = mode;
            onPaintChanged();
        }
    }

    public void setShapeType(Shape type) {
        if (shapeType != type) {
            shapeType = type;
            onPaintChanged();
        }
    }

    public float getShapeWidth() {
        return shapeWidth;
    }

    public void setShapeWidth(float width) {
        if (shapeWidth != width) {
            shapeWidth = width;
            onPaintChanged();
        }
    }

    public float getShapeHeight() {
        return shapeHeight;
    }

    public void setShapeHeight(float height) {
        if (shapeHeight != height) {
            shapeHeight = height;
            onPaintChanged();
        }
    }

    public float getShapeCorners() {
        return shapeCorners;
    }

    public void setShapeCorners(float corners) {
        if (shapeCorners != corners) {
            shapeCorners = corners;
            onPaintChanged();
        }
    }

    public void setShapeAngle(float angle) {
        if (shapeAngle != angle) {
            shapeAngle = angle;
            onPaintChanged();
        }
    }

    @Override
    protected boolean needsLayer(Paint paint) {
        // A stroke-only paint with no xfermode always asks for a layer; otherwise the base class
        // decides.
        return (paint.getStyle() == Paint.Style.STROKE && paint.getXfermode() == null)
                || super.needsLayer(paint);
    }

    @Override
    protected boolean shouldSkipRotation() {
        // Rotation is already baked into shapePath by updateShapePath.
        return true;
    }

    @Override
    public float getObjectWidth() {
        return shapeBounds.width();
    }

    @Override
    public float getObjectHeight() {
        return shapeBounds.height();
    }

    @Override
    protected float getCenterX() {
        // For ARC the centre is that of the circle the band lies on, not of the band's own bounds.
        return shapeType != Shape.ARC ? shapeBounds.centerX() : arcBounds.centerX();
    }

    @Override
    protected float getCenterY() {
        return shapeType != Shape.ARC ? shapeBounds.centerY() : arcBounds.centerY();
    }

    @Override
    protected float radialRadius(float left, float top) {
        if (shapeType == Shape.ARC) {
            // For ARC, the result is the distance from the given point to the arc's circle centre,
            // plus a term that grows with the circle's width and the band thickness.
            return (float) (MathHelper.distance(
                    left, top,
                    arcBounds.centerX(),
                    arcBounds.centerY()) + (arcBounds.width() + shapeHeight / 2) / 1.98f);
        } else if (shapeType == Shape.CIRCLE) {
            return (float) MathHelper.distance(
                    left, top,
                    shapeBounds.centerX(),
                    shapeBounds.centerY()) + shapeWidth / 1.98f;
        }
        return super.radialRadius(left, top);
    }

    @Override
    protected float radialInset(float width) {
        if (shapeType == Shape.ARC) {
            // ARC insets by the band thickness: width 200 with shapeHeight 30 gives 170.
            return width - shapeHeight;
        }
        return super.radialInset(width);
    }
}
