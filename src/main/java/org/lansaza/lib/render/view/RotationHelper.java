/*
 * Computes and applies one view's rotation. The angle comes from the Rotate option and
 * rotationAngle; computeRotationInfo stores it, the layout gravity and an offset in a reused
 * RotationInfo, and computes the rotated bounds. The offset aligns the rotated bounding box with
 * the edges named by the gravity and moves it along the angle by offsetDistance. Setters mark the
 * state dirty, push rotation, pivot and translation onto the view when rotation is enabled, then
 * invalidate and request layout. Results are recomputed only when dirty, when bounds are missing,
 * or when angle or gravity changed.
 */
package org.lansaza.lib.render.view;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;

import org.lansaza.lib.KContext;
import org.lansaza.lib.KEnv;
import org.lansaza.lib.ContentFlags;
import org.lansaza.lib.FeatureFlags;
import org.lansaza.lib.options.Rotate;

public class RotationHelper {
    private final KContext context;
    private final boolean enabled;
    /**
     * The same instance is returned by every computeRotationInfo call, so callers see it change on
     * the next recompute.
     */
    private final RotationInfo info = new RotationInfo();
    private final View view;
    private RectF bounds;
    private float offsetDistance = 0f;
    private float rotationAngle = 0f;
    private Rotate rotate = Rotate.NONE;
    /**
     * While false, the next update reports a change no matter what the flags are.
     */
    private boolean initialized = false;
    private Matrix matrix;
    private boolean dirty = true;

    protected RotationHelper(KContext context, View view, boolean enabled) {
        this.context = context;
        this.view = view;
        this.enabled = enabled;
    }

    /**
     * Reuses a single matrix, so a result is overwritten by the next call.
     */
    private Matrix obtainMatrix() {
        if (matrix == null) {
            matrix = new Matrix();
        } else {
            matrix.reset();
        }
        return matrix;
    }

    /**
     * True only when rotation is enabled, the context is a preview, and the config disables view
     * rotation.
     */
    private boolean shouldSkipRotation() {
        return isRotationEnabled() && context.isPreview() && KEnv.getConfig().isViewRotationDisabled();
    }

    /**
     * The first call after initialization always returns true. After that, Rotate decides from the
     * flags, except while rotation is being skipped.
     */
    public boolean update(ContentFlags flags) {
        boolean changed = false;
        if (!initialized) {
            initialized = true;
            changed = true;
        } else if (!shouldSkipRotation()) {
            changed = rotate.needsUpdate(flags);
        }
        if (changed) {
            dirty = true;
        }
        return changed;
    }

