/*
 * Rotates one view by an angle taken from a Rotate mode and keeps the rotated view anchored to the
 * edge named by its gravity. computeTransform caches rotation, translation and gravity in one
 * reused RotationResult together with the rotated bounds, recomputing only when marked dirty or
 * when the baked rotation or gravity differs from the cache. Setters mark the cache dirty and,
 * when rotation is enabled and native rotation is not in use, push the result to the view's
 * rotation and translation properties. Flip modes turn rotation off.
 */
package org.lansaza.lib.render.view;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;

import org.lansaza.lib.AppEnvironment;
import org.lansaza.lib.ContentFlags;
import org.lansaza.lib.FeatureFlags;
import org.lansaza.lib.KContext;
import org.lansaza.lib.options.Rotate;

public class ViewRotationHelper
{

    @NonNull
    private final View view;
    @NonNull
    private final KContext context;
    /**
     * Allows rotation unless the current Rotate mode is a flip.
     */
    private final boolean rotatable;
    private Rotate rotate = Rotate.NONE;
    private float angle = 0;
    private float distance = 0;
    private Matrix matrix;
    /**
     * While false, checkNeedsUpdate reports one update; a setter that changes its value clears it.
     */
    private boolean initialized = false;
    private boolean dirty = true;
    private RectF bounds;
    /**
     * The same instance is returned from every computeTransform call, so callers see it change on
     * later calls.
     */
    private final RotationResult transform = new RotationResult();

    protected ViewRotationHelper(@NonNull KContext ctx, @NonNull View view, boolean rotatable)
    {
        this.context = ctx;
        this.view = view;
        this.rotatable = rotatable;
    }

    @NonNull
    private Matrix obtainMatrix() {
        if (matrix == null) {
            matrix = new Matrix();
        } else {
            matrix.reset();
        }
        return matrix;
    }

    /**
     * Marks the cache dirty, optionally forces the next checkNeedsUpdate to report a change,
     * pushes view properties, and asks for a redraw and relayout.
     */
    private void invalidateTransform(boolean reinitialize)
    {
        if (reinitialize) {
            initialized = false;
        }
        dirty = true;
        applyViewTransform();
        view.invalidate();
        view.requestLayout();
    }

    /**
     * True only when rotation is enabled, not in preview, and the environment has an OpenGL
     * backend; view properties are left untouched in that case.
     */
    private boolean usesNativeRotation()
    {
        return isRotationEnabled() && !context.isPreview() && AppEnvironment.getEnvType().hasOpenGLBackend();
    }

    /**
     * Rotates the canvas itself, and only when rotation is not enabled.
     */
    protected void applyRotation(Canvas canvas)
    {
        if (!isRotationEnabled()) {
            computeTransform();
            canvas.rotate(transform.rotation);
        }
    }

    protected void applyViewTransform()
    {
        // Scale and 3D rotation are reset and the pivot set to the center, so only the computed 2D
        // rotation and translation affect the view.
        if (!usesNativeRotation() && isRotationEnabled()) {
            view.setScaleX(1);
            view.setScaleY(1);
            view.setRotationX(0);
            view.setRotationY(0);
            view.setPivotX(view.getWidth() / 2f);
            view.setPivotY(view.getHeight() / 2f);
            computeTransform();
            view.setRotation(transform.rotation);
            view.setTranslationX(transform.translationX);
            view.setTranslationY(transform.translationY);
        }
    }

