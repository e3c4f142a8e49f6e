/*
 * Colors every fragment the drawn geometry covers with uShapeColor, transformed by the color
 * matrix and vector and multiplied by alpha. The fragment shader makes no position test, so the
 * covered area comes entirely from the vertices passed in.
 */
package org.lansaza.wallpaper.shaders;

import android.opengl.GLES20;

import org.lansaza.lib.KLog;

public class ShapeRectFilter extends ShapeFilter
{

    private static final String logTag = KLog.makeLogTag(ShapeRectFilter.class);

    protected int cornersLocation;

    protected ShapeRectFilter()
    {
        super(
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
                        "}\n");
    }


    @Override
    protected void loadProgram()
    {
        // The corners location is fetched after the shared shape locations and exposed through
        // getCornersLocation for callers to set.
        super.loadProgram();
        this.cornersLocation = GLES20.glGetUniformLocation(program, "uCorners");
    }

    public int getCornersLocation()
    {
        return cornersLocation;
    }
}
