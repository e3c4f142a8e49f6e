/*
 * Extends the texture filter with a 4x4 color matrix and an offset vector applied to each texel,
 * and fetches both uniform locations after the base locations once the program links.
 */
package org.lansaza.wallpaper.shaders;

import android.opengl.GLES20;

import org.lansaza.lib.KLog;

public class ColorFilter extends BaseFilter implements ColorFilterInterface
{

    private static final String logTag = KLog.makeLogTag(ColorFilter.class);
    protected int colorMatrixLocation;
    protected int colorVectorLocation;

    protected ColorFilter()
    {
        // The fragment shader divides rgb by alpha, multiplies the color as a row vector by
        // uColorMatrix, adds uColorVector, then multiplies rgb by alpha again; the small offset
        // keeps the divisor above zero for transparent texels. With an identity matrix and zero
        // vector, texel (0.4, 0.2, 0, 0.5) becomes about (0.797, 0.398, 0) after dividing by
        // 0.5019, and returns to (0.4, 0.2, 0) after the multiply.
        super("attribute vec2 aPosition;\n" +
                        "attribute vec2 aTexPos;\n" +
                        "varying vec2 vTexPos;\n" +
                        "void main() {\n" +
                        "  vTexPos = aTexPos;\n" +
                        "  gl_Position = vec4(aPosition.xy, 0.0, 1.0);\n" +
                        "}\n",
                "precision mediump float;\n" +
                        "uniform sampler2D uTexture;\n" +
                        "uniform mat4 uColorMatrix;\n" +
                        "uniform vec4 uColorVector;\n" +
                        "varying vec2 vTexPos;\n" +
                        "void main() {\n" +
                        "   gl_FragColor = texture2D(uTexture, vTexPos);\n" +
                        "   gl_FragColor.rgb /= (gl_FragColor.a + 0.0019);\n" +
                        "   gl_FragColor *= uColorMatrix;\n" +
                        "   gl_FragColor += uColorVector;\n" +
                        "   gl_FragColor.rgb *= (gl_FragColor.a + 0.0019);\n" +
                        "}\n");
    }

    @Override
    protected void loadProgram()
    {
        super.loadProgram();
        this.colorMatrixLocation = GLES20.glGetUniformLocation(program, "uColorMatrix");
        this.colorVectorLocation = GLES20.glGetUniformLocation(program, "uColorVector");
    }

    @Override
    public int getColorMatrixLocation()
    {
        return colorMatrixLocation;
    }

    @Override
    public int getColorVectorLocation()
    {
        return colorVectorLocation;
    }
}
