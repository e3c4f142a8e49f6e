/*
 * Base for filters that fill a shape with a flat color instead of sampling a texture. The vertex
 * shader passes the clip-space position through as vPosition, so fragment shaders compare it with
 * uShapeCenter and uShapeSize in the same -1 to 1 units. loadProgram adds the color and shape
 * uniform locations after the base lookups. usesTexture returns false, so the texture lookups are
 * skipped.
 */
package org.lansaza.wallpaper.shaders;

import android.opengl.GLES20;

import org.lansaza.lib.KLog;

public abstract class ShapeFilter extends BaseFilter implements ColorFilterInterface
{

    private static final String logTag = KLog.makeLogTag(ShapeFilter.class);
    protected int colorMatrixLocation;
    protected int colorVectorLocation;

    protected int shapeColorLocation;
    protected int shapeCenterLocation;
    protected int shapeSizeLocation;

    protected ShapeFilter(String fragmentSource)
    {
        super("attribute vec2 aPosition;\n" +
                "varying vec2 vPosition;\n" +
                "void main() {\n" +
                "  gl_Position = vec4(aPosition.xy, 0.0, 1.0);\n" +
                "  vPosition = aPosition.xy;\n" +
                "}\n", fragmentSource);
    }

    @Override
    protected void loadProgram()
    {
        super.loadProgram();
        this.colorMatrixLocation = GLES20.glGetUniformLocation(program, "uColorMatrix");
        this.colorVectorLocation = GLES20.glGetUniformLocation(program, "uColorVector");
        this.shapeColorLocation = GLES20.glGetUniformLocation(program, "uShapeColor");
        this.shapeCenterLocation = GLES20.glGetUniformLocation(program, "uShapeCenter");
        this.shapeSizeLocation = GLES20.glGetUniformLocation(program, "uShapeSize");
    }

    /**
     * Because this returns false, getTexPosLocation and getTextureLocation stay 0 for every shape
     * filter; this vertex shader declares only aPosition.
     */
    @Override
    public boolean usesTexture()
    {
        return false;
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

    public int getShapeColorLocation()
    {
        return shapeColorLocation;
    }

    public int getShapeSizeLocation()
    {
        return shapeSizeLocation;
    }

    public int getShapeCenterLocation()
    {
        return shapeCenterLocation;
    }
}
