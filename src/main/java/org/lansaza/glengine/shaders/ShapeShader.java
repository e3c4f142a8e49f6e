/*
 * Base class for the flat shape shaders. It supplies the vertex stage and looks up the
 * color-matrix and shape uniforms that the OvalShader and RectShader fragment stages share. The
 * getters hand those locations to callers that set a shape's color, center and size.
 */
package org.lansaza.glengine.shaders;

import android.opengl.GLES20;

import org.lansaza.lib.AppLogger;

public abstract class ShapeShader extends ShaderProgram implements ColorMatrixProvider {
    private final static String TAG3 = AppLogger.tagFor(ShapeShader.class);

    protected int colorMatrixLoc;
    protected int colorVectorLoc;
    protected int shapeColorLoc;
    protected int shapeCenterLoc;
    protected int shapeSizeLoc;

    /**
     * aPosition goes straight to gl_Position with no matrix, so positions are clip-space
     * coordinates from −1 to 1, and vPosition carries the same values. uShapeCenter and uShapeSize
     * must therefore be given in those units.
     */
    protected final static String SHAPE_VERTEX_SHADER =
            "attribute vec2 aPosition;\n" +
                    "varying vec2 vPosition;\n" +
                    "void main() {\n" +
                    "  gl_Position = vec4(aPosition.xy, 0.0, 1.0);\n" +
                    "  vPosition = aPosition.xy;\n" +
                    "}\n";

    protected ShapeShader(String fragmentShader) {
        super(SHAPE_VERTEX_SHADER, fragmentShader);
    }

    @Override
    public int getColorMatrixHandle() {
        return colorMatrixLoc;
    }

    @Override
    public int getColorVectorHandle() {
        return colorVectorLoc;
    }

    /**
     * Shapes are drawn from positions alone; this vertex stage has no aTexPos attribute.
     */
    @Override
    public boolean usesTextureCoords() {
        return false;
    }

    @Override
    protected void linkProgram() {
        // Runs first so that program is the newly linked handle before any locations are read.
        super.linkProgram();
        this.colorMatrixLoc = GLES20.glGetUniformLocation(program, "uColorMatrix");
        this.colorVectorLoc = GLES20.glGetUniformLocation(program, "uColorVector");
        this.shapeColorLoc = GLES20.glGetUniformLocation(program, "uShapeColor");
        this.shapeCenterLoc = GLES20.glGetUniformLocation(program, "uShapeCenter");
        this.shapeSizeLoc = GLES20.glGetUniformLocation(program, "uShapeSize");
    }

    public int getShapeCenterLocation() {
        return shapeCenterLoc;
    }

    public int getShapeColorLocation() {
        return shapeColorLoc;
    }

    public int getShapeSizeLocation() {
        return shapeSizeLoc;
    }
}
