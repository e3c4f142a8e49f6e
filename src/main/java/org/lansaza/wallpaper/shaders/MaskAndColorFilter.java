/*
 * Builds a GL shader program that samples two textures, runs each sampled color through the same
 * color matrix and offset vector, and outputs a premultiplied color whose alpha comes from the
 * transformed first sample. The shader sources go to the superclass constructor,
 * fetchUniformLocations stores the two color uniform handles, and callers read them through the
 * getters to upload the matrix and vector.
 */
package org.lansaza.wallpaper.shaders;

import android.opengl.GLES20;

import org.lansaza.lib.KLog;

public class MaskAndColorFilter extends MaskFilter implements ColorFilterInterface {

    private static final String LOG_TAG = KLog.makeLogTag(MaskAndColorFilter.class);

    protected int colorMatrixLocation;
    protected int colorVectorLocation;

    /**
     * The first sample's rgb is divided by alpha plus 0.0019, so zero alpha never divides by zero,
     * e.g. rgb 0.25 at alpha 0.5 becomes about 0.498. The final rgb is multiplied back by that
     * same sum, and vec4 times mat4 applies the matrix as a row-vector product.
     */
    protected MaskAndColorFilter() {
        // Applies the color matrix and vector to both the texture and the mask,
        // then uses the transformed texture alpha as the output alpha
        super(
                "" +
                        "attribute vec2 aPosition;\n" +
                        "attribute vec2 aTexPos;\n" +
                        "attribute vec2 aMaskPos;\n" +
                        "varying vec2 vTexPos;\n" +
                        "varying vec2 vMaskPos;\n" +
                        "void main() {\n" +
                        "  vTexPos = aTexPos;\n" +
                        "  vMaskPos = aMaskPos;\n" +
                        "  gl_Position = vec4(aPosition.xy, 0.0, 1.0);\n" +
                        "}\n",
                "" +
                        "precision mediump float;\n" +
                        "uniform sampler2D uTexture;\n" +
                        "uniform sampler2D uMask;\n" +
                        "varying vec2 vTexPos;\n" +
                        "varying vec2 vMaskPos;\n" +
                        "uniform mat4 uColorMatrix;\n" +
                        "uniform vec4 uColorVector;\n" +
                        "void main() {\n" +
                        "   vec4 mask = texture2D(uTexture, vTexPos);\n" +
                        "   mask.rgb /= (mask.a + 0.0019);\n" +
                        "   mask *= uColorMatrix;\n" +
                        "   mask += uColorVector;\n" +
                        "   gl_FragColor = texture2D(uMask, vMaskPos);\n" +
                        "   gl_FragColor *= uColorMatrix;\n" +
                        "   gl_FragColor += uColorVector;\n" +
                        "   gl_FragColor = vec4(gl_FragColor.rgb * (mask.a + 0.0019), mask.a);\n" +
                        "}\n"
        );

    }

    @Override
    protected void fetchUniformLocations() {
        // The superclass runs first. Both lookups need programHandle to hold a linked program,
        // otherwise glGetUniformLocation returns -1.
        super.fetchUniformLocations();
        colorMatrixLocation = GLES20.glGetUniformLocation(programHandle, "uColorMatrix");
        colorVectorLocation = GLES20.glGetUniformLocation(programHandle, "uColorVector");
    }

    @Override
    public int getColorMatrixLocation() {
        // Returns what fetchUniformLocations stored, and the Java default 0 before that call.
        return colorMatrixLocation;
    }

    @Override
    public int getColorVectorLocation() {
        return colorVectorLocation;
    }
}
