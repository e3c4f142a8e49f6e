/*
 * Paints every fragment of the drawn geometry with uShapeColor through the color transform, then
 * premultiplies rgb by alpha. The shader does no bounds test, so the rectangle is whatever the
 * vertices cover.
 */
package org.lansaza.glengine.shaders;

import android.opengl.GLES20;

import org.lansaza.lib.KLog;

public class ShapeRectFilter extends ShapeFilter {

    private static final String LOG_TAG = KLog.makeLogTag(ShapeRectFilter.class);

    private static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "uniform mat4 uColorMatrix;\n"
            + "uniform vec4 uColorVector;\n"
            + "uniform vec4 uShapeColor;\n"
            + "uniform vec2 uShapeCenter;\n"
            + "uniform vec2 uShapeSize;\n"
            + "uniform float uCorners;\n"
            + "varying vec2 vPosition;\n"
            + "void main() {\n"
            + "  gl_FragColor = uShapeColor;\n"
            + "  gl_FragColor *= uColorMatrix;\n"
            + "  gl_FragColor += uColorVector;\n"
            + "  gl_FragColor.rgb *= (gl_FragColor.a + 0.0019);\n"
            + "}\n";

    protected int cornersLocation;

    protected ShapeRectFilter() {
        super(FRAGMENT_SHADER);
    }

    @Override
    protected void loadProgram() {
        // Adds the uCorners location to the shape lookups; super runs first so that programId is
        // set.
        super.loadProgram();
        cornersLocation = GLES20.glGetUniformLocation(programId, "uCorners");
    }

    public int getCornersLocation() {
        return cornersLocation;
    }
}