    @SuppressLint("RtlHardcoded")
    public RotationInfo computeRotationInfo() {
        float angle = rotate.getRotation(this.context, rotationAngle);
        int gravity = Gravity.NO_GRAVITY;
        if (view.getLayoutParams() instanceof FlatLayout.LayoutParams) {
            gravity = ((FlatLayout.LayoutParams) view.getLayoutParams()).gravity;
        }

        if (dirty || bounds == null || info.angle != angle || info.gravity != gravity) {
            info.angle = angle;
            info.gravity = gravity;
            info.offsetX = 0;
            info.offsetY = 0;
            if (bounds == null) {
                bounds = new RectF();
            }
            // Starts from the view's current unrotated rectangle in parent coordinates.
            bounds.set(view.getLeft(), view.getTop(), view.getLeft() + view.getWidth(), view.getTop() + view.getHeight());

            if (isRotationEnabled() && view.getLayoutParams() instanceof FlatLayout.LayoutParams) {
                Matrix matrix = obtainMatrix();
                // Gives the axis-aligned box of the rotated view. Example: a 100x50 view at (0,0)
                // rotated 90 degrees maps to left 25, top -25, right 75, bottom 75.
                matrix.postRotate(info.angle, bounds.centerX(), bounds.centerY());
                matrix.mapRect(bounds);
                // Shifts the box back to the gravity edges. With the example, RIGHT gives offsetX
                // 25 and BOTTOM gives offsetY -25, so the box ends at right 100 and bottom 50.
                if (gravity != Gravity.CENTER) {
                    if ((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
                        info.offsetX = bounds.left - view.getLeft();
                    } else if ((gravity & Gravity.LEFT) == Gravity.LEFT) {
                        info.offsetX = -(bounds.left - view.getLeft());
                    } else {
                        info.offsetX = 0f;
                    }


                    if ((gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
                        info.offsetY = bounds.top - view.getTop();
                    } else if ((gravity & Gravity.TOP) == Gravity.TOP) {
                        info.offsetY = -(bounds.top - view.getTop());
                    } else {
                        info.offsetY = 0f;
                    }
                }
                // Angle 0 moves the view up by offsetDistance, and angle 90 moves it right by the
                // same amount.
                if (offsetDistance != 0) {
                    double radAngle = Math.toRadians(info.angle);
                    info.offsetX += Math.sin(radAngle) * offsetDistance;
                    info.offsetY -= Math.cos(radAngle) * offsetDistance;
                }
                bounds.offset(info.offsetX, info.offsetY);
            }
            dirty = false;
        }
        return info;
    }

    public RectF getBounds() {
        if (bounds == null) {
            computeRotationInfo();
        }
        return bounds;
    }

    protected Rotate getRotate() {
        return rotate;
    }

    protected float getRotationAngle() {
        return rotationAngle;
    }

    public boolean isRotationEnabled() {
        return !rotate.isFixed() && enabled;
    }

    public void applyFlags(ContentFlags flags, FeatureFlags fFlags) {
        if (!shouldSkipRotation()) {
            rotate.getFlags(flags, fFlags);
        }
    }

    /**
     * When isRotationEnabled is false, returns the size of the rotated box; for example, 100x50 at
     * 90 degrees becomes 50x100. Otherwise the size is passed through unchanged.
     */
    public void measureRotated(int width, int height, Point targetSize) {
        if (!isRotationEnabled()) {
            computeRotationInfo();
            // When rotated must be bigger
            double angle = Math.toRadians(info.angle);
            double cos = Math.abs(Math.cos(angle));
            double sin = Math.abs(Math.sin(angle));
            int w = (int) (width * cos + height * sin);
            int h = (int) (width * sin + height * cos);
            targetSize.set(w, h);
        } else {
            targetSize.set(width, height);
        }
    }

    /**
     * Does nothing when rotation is disabled. While view rotation is skipped, it rotates about the
     * rect's center and adds the offset by hand; otherwise it uses the view matrix that
     * applyToView set.
     */
    public void mapRect2(RectF input) {
        RotationInfo info = computeRotationInfo();
        if (isRotationEnabled()) {
            if (shouldSkipRotation()) {
                Matrix matrix = obtainMatrix();
                matrix.preRotate(info.angle, input.centerX(), input.centerY());
                matrix.postTranslate(info.offsetX, info.offsetY);
                matrix.mapRect(input);
            } else {
                view.getMatrix().mapRect(input);
            }
        }
    }

    /**
     * Resets initialized only on a real change, but always marks the state dirty.
     */
    public void setRotate(Rotate rotate) {
        boolean needInit = this.rotate != rotate;
        this.rotate = rotate;
        invalidateRotation(needInit);
    }

    public void setRotationAngle(float angle) {
        boolean needInit = this.rotationAngle != angle;
        this.rotationAngle = angle;
        invalidateRotation(needInit);
    }

    /**
     * Clears scale and 3D rotation and centers the pivot so that only the computed angle and
     * offset take effect.
     */
    protected void applyToView() {
        if (!shouldSkipRotation() && isRotationEnabled()) {
            view.setScaleX(1f);
            view.setScaleY(1f);
            view.setRotationX(0f);
            view.setRotationY(0f);
            view.setPivotX(view.getWidth() / 2f);
            view.setPivotY(view.getHeight() / 2f);

            computeRotationInfo();
            view.setRotation(info.angle);
            view.setTranslationX(info.offsetX);
            view.setTranslationY(info.offsetY);
        }
    }

    public void setOffsetDistance(float offsetDistance) {
        boolean needInit = this.offsetDistance != offsetDistance;
        this.offsetDistance = offsetDistance;
        invalidateRotation(needInit);
    }

    /**
     * Rotates about the canvas origin, and only when isRotationEnabled is false.
     */
    protected void rotateCanvas(Canvas canvas) {
        if (!isRotationEnabled()) {
            computeRotationInfo();
            canvas.rotate(info.angle);
        }
    }

    private void invalidateRotation(boolean needInit) {
        if (needInit) {
            initialized = false;
        }
        dirty = true;
        applyToView();
        view.invalidate();
        view.requestLayout();
    }

    /**
     * The angle is in degrees, as used by postRotate and toRadians, and the offsets are in pixels.
     */
    public static class RotationInfo {
        public float angle;
        public int gravity;
        public float offsetX;
        public float offsetY;
    }
}
