/*
 * Fills the whole shape quad with one color. It adds a uCorners uniform location on top of
 * ShapeShader's color, center, size and color-matrix lookups.
 */
package org.lansaza.glengine.shaders;

import android.opengl.GLES20;

import org.lansaza.lib.AppLogger;

public class RectShader extends ShapeShader {

    private final static String TAG5 = AppLogger.tagFor(RectShader.class);

    protected int cornersLoc;

    /**
     * Every fragment takes uShapeColor through the color matrix and vector, then rgb is multiplied
     * by the resulting alpha plus a small constant, so the output is premultiplied.
     */
    protected final static String RECT_FRAGMENT_SHADER =
                    "precision mediump float;\n" +
                    "uniform mat4 uColorMatrix;\n" +
                    "uniform vec4 uColorVector;\n" +
                    "uniform vec4 uShapeColor;\n" +
                    "uniform vec2 uShapeCenter;\n" +
                    "uniform vec2 uShapeSize;\n" +
                    "uniform float uCorners;\n" +
                    "varying vec2 vPosition;\n" +
                    "void main() {\n" +
                    "  gl_FragColor = uShapeColor;\n" +
                    "  gl_FragColor *= uColorMatrix;\n" +
                    "  gl_FragColor += uColorVector;\n" +
                    "  gl_FragColor.rgb *= (gl_FragColor.a + 0.0019);\n" +
                    "}\n";

    protected RectShader() {
        super(RECT_FRAGMENT_SHADER);
    }

    public int getCornersLocation() {
        return cornersLoc;
    }

    @Override
    protected void linkProgram() {
        // The parent link runs first so that program holds the new handle; cornersLoc is refreshed
        // on every relink.
        super.linkProgram();
        this.cornersLoc = GLES20.glGetUniformLocation(program, "uCorners");
    }
}
