/*
 * Draws a shape sprite without a bitmap. drawContent reads the shape type and colour from the
 * ShapeView and records the sprite's size and offset. onVerticesReady then turns the placed quad
 * into a centre and size. createCustomShader hands those values to the oval or rectangle shader as
 * uniforms. The fields below carry state from the first two steps to the third.
 */
package org.lansaza.glengine.sprites;

import android.opengl.GLES20;
import android.view.View;

import org.lansaza.glengine.options.Filter;
import org.lansaza.glengine.shaders.ShaderManager;
import org.lansaza.glengine.shaders.ShaderProgram;
import org.lansaza.glengine.shaders.ShapeShader;
import org.lansaza.lib.options.LayerTileMode;
import org.lansaza.lib.options.Shape;
import org.lansaza.lib.render.RenderModule;
import org.lansaza.lib.render.view.RootLayout;
import org.lansaza.lib.render.view.ShapeView;
import org.lansaza.lib.render.view.ViewTransform;

/**
 * A shape the GL draws itself (RenderModule.hasNativeGLSupport: filled circles, ovals and square
 * rectangles): no bitmap and no texture slot, a shape shader fills the sprite's quad with the
 * shape's colour.
 */
public class ShapeSprite extends ModuleSprite {

    /**
     * RGBA in the form colorToFloats produces; it is filled in drawContent and uploaded as a
     * uniform in createCustomShader.
     */
    private final float[] shapeColor = new float[4];
    /**
     * Clip-space centre of the quad, set in onVerticesReady.
     */
    private final float[] shapeCenter = new float[2];
    /**
     * Clip-space width and height of the quad, set in onVerticesReady.
     */
    private final float[] shapeSize = new float[2];
    /**
     * Stays RECT until the first drawContent picks a shader.
     */
    private Filter shapeFilter = Filter.RECT;

    public ShapeSprite(RenderModule module, float density) {
        // Passes -1 as the sprite id.
        super(module, -1, density);
    }

    @Override
    protected void drawContent(RootLayout effectView, View view, float x, float y, float scale,
                               int bitmapWidth, int bitmapHeight, int spriteWidth, int spriteHeight,
                               LayerTileMode tileMode) {
        // The module's view must be a ShapeView, or this cast throws.
        ShapeView shapeView = (ShapeView) view;
        Shape type = shapeView.getShapeType();
        // Filter, colour, size and offset are updated together under the sprite's lock.
        synchronized (this) {
            // Circles and ovals share the OVAL shader; every other shape type gets RECT.
            shapeFilter = (type == Shape.CIRCLE || type == Shape.OVAL) ? Filter.OVAL : Filter.RECT;
            colorToFloats(shapeView.getColor(), shapeColor);
            // A null texture still gives the sprite its width and height.
            setTexture(null, spriteWidth, spriteHeight);
            disableFullBounds();
            setOffsetX(x);
            setOffsetY(y);
        }
    }

    /**
     * The shader takes the shape's centre and size in the same clip space as the vertices.
     */
    @Override
    protected void onVerticesReady(float[] vertexValues, ViewTransform transform) {
        // The vertices are four x,y pairs, and these four lines take their bounding box. Corners
        // (-0.5,-0.5), (0.5,-0.5), (-0.5,0.5) and (0.5,0.5) give centre (0,0) and size (1,1).
        float minX = Math.min(Math.min(vertexValues[0], vertexValues[2]), Math.min(vertexValues[4], vertexValues[6]));
        float maxX = Math.max(Math.max(vertexValues[0], vertexValues[2]), Math.max(vertexValues[4], vertexValues[6]));
        float minY = Math.min(Math.min(vertexValues[1], vertexValues[3]), Math.min(vertexValues[5], vertexValues[7]));
        float maxY = Math.max(Math.max(vertexValues[1], vertexValues[3]), Math.max(vertexValues[5], vertexValues[7]));
        shapeCenter[0] = (minX + maxX) / 2f;
        shapeCenter[1] = (minY + maxY) / 2f;
        shapeSize[0] = maxX - minX;
        shapeSize[1] = maxY - minY;
    }

    @Override
    protected boolean usesCustomShader() {
        return true;
    }

    @Override
    protected ShaderProgram createCustomShader() {
        // The cast relies on the OVAL and RECT programs being ShapeShaders.
        ShapeShader shader = (ShapeShader) ShaderManager.getInstance().getShader(shapeFilter);
        GLES20.glUniform4fv(shader.getShapeColorLocation(), 1, shapeColor, 0);
        GLES20.glUniform2fv(shader.getShapeCenterLocation(), 1, shapeCenter, 0);
        GLES20.glUniform2fv(shader.getShapeSizeLocation(), 1, shapeSize, 0);
        return shader;
    }
}
