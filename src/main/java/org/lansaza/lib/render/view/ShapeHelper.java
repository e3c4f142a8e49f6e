/*
 * Builds android Paths for two triangles, a hexagon, a ring slice and a curved band, each starting
 * with path.reset() so the caller's Path is fully replaced. The slice and the band are outlined
 * the same way: an outer arc, a line inward, an inner arc traced backwards, then a line back out,
 * with the joining points found by computeCirclePoint. Both work on the caller's RectF in place.
 * The slice restores that rectangle before returning, while the band leaves it at its centerline
 * circle.
 */
package org.lansaza.lib.render.view;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * Helper class for generating Paths for shapes.
 */
public class ShapeHelper {

    /**
     * Scratch points shared by every call of the static builders; each call overwrites them, so
     * their values only hold within one call.
     */
    private static PointF scratchPointA = new PointF();
    private static PointF scratchPointB = new PointF();
    private static PointF scratchPointC = new PointF();

    /**
     * The right angle sits at the origin, with vertices (0,0), (width,0) and (0,height).
     */
    public static void buildRightTriangle(Path path, float width, float height) {
        path.reset();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.moveTo(0, 0);
        path.lineTo(width, 0);
        path.lineTo(0, height);
        path.lineTo(0, 0);
        path.close();
    }

    /**
     * The apex points right at (width, height/2), and the base lies on the y axis.
     */
    public static void buildTriangle(Path path, float width, float height) {
        path.reset();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.moveTo(0, 0);
        path.lineTo(width, height / 2);
        path.lineTo(0, height);
        path.lineTo(0, 0);
        path.close();
    }

    /**
     * Pointy-top hexagon centred at (width/2, width/2). Width sets the vertical extent, and the
     * horizontal extent is width·√3/2. Example: width 100 gives radius 50 and r ≈ 43.3, so x spans
     * about 6.7–93.3 and y spans 0–100.
     */
    public static void buildHexagon(Path path, float width) {
        path.reset();
        float radius = width / 2.0f;

        float r = (float) (radius * Math.sqrt(3) / 2);
        path.reset();
        path.setFillType(Path.FillType.EVEN_ODD);

        path.moveTo(radius, radius * 2.0f);
        path.lineTo(radius - r, radius + radius / 2.0f);
        path.lineTo(radius - r, radius - radius / 2.0f);
        path.lineTo(radius, 0);
        path.lineTo(radius + r, radius - radius / 2.0f);
        path.lineTo(radius + r, radius + radius / 2.0f);
        path.lineTo(radius, radius * 2.0f);
        path.close();
    }

    public static void buildSlice(Path path, float maxThickness, float sweepStart, float sweep, RectF arcBounds) {
        // Adding 270 moves angle 0 to the top of the circle, because Android angles start at 3
        // o'clock and grow clockwise; 0 becomes 270 and 90 becomes 0.
        sweepStart = (sweepStart + 270.0f) % 360.0f;
        float radius = arcBounds.width() / 2.0f;
        // Thickness is capped at the radius, so an oversized value turns the ring slice into a pie
        // wedge that meets at the centre.
        float thickness = maxThickness > radius ? radius : maxThickness;
        // Path.arcTo treats the sweep modulo 360, so an exact full turn is nudged just below 360
        // to still draw the whole circle.
        if (sweep == 360) {
            sweep = 359.9999f;
        }
        computeCirclePoint(scratchPointC, arcBounds.centerX(), arcBounds.centerY(), radius, sweepStart);
        computeCirclePoint(scratchPointA, arcBounds.centerX(), arcBounds.centerY(), radius, sweepStart);
        // Point A lies on the outer circle at the start angle and B on the inner circle at the end
        // angle. The radius comes from the bounds' width alone.
        computeCirclePoint(scratchPointB, arcBounds.centerX(), arcBounds.centerY(), radius - thickness, sweepStart + sweep);
        path.reset();
        path.arcTo(arcBounds, sweepStart, sweep, false);
        path.lineTo(scratchPointB.x, scratchPointB.y);
        // Shrinks the caller's RectF to the inner circle; the final inset(-thickness) restores it.
        arcBounds.inset(thickness, thickness);
        path.arcTo(arcBounds, sweepStart + sweep, -sweep, false);
        path.lineTo(scratchPointA.x, scratchPointA.y);
        path.close();
        arcBounds.inset(-thickness, -thickness);
    }

    public static void buildArc(Path path, float radius, float width, float sweep, RectF arcBounds) {
        // The band is centred on the top of the circle: start = 270 − sweep/2, so sweep 90 starts
        // at 225 and ends at 315.
        float sweepStart = (270.0f - sweep / 2.0f) % 360.0f;
        float sweepStright = sweep >= 360.0f ? 360.0f : sweep;
        // Sweep is clamped to at most 360 and at least 0.0001, which keeps the division below away
        // from zero.
        float sweepCurve = sweepStright <= 0.0f ? 0.0001f : sweepStright;
        // scale is the radius of the circle on which an arc of sweepCurve degrees is `radius`
        // long, so the radius argument acts as an arc length. Radius 100 and sweep 90 give scale ≈
        // 63.7.
        float scale = (float) (radius * 360.0f / (sweepCurve * (2.0f * Math.PI)));
        arcBounds.set(375, 375, 375, 375);
        arcBounds.inset(-scale, -scale);
        arcBounds.offsetTo(arcBounds.left, arcBounds.top + (scale - 124.140854f));

        radius = arcBounds.width() / 2.0f;
        computeCirclePoint(scratchPointC, arcBounds.centerX(), arcBounds.centerY(), radius, sweepStart);
        // Shifts the circle so the band's start point on the centerline lands at the origin.
        arcBounds.offsetTo(arcBounds.left - scratchPointC.x, arcBounds.top - scratchPointC.y);

        computeCirclePoint(scratchPointA, arcBounds.centerX(), arcBounds.centerY(), radius + width / 2.0f, sweepStart + 0.0f);
        computeCirclePoint(scratchPointB, arcBounds.centerX(), arcBounds.centerY(), radius - width / 2.0f, sweepStart + sweepCurve);
        path.reset();
        // The outer edge is the centerline grown by width/2, and the inner edge (after
        // inset(width)) is shrunk by width/2. The last inset leaves arcBounds at the centerline
        // circle for the caller.
        arcBounds.inset(-width / 2, -width / 2);
        path.arcTo(arcBounds, sweepStart + 0.0f, sweepCurve, false);
        path.lineTo(scratchPointB.x, scratchPointB.y);
        arcBounds.inset(width, width);
        path.arcTo(arcBounds, sweepStart + sweepCurve, -sweepCurve, false);
        path.lineTo(scratchPointA.x, scratchPointA.y);
        path.close();
        arcBounds.inset(-width / 2, -width / 2);
    }

    /**
     * Degrees are converted to radians. With y pointing down, 90 gives (cx, cy + r) and 270 gives
     * (cx, cy − r).
     */
    public static void computeCirclePoint(PointF dest, float cx, float cy, float r, float theta) {
        double radianAngle = theta * (Math.PI / 180.0);
        float x = (float) (cx + r * Math.cos(radianAngle));
        float y = (float) (cy + r * Math.sin(radianAngle));
        dest.set(x, y);
    }
}