    @SuppressLint("RtlHardcoded")
    @NonNull
    public RotationResult computeTransform()
    {
        // The baked rotation can depend on the context, so it is compared with the cached value on
        // each call instead of relying on the dirty flag alone.
        final float bakedRotation = rotate.getRotation(context, angle);
        final int gravity = view.getLayoutParams() instanceof GravityFrameLayout.GravityLayoutParams ?
                ((GravityFrameLayout.GravityLayoutParams) view.getLayoutParams()).gravity : Gravity.NO_GRAVITY;

        if (!dirty && bounds != null &&
                transform.rotation == bakedRotation &&
                transform.gravity == gravity) {
            return transform;
        }

        transform.rotation = bakedRotation;
        transform.gravity = gravity;
        transform.translationX = 0;
        transform.translationY = 0;

        if (this.bounds == null) {
            this.bounds = new RectF();
        }

        // Bounds are in parent coordinates, from the view's current layout position.
        this.bounds.set(view.getLeft(), view.getTop(), view.getLeft() + view.getWidth(), view.getTop() + view.getHeight());

        if (isRotationEnabled() && view.getLayoutParams() instanceof GravityFrameLayout.GravityLayoutParams) {

            Matrix matrix = obtainMatrix();

            // Rotating about the center and mapping gives the axis-aligned box of the rotated
            // view. Example: a 100x50 view at the origin turned 90 degrees gives bounds (25, -25,
            // 75, 75).
            matrix.postRotate(transform.rotation, bounds.centerX(), bounds.centerY());
            matrix.mapRect(bounds);

            // Gravity shifts the box back against its edge: in the example, RIGHT gives
            // translationX 25, so the right edge returns to 100, and TOP gives translationY 25, so
            // the top returns to 0. Exact CENTER gravity applies no shift.
            if (gravity != Gravity.CENTER) {
                if ((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
                    transform.translationX = bounds.left - view.getLeft();
                } else if ((gravity & Gravity.LEFT) == Gravity.LEFT) {
                    transform.translationX = -(bounds.left - view.getLeft());
                } else {
                    transform.translationX = 0;
                }

                if ((gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
                    transform.translationY = bounds.top - view.getTop();
                } else if ((gravity & Gravity.TOP) == Gravity.TOP) {
                    transform.translationY = -(bounds.top - view.getTop());
                } else {
                    transform.translationY = 0;
                }
            }

            if (distance != 0) {
                // Apply distance along the rotation direction
                double radians = Math.toRadians(transform.rotation);
                // At 0 degrees distance moves the view straight up; at 90 degrees it moves right
                // by the full distance.
                transform.translationX = (float) (transform.translationX + Math.sin(radians) * distance);
                transform.translationY = (float) (transform.translationY - Math.cos(radians) * distance);
            }

            // The cached bounds follow the translation, so they show where the view ends up.
            bounds.offset(transform.translationX, transform.translationY);

        }

        dirty = false;

        return transform;
    }

    @NonNull
    public RectF getRotatedBounds()
    {
        // Computes on first use; the returned rect is the shared cached instance.
        if (bounds == null) {
            computeTransform();
        }
        return bounds;
    }

    public void applyFlags(@NonNull ContentFlags flags, FeatureFlags features)
    {
        if (!usesNativeRotation()) {
            rotate.getFlags(flags, features);
        }
    }

    protected Rotate getRotate()
    {
        return rotate;
    }

    protected float getAngle()
    {
        return angle;
    }

    public boolean isRotationEnabled()
    {
        if (rotate.isFlip()) {
            return false;
        }
        return rotatable;
    }

    /**
     * With native rotation the rect is rotated about its own center and then translated; otherwise
     * the view's matrix, which holds the properties set by applyViewTransform, maps it.
     */
    public void mapRectToView(@NonNull RectF rect)
    {
        final RotationResult transform = computeTransform();
        if (isRotationEnabled()) {
            if (usesNativeRotation()) {
                Matrix matrix = obtainMatrix();
                matrix.preRotate(transform.rotation, rect.centerX(), rect.centerY());
                matrix.postTranslate(transform.translationX, transform.translationY);
                matrix.mapRect(rect);
            } else {
                view.getMatrix().mapRect(rect);
            }
        }
    }

    /**
     * When rotation is not enabled, returns the bounding size of the rotated box, truncated:
     * 100x50 at 90 degrees gives 50x100, and at 45 degrees 150 times 0.7071 gives 106x106. When
     * enabled, the size is passed through unchanged.
     */
    public void computeRotatedSize(int width, int height, @NonNull Point size)
    {
        if (!isRotationEnabled()) {
            computeTransform();
            double radians = Math.toRadians(transform.rotation);
            double cos = Math.abs(Math.cos(radians));
            double sin = Math.abs(Math.sin(radians));
            int newWidth = (int) (width * cos + height * sin);
            int newHeight = (int) (width * sin + height * cos);
            size.set(newWidth, newHeight);
        } else {
            size.set(width, height);
        }
    }

    /**
     * The first call after creation or a changed setter value always reports an update; later
     * calls ask the Rotate mode, or report none under native rotation. Any update marks the cache
     * dirty.
     */
    public boolean checkNeedsUpdate(@NonNull ContentFlags flags)
    {
        boolean updated;
        if (!initialized) {
            initialized = true;
            updated = true;
        } else if (!usesNativeRotation()) {
            updated = rotate.needsUpdate(flags);
        } else {
            updated = false;
        }
        if (updated) {
            dirty = true;
        }
        return updated;
    }

    public void setRotate(Rotate rotate)
    {
        // Only a changed value resets initialization, but the cache is marked dirty and the view
        // invalidated in either case.
        boolean reinitialize = this.rotate != rotate;
        this.rotate = rotate;
        invalidateTransform(reinitialize);
    }

    public void setAngle(float angle)
    {
        boolean reinitialize = this.angle != angle;
        this.angle = angle;
        invalidateTransform(reinitialize);
    }

    public void setDistance(float distance)
    {
        boolean reinitialize = this.distance != distance;
        this.distance = distance;
        invalidateTransform(reinitialize);
    }

    /**
     * Mutable result reused by one helper; fields are overwritten on each recomputation.
     */
    public static class RotationResult {

        public float rotation;
        public float translationX;
        public float translationY;
        public int gravity;
    }
}
