/*
 * Base for filters that draw a solid shape with no texture. Its vertex shader forwards the
 * clip-space position to vPosition, so fragment shaders measure distances in the same coordinates
 * as aPosition, uShapeCenter and uShapeSize. hasTexture returns false, so the base lookups skip
 * the texture attribute and sampler, and loadProgram adds the color transform and shape uniforms.
 */
package org.lansaza.glengine.shaders;

import android.opengl.GLES20;

import org.lansaza.lib.KLog;

public abstract class ShapeFilter extends BaseFilter implements ColorFilterInterface {
    private static final String LOG_TAG = KLog.makeLogTag(ShapeFilter.class);

    private static final String VERTEX_SHADER = ""
            + "attribute vec2 aPosition;\n"
            + "varying vec2 vPosition;\n"
            + "void main() {\n"
            + "  gl_Position = vec4(aPosition.xy, 0.0, 1.0);\n"
            + "  vPosition = aPosition.xy;\n"
            + "}\n";

    protected int colorMatrixLocation;

    protected int colorVectorLocation;

    protected int shapeCenterLocation;

    protected int shapeSizeLocation;

    protected int shapeColorLocation;

    @Override
    public boolean hasTexture() {
        return false;
    }

    @Override
    public int getColorMatrixLocation() {
        return colorMatrixLocation;
    }

    @Override
    public int getColorVectorLocation() {
        return colorVectorLocation;
    }

    protected ShapeFilter(String fragmentShader) {
        super(VERTEX_SHADER, fragmentShader);
    }

    @Override
    protected void loadProgram() {
        // Must run first, because it builds the program and sets the programId used below. A name
        // absent from the linked program yields -1.
        super.loadProgram();
        colorMatrixLocation = GLES20.glGetUniformLocation(programId, "uColorMatrix");
        colorVectorLocation = GLES20.glGetUniformLocation(programId, "uColorVector");
        shapeColorLocation = GLES20.glGetUniformLocation(programId, "uShapeColor");
        shapeCenterLocation = GLES20.glGetUniformLocation(programId, "uShapeCenter");
        shapeSizeLocation = GLES20.glGetUniformLocation(programId, "uShapeSize");

    }

    public int getShapeCenterLocation() {
        return shapeCenterLocation;
    }

    public int getShapeColorLocation() {
        return shapeColorLocation;
    }

    public int getShapeSizeLocation() {
        return shapeSizeLocation;
    }
}
