/*
 * Draws a texture through a color transform. Each texel is un-premultiplied, multiplied as a row
 * vector by uColorMatrix, offset by uColorVector, then premultiplied again. It reuses the default
 * vertex shader and adds the two uniform lookups to the base ones.
 */
package org.lansaza.glengine.shaders;

import android.opengl.GLES20;

import org.lansaza.lib.KLog;

public class ColorFilter extends BaseFilter implements ColorFilterInterface {
    private static final String LOG_TAG = KLog.makeLogTag(ColorFilter.class);

    /**
     * Adding the small constant to alpha keeps the divisor above zero for fully transparent
     * texels.
     */
    private static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "uniform sampler2D uTexture;\n"
            + "uniform mat4 uColorMatrix;\n"
            + "uniform vec4 uColorVector;\n"
            + "varying vec2 vTexPos;\n"
            + "void main() {\n"
            + "   gl_FragColor = texture2D(uTexture, vTexPos);\n"
            + "   gl_FragColor.rgb /= (gl_FragColor.a + 0.0019);\n"
            + "   gl_FragColor *= uColorMatrix;\n"
            + "   gl_FragColor += uColorVector;\n"
            + "   gl_FragColor.rgb *= (gl_FragColor.a + 0.0019);\n"
            + "}\n";

    protected int colorMatrixLocation;

    protected int colorVectorLocation;

    @Override
    public int getColorMatrixLocation() {
        return colorMatrixLocation;
    }

    @Override
    public int getColorVectorLocation() {
        return colorVectorLocation;
    }

    protected ColorFilter() {
        super(FVS_DEFAULT, FRAGMENT_SHADER);
    }

    @Override
    protected void loadProgram() {
        // super runs first because it sets programId, which the lookups below need.
        super.loadProgram();
        colorMatrixLocation = GLES20.glGetUniformLocation(programId, "uColorMatrix");
        colorVectorLocation = GLES20.glGetUniformLocation(programId, "uColorVector");
    }
}
