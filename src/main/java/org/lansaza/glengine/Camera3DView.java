package org.lansaza.glengine;

import android.graphics.Matrix;

import org.lansaza.lib.render.view.ViewTransform;

/**
 * The transform a sprite is drawn with each frame: the view transform its animations write into,
 * read back as the matrix its vertices are mapped by.
 */
public class Camera3DView extends ViewTransform {

    public Matrix getTransformMatrix() {
        return getMatrix();
    }

    public float getTranslationX() {
        return getTranslateX();
    }

    public float getTranslationY() {
        return getTranslateY();
    }

    /**
     * A 3D flip goes into the transform matrix itself (ViewTransform.flip), and the vertices are
     * mapped through it with its perspective, so no separate camera is left for the shader.
     */
    public boolean hasCamera() {
        return false;
    }
}
