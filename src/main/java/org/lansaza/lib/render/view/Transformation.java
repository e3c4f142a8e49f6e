/*
 * Accumulates a layer's geometric Matrix and a ColorMatrix step by step, alongside running totals
 * of translation, scale, rotation and alpha that can be read separately. translate and
 * rotateAroundPoint post-concatenate, while scale and rotate pre-concatenate, so the order of
 * calls changes the result. applyToPaint sets a color filter only after alpha, an animation filter
 * or a concatenated matrix has enabled it. reset returns everything to identity.
 */
package org.lansaza.lib.render.view;

import android.graphics.Camera;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

import org.lansaza.lib.options.AnimationFilter;

public class Transformation {

    private final Matrix matrix = new Matrix();
    private Camera camera = new Camera();
    private Matrix cameraMatrix = new Matrix();
    private ColorMatrix colorMatrix = new ColorMatrix();

    private float translateX = 0;
    private float translateY = 0;
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    private float rotation = 0;
    private float alpha = 1.0f;

    private boolean colorFilterEnabled = false;
    private boolean animated = false;

    public Matrix getMatrix() {
        return matrix;
    }

    public void reset() {
        matrix.reset();
        cameraMatrix.reset();
        colorMatrix.reset();
        colorFilterEnabled = false;
        animated = false;
        translateX = translateY = 0;
        scaleX = scaleY = 1;
        rotation = 0;
        alpha = 1;
    }

    public void applyToPaint(Paint paint) {
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        // When the filter is not enabled, the paint keeps whatever color filter it already had.
        if (colorFilterEnabled) {
            paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        }
    }

    /**
     * The totals add up: translate(10,0) then translate(5,2) leaves translateX at 15 and
     * translateY at 2.
     */
    public void translate(float x, float y) {
        matrix.postTranslate(x, y);
        translateX += x;
        translateY += y;
    }

    /**
     * The totals multiply, and the pivot is not recorded: scaling x by 2 then by 0.5 leaves scaleX
     * at 1.
     */
    public void scale(float sx, float sy, float px, float py) {
        matrix.preScale(sx, sy, px, py);
        scaleX *= sx;
        scaleY *= sy;
    }

    /**
     * The camera gives a 3D rotation about the origin; translating by −p before and +p after moves
     * the pivot to (px, py). camera.save/restore keep rotations from carrying into later calls,
     * and none of this is added to the rotation total.
     */
    public void rotateAroundPoint( float rx, float ry, float rz, int px, int py ) {
        cameraMatrix.reset();
        camera.save();
        camera.rotate( rx, ry, rz );
        camera.getMatrix(cameraMatrix);
        cameraMatrix.preTranslate(-px,-py);
        cameraMatrix.postTranslate(px, py);
        matrix.postConcat(cameraMatrix);
        camera.restore();
    }

    public void rotate(float degrees, float rx, float ry) {
        matrix.preRotate(degrees, rx, ry);
        rotation += degrees;
    }

    public void setAlpha(float percent) {
        // Entry 18 of the 4×5 array scales the alpha channel. It is set to the running product, so
        // 50 then 50 yields 0.25.
        alpha = colorMatrix.getArray()[18] = alpha * (percent / 100);
        // Once enabled, the filter stays on. An alpha of 1 with no animation leaves it off.
        colorFilterEnabled = colorFilterEnabled || alpha != 1.0f || animated;
    }

    public void applyAnimationFilter(AnimationFilter filter, float progress) {
        // Progress is a percentage turned into a fraction, so 50 becomes 0.5.
        filter.apply(colorMatrix, progress / 100);
        colorFilterEnabled = true;
        animated = true;
    }

    public void concatColorMatrix(ColorMatrix colorMatrix) {
        if (colorMatrix != null) {
            colorFilterEnabled = true;
            this.colorMatrix.postConcat(colorMatrix);
        }
    }

    public boolean hasColorFilter() {
        return colorFilterEnabled;
    }

    public boolean isAnimated() {
        return animated;
    }

    public float getTranslateX() {
        return translateX;
    }

    public float getTranslateY() {
        return translateY;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getRotation() {
        return rotation;
    }

    public float getAlpha() {
        return alpha;
    }

    public ColorMatrix getColorMatrix() {
        return colorMatrix;
    }
}
