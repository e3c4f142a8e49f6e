/*
 * Draws one textured quad per sprite with OpenGL ES 2.0. Each drawInternal call resets the
 * transform and lets the subclass fill a fresh matrix through applyTransform. It rebuilds the
 * quad's clip-space corners and texture coordinates only when the sprite is dirty or the transform
 * matrix changed, and returns early when alpha is zero or the quad lies fully off screen. It then
 * picks a shader by a fixed priority, uploads the color matrix, effect parameters, vertex
 * attributes, MVP matrix and texture, and draws a four-vertex triangle strip. Textures come from
 * TextureManager through setBitmap, which also stores the tile mode that decides how far the quad
 * is stretched for tiling.
 */
package org.lansaza.glengine.sprites;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.Matrix;
import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import org.lansaza.glengine.Camera3DView;
import org.lansaza.glengine.options.Filter;
import org.lansaza.glengine.shaders.ColorMatrixProvider;
import org.lansaza.glengine.shaders.ColorMatrixShader;
import org.lansaza.glengine.shaders.FloatArrayProvider;
import org.lansaza.glengine.shaders.ShaderManager;
import org.lansaza.glengine.shaders.ShaderProgram;
import org.lansaza.lib.AppLogger;
import org.lansaza.lib.options.LayerTileMode;
import org.lansaza.lib.options.ShaderDef;
import org.lansaza.lib.render.view.ViewTransform;
import org.lansaza.lib.utils.NumberUtils;

import app.shader.ShaderDefFilterKt;

/**
 * Abstract base class for OpenGL sprites.
 */
public abstract class BaseSprite {
    private static final String TAG = AppLogger.tagFor(BaseSprite.class);
    private static final boolean DEBUG = false;
    private final int spriteId;
    /**
     * Direct native-order buffer with the four corners in clip space, in the order (left,top),
     * (left,bottom), (right,top), (right,bottom), which a triangle strip turns into two triangles.
     */
    private final FloatBuffer vertexBuffer;
    /**
     * Texture coordinates in the same corner order as vertexBuffer; left unchanged by
     * updateVertices when a custom shader is used.
     */
    private final FloatBuffer texCoordBuffer;
    /**
     * Reset at the start of every draw, so its state for a frame is only what is set on it after
     * that reset; exposed read-only as a ViewTransform.
     */
    private final Camera3DView transform;
    /**
     * Scratch matrix that combines tempMatrix, the transform and the pixel-to-clip mapping before
     * the corners are mapped.
     */
    private final Matrix workMatrix;
    /**
     * Transform matrix as it was at the last vertex rebuild; drawInternal compares against it to
     * detect movement.
     */
    private final Matrix lastMatrix;
    /**
     * Filled by the subclass in applyTransform each frame and applied before the transform matrix.
     */
    private final Matrix tempMatrix;
    /**
     * Forces a vertex rebuild on the next draw; only updateVertices clears it.
     */
    private boolean dirty;
    private final float[] texCoordValues;
    private final float[] vertexValues;
    /**
     * The color matrix arrays and buffers stay null until the first draw with a
     * ColorMatrixProvider shader, then are reused.
     */
    private FloatBuffer matrixBuffer;
    private FloatBuffer offsetBuffer;
    private float[] colorOffsetValues;
    private float[] colorMatrixValues;
    /**
     * While set, shouldRebuild reports true; invalidate sets it and a successful setBitmap clears
     * it.
     */
    private boolean fullBounds;
    private TextureInfo texture;
    private LayerTileMode tileMode;
    /**
     * Offsets in sprite pixels that place the quad and set the tiling phase; changing them does
     * not mark the sprite dirty.
     */
    private float offsetX;
    private float offsetY;
    protected Filter filter;
    private ShaderDef shaderDef;
    /**
     * The four effect values and two colors reach the shader only when shaderDef is not NONE and
     * the shader is a ColorMatrixShader.
     */
    private float effectValue1;
    private float effectValue2;
    private float effectValue3;
    private float effectValue4;
    private int colorFrom;
    private int colorTo;
    /**
     * Column-major 4x4 matrix as OpenGL expects, rebuilt on every draw.
     */
    private final float[] mvpMatrix;
    private final float[] matrixValues;
    /**
     * Two GL buffer names; releaseBuffers deletes them only while buffersCreated is set.
     */
    private final int[] bufferIds;
    private boolean buffersCreated;
    /**
     * One texture repeat across the quad, in vertexValues' corner order: u is 1 on the right
     * corners, v is 1 on the bottom ones.
     */
    protected final float[] unitTexCoords;
    /**
     * Draw size in pixels, either given explicitly or taken from the texture in setTexture.
     */
    private float width;
    private float height;
    /**
     * Result of the last isOnScreen check; updated only when vertices are rebuilt.
     */
    private boolean visible;

    /**
     * Starts dirty with fullBounds set, NORMAL tiling, no filter and a black-to-white color pair,
     * so the first draw always builds vertices.
     */
    public BaseSprite(int spriteId) {
        this.transform = new Camera3DView();
        this.workMatrix = new Matrix();
        this.lastMatrix = new Matrix();
        this.tempMatrix = new Matrix();
        this.dirty = true;
        this.texCoordValues = new float[8];
        this.unitTexCoords = new float[]{0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f, 1.0f};
        this.vertexValues = new float[8];
        this.fullBounds = true;
        this.tileMode = LayerTileMode.NORMAL;
        this.visible = true;
        this.filter = null;
        this.shaderDef = ShaderDef.NONE;
        this.effectValue1 = 0.0f;
        this.effectValue2 = 0.0f;
        this.effectValue3 = 0.0f;
        this.effectValue4 = 0.0f;
        this.colorFrom = Color.BLACK;
        this.colorTo = Color.WHITE;
        this.mvpMatrix = new float[16];
        this.matrixValues = new float[9];
        this.bufferIds = new int[2];
        this.buffersCreated = false;
        this.spriteId = spriteId;
        this.vertexBuffer = BaseSprite.createFloatBuffer(this.vertexValues.length);
        this.texCoordBuffer = BaseSprite.createFloatBuffer(this.texCoordValues.length);
    }

    // Splits a 4x5 color matrix into a 4x4 matrix and a normalized offset vector
    private void uploadColorMatrix(float[] matrixValues) {
        // Android's ColorMatrix array is a row-major 4x5 of 20 floats. Columns 0 to 3 of each row
        // are copied into four consecutive slots, and because the upload uses transpose false, GL
        // reads each of those rows as a column.
        if (this.colorMatrixValues == null) {
            this.colorMatrixValues = new float[16];
            this.colorOffsetValues = new float[4];
            this.matrixBuffer = BaseSprite.createFloatBuffer(this.colorMatrixValues.length);
            this.offsetBuffer = BaseSprite.createFloatBuffer(this.colorOffsetValues.length);
        }
        System.arraycopy(matrixValues, 0, this.colorMatrixValues,  0, 4);
        System.arraycopy(matrixValues, 5, this.colorMatrixValues,  4, 4);
        System.arraycopy(matrixValues, 10, this.colorMatrixValues,  8, 4);
        System.arraycopy(matrixValues, 15, this.colorMatrixValues,  12, 4);
        ((Buffer) this.matrixBuffer.put(this.colorMatrixValues)).position(0);
        // The fifth column holds offsets on a 0 to 255 scale; dividing by 255 matches shader
        // colors in 0 to 1, so an offset of 51 becomes 0.2.
        this.colorOffsetValues[0] = matrixValues[4] / 255.0f;
        this.colorOffsetValues[1] = matrixValues[9] / 255.0f;
        this.colorOffsetValues[2] = matrixValues[14] / 255.0f;
        this.colorOffsetValues[3] = matrixValues[19] / 255.0f;
        ((Buffer) this.offsetBuffer.put(this.colorOffsetValues)).position(0);
    }


    // Expands the 3x3 camera matrix into a 4x4 OpenGL matrix
    private void buildMvpMatrix(Camera3DView transform) {
        // Without a camera the matrix stays identity, because the vertices are already in clip
        // space.
        android.opengl.Matrix.setIdentityM(this.mvpMatrix, 0);

        // getValues is row-major [sx, kx, tx, ky, sy, ty, p0, p1, p2]. Element (row r, column c)
        // goes to GL index c*4+r, so translation lands in 12 and 13, the perspective terms in 3
        // and 7, and the w scale in 15, while z passes through unchanged.
        if (transform.hasCamera()) {
            transform.getMatrix().getValues(this.matrixValues);
            this.mvpMatrix[0] = this.matrixValues[0];
            this.mvpMatrix[1] = this.matrixValues[3];
            this.mvpMatrix[2] = 0.0f;
            this.mvpMatrix[3] = this.matrixValues[6];
            this.mvpMatrix[4] = this.matrixValues[1];
            this.mvpMatrix[5] = this.matrixValues[4];
            this.mvpMatrix[6] = 0.0f;
            this.mvpMatrix[7] = this.matrixValues[7];
            this.mvpMatrix[8] = 0.0f;
            this.mvpMatrix[9] = 0.0f;
            this.mvpMatrix[10] = 1.0f;
            this.mvpMatrix[11] = 0.0f;
            this.mvpMatrix[12] = this.matrixValues[2];
            this.mvpMatrix[13] = this.matrixValues[5];
            this.mvpMatrix[14] = 0.0f;
            this.mvpMatrix[15] = this.matrixValues[8];
        }

    }

    /**
     * Computes the quad in sprite pixels, maps it to clip space, stores it, and derives texture
     * repeat counts from the quad size.
     */
    private void updateVertices(int drawWidth, int drawHeight) {
        this.lastMatrix.set(this.transform.getTransformMatrix());
        this.dirty = false;

        float translateX = this.transform.getTranslationX();
        float translateY = this.transform.getTranslationY();
        float scaleX = this.transform.getScaleX();
        float scaleY = this.transform.getScaleY();

        float left;
        float right;
        float top;
        float bottom;
        // Left starts at a whole number of double-width tiles before the scrolled phase, then
        // translateX is taken off so the transform puts the tiles back in line. With width 100,
        // offsetX 30 and translateX 50: 80 % 200 = 80, so left = -(200-80) - 50 = -170. A negative
        // phase keeps its sign under Java's %.
        if (this.tileMode.isFull() || this.tileMode.isHorizontal()) {
            if (!this.tileMode.isRight()) {
                left = -(this.width * 2.0f - (this.offsetX + translateX) % (this.width * 2.0f)) - translateX;
            } else {
                left = this.offsetX;
            }
            // Covers the view width in double tiles plus four spares. For drawWidth 1080 and width
            // 100: ceil(5.4)=6, plus 4 gives 10, so the quad is 2000 wide.
            float tiledWidth = this.width * 2.0f * ((int) Math.ceil(drawWidth / (this.width * 2.0f)) + 4);
            right = left + tiledWidth;
            // When zoomed out, the quad grows on both sides by the integer part of 1/scaleX in
            // tiled widths, so a scale of 0.5 adds 2 x 2000 per side. Any scale above 1 truncates
            // to 0 and adds nothing.
            if (!this.tileMode.isLeft() && scaleX != 1.0f) {
                float delta = tiledWidth * ((int) (1.0f / scaleX));
                left -= delta;
                right += delta;
            } else if (this.tileMode.isLeft()) {
                // Left-anchored tiling ends the quad one width past offsetX instead of extending
                // it to the right.
                right = this.offsetX + this.width;
            }
        } else {
            left = this.offsetX;
            right = left + this.width;
        }

        // Vertical tiling follows the horizontal rule, but it has no anchored variants.
        if (this.tileMode.isFull() || this.tileMode.isVertical()) {
            top = -(this.height * 2.0f - (this.offsetY + translateY) % (this.height * 2.0f)) - translateY;
            float tiledHeight = this.height * 2.0f * ((int) Math.ceil(drawHeight / (this.height * 2.0f)) + 4);
            bottom = top + tiledHeight;
            if (scaleY != 1.0f) {
                float delta = tiledHeight * ((int) (1.0f / scaleY));
                top = top - delta;
                bottom += delta;
            }
        } else {
            top = this.offsetY;
            bottom = top + this.height;
        }

        this.vertexValues[0] = left;
        this.vertexValues[1] = top;
        this.vertexValues[2] = left;
        this.vertexValues[3] = bottom;
        this.vertexValues[4] = right;
        this.vertexValues[5] = top;
        this.vertexValues[6] = right;
        this.vertexValues[7] = bottom;

        // Goes from sprite pixels through the subclass matrix and the transform to screen pixels.
        // It then centers and scales by 2/size with y flipped: for drawWidth 1080, x=0 maps to -1
        // and x=1080 to 1, and screen y=0 maps to +1.
        this.workMatrix.set(this.tempMatrix);
        this.workMatrix.postConcat(this.transform.getTransformMatrix());
        this.workMatrix.postTranslate(-drawWidth / 2.0f, -drawHeight / 2.0f);
        this.workMatrix.postScale(2.0f / drawWidth, -2.0f / drawHeight);

        this.workMatrix.mapPoints(this.vertexValues);

        // Tested on the mapped corners before the camera MVP matrix is applied on the GPU.
        this.visible = this.isOnScreen();

        ((Buffer) this.vertexBuffer).position(0);
        ((Buffer) this.vertexBuffer.put(this.vertexValues)).position(0);

        // The buffer is already filled at this point, so changes an override makes to the array do
        // not reach this frame's vertices.
        this.onVerticesReady(this.vertexValues, this.transform);

        if (!this.usesCustomShader()) {
            System.arraycopy(this.unitTexCoords, 0, this.texCoordValues,  0, this.unitTexCoords.length);
            // Right-corner u is the number of whole widths across the quad, and the wrap mode
            // repeats the texture that many times. A 2000-wide tiled quad of width 100 gives 20,
            // and an untiled quad gives 1.
            this.texCoordValues[4] = this.texCoordValues[6] = (int) ((right - left) / this.width);
            this.texCoordValues[3] = this.texCoordValues[7] = (int) ((bottom - top) / this.height);
            ((Buffer) this.texCoordBuffer).position(0);
            ((Buffer) this.texCoordBuffer.put(this.texCoordValues)).position(0);
        }

    }

    private void onReset() {
    }

    /**
     * The transform and tempMatrix are reset before applyTransform, so the subclass rebuilds them
     * from scratch each frame; a true result forces a vertex rebuild.
     */
    private void prepareDraw() {
        this.transform.reset();
        this.tempMatrix.reset();

        boolean dirty = applyTransform(this.tempMatrix);
        if (dirty) {
            markDirty();
        }
    }

    /**
     * Fills the given identity matrix with the sprite's own placement; return true when the
     * vertices must be rebuilt even if the transform matrix is unchanged.
     */
    public abstract boolean applyTransform(Matrix matrix);

    /**
     * Four bytes per float, allocated direct and in native order as GL client-side arrays require.
     */
    protected static FloatBuffer createFloatBuffer(int size) {
        ByteBuffer buffer = ByteBuffer.allocateDirect(size * 4);
        buffer.order( ByteOrder.nativeOrder());
        return buffer.asFloatBuffer();
    }

    private boolean needsUpdate() {
        return false;
    }

    /**
     * Reads and logs only one error flag; glGetError returns flags one at a time, so further
     * errors may remain queued.
     */
    private void checkGlError(String operation) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            String errorString = Integer.toHexString(error);
            String errorDesc = glErrorName(error);
            AppLogger.error(TAG, "OpenGL error during " + operation + ": 0x" + errorString + " (" + errorDesc + ")");
        }
    }

    /**
     * Scales each 0 to 255 channel to 0 to 1: opaque pure red becomes [1, 0, 0, 1]. rgba needs at
     * least four slots.
     */
    protected static void colorToFloats(int color, float[] rgba) {
        rgba[0] = Color.red(color) / 255.0f;
        rgba[1] = Color.green(color) / 255.0f;
        rgba[2] = Color.blue(color) / 255.0f;
        rgba[3] = Color.alpha(color) / 255.0f;
    }

    /**
     * Bounding-box test against the clip square from -1 to 1; a box that just touches an edge
     * counts as on screen.
     */
    private boolean isOnScreen() {
        float positionMinX = NumberUtils.min(this.vertexValues[0], this.vertexValues[2], this.vertexValues[4], this.vertexValues[6]);
        float positionMaxX = NumberUtils.max(this.vertexValues[0], this.vertexValues[2], this.vertexValues[4], this.vertexValues[6]);
        float positionMinY = NumberUtils.min(this.vertexValues[1], this.vertexValues[3], this.vertexValues[5], this.vertexValues[7]);
        float positionMaxY = NumberUtils.max(this.vertexValues[1], this.vertexValues[3], this.vertexValues[5], this.vertexValues[7]);

        return !(positionMinX > 1.0f || positionMaxX < -1.0f || positionMinY > 1.0f || positionMaxY < -1.0f);
    }

    private String glErrorName(int errorCode) {
        switch (errorCode) {
            case GLES20.GL_NO_ERROR:
                return "GL_NO_ERROR";
            case GLES20.GL_INVALID_ENUM:
                return "GL_INVALID_ENUM";
            case GLES20.GL_INVALID_VALUE:
                return "GL_INVALID_VALUE";
            case GLES20.GL_INVALID_OPERATION:
                return "GL_INVALID_OPERATION";
            case GLES20.GL_OUT_OF_MEMORY:
                return "GL_OUT_OF_MEMORY";
            case GLES20.GL_INVALID_FRAMEBUFFER_OPERATION:
                return "GL_INVALID_FRAMEBUFFER_OPERATION";
            default:
                return "Unknown GL error";
        }
    }

    private void onRelease() {
    }

    /**
     * Called only when a filter is set and the filter's shader is a ColorMatrixShader, after the
     * color matrix and effect parameters are uploaded.
     */
    protected void configureShader(ColorMatrixShader shader) {
    }

    /**
     * Called after each vertex rebuild with the clip-space corners in vertexValues' order.
     */
    protected void onVerticesReady(float[] vertexValues, ViewTransform transform) {
    }

    /**
     * Deleting zeroes both names and clears the flag, so a second call does nothing.
     */
    public void releaseBuffers() {
        if (this.buffersCreated && (this.bufferIds[0] != 0 || this.bufferIds[1] != 0)) {
            GLES20.glDeleteBuffers(2, this.bufferIds, 0);
            checkGlError("glDeleteBuffers");
            this.bufferIds[0] = 0;
            this.bufferIds[1] = 0;
            this.buffersCreated = false;
        }
    }

    /**
     * Makes shouldRebuild report true and forces a vertex rebuild on the next draw.
     */
    public final void invalidate() {
        this.fullBounds = true;
        this.markDirty();
    }

    public void setColorFrom(int color) {
        this.colorFrom = color;
    }

    public void setColorTo(int color) {
        this.colorTo = color;
    }

    public void setShaderDef(ShaderDef shaderDef) {
        this.shaderDef = shaderDef;
    }

    public void setEffectValue1(float value) {
        this.effectValue1 = value;
    }

    public void setEffectValue2(float value) {
        this.effectValue2 = value;
    }

    public void setEffectValue3(float value) {
        this.effectValue3 = value;
    }

    public void setEffectValue4(float value) {
        this.effectValue4 = value;
    }

    /**
     * A width or height of 0 falls back to the texture's own size when a texture is given.
     */
    protected final void setTexture(TextureInfo textureInfo, int width, int height) {
        this.texture = textureInfo;
        this.width = (width == 0 && this.texture != null) ? textureInfo.getWidth() : width;
        this.height = (height == 0 && this.texture != null) ? textureInfo.getHeight() : height;
        this.dirty = true;
    }

    public void markDirty() {
        this.dirty = true;
    }

    public final void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public final void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    protected final void disableFullBounds() {
        this.fullBounds = false;
    }

    /**
     * Drops only the reference: the GL texture stays in its TextureManager slot.
     */
    public synchronized void recycle() {
        this.texture = null;
        this.releaseBuffers();
    }

    /**
     * Uses the sprite's own texture, or -1 when none, and no override color matrix.
     */
    protected final void draw(int drawWidth, int drawHeight, boolean mask) {
        drawInternal(drawWidth, drawHeight, mask, getTextureId(), null);
    }

    /**
     * A non-null colorMatrix replaces getDrawColorMatrix for shaders that accept one; textureId -1
     * skips binding a texture.
     */
    protected final synchronized void drawInternal(int drawWidth, int drawHeight, boolean mask, int textureId, ColorMatrix colorMatrix) {
        this.prepareDraw();

        // Returns before the rebuild, so any dirty state set by prepareDraw carries over to the
        // next visible frame.
        if (this.transform.getAlpha() == 0.0f) {
            return;
        }

        // Offset or tile mode changes alone do not trigger this; they need markDirty or a changed
        // matrix.
        if (this.dirty || !this.lastMatrix.equals(this.transform.getTransformMatrix())) {
            this.updateVertices(drawWidth, drawHeight);
        }

        if (!this.visible) {
            return;
        }

        // Priority, highest first: explicit filter, custom shader, mask, shaderDef mapped to a
        // filter, color filtering, plain.
        ShaderProgram sharedShader;
        if (this.filter != null) {
            sharedShader = ShaderManager.getInstance().getShader(this.filter);
        } else if (this.usesCustomShader()) {
            sharedShader = this.createCustomShader();
        } else if (mask) {
            sharedShader = ShaderManager.getInstance().getShader(Filter.MASK);
        } else if (this.shaderDef != ShaderDef.NONE) {
            Filter compatFilter = ShaderDefFilterKt.toFilter(this.shaderDef);
            sharedShader = ShaderManager.getInstance().getShader(compatFilter);
        } else if (colorMatrix != null || this.getTransform().hasColorFilter()) {
            sharedShader = ShaderManager.getInstance().getShader(Filter.COLOR);
        } else {
            sharedShader = ShaderManager.getInstance().getShader(Filter.NONE);
        }

        // Any ColorMatrixProvider gets the matrix, split into a 4x4 uniform and an offset vector.
        if (sharedShader instanceof ColorMatrixProvider) {
            ColorMatrix localColorMatrix = colorMatrix != null ? colorMatrix : getDrawColorMatrix();
            this.uploadColorMatrix(localColorMatrix.getArray());
            GLES20.glUniformMatrix4fv(((ColorMatrixProvider) sharedShader).getColorMatrixHandle(), 1, false, this.matrixBuffer);
            GLES20.glUniform4fv(((ColorMatrixProvider) sharedShader).getColorVectorHandle(), 1, this.offsetBuffer);
        }

        if (this.shaderDef != ShaderDef.NONE && sharedShader instanceof ColorMatrixShader) {
            float[] colorFromFloat = FloatArrayProvider.INSTANCE.getValues(colorFrom);
            float[] colorToFloat = FloatArrayProvider.INSTANCE.getValues(colorTo);
            ((ColorMatrixShader) sharedShader).applyParams(this.effectValue1, effectValue2, effectValue3, effectValue4, colorFromFloat, colorToFloat, getShaderWidth(), getShaderHeight());

        }

        if(filter != null && sharedShader instanceof ColorMatrixShader) {
            configureShader((ColorMatrixShader) sharedShader);
        }

        // Two tightly packed floats per corner, read straight from the client-side direct buffer.
        GLES20.glVertexAttribPointer(
                sharedShader.getPositionHandle(),
                2,
                GLES20.GL_FLOAT,
                false,
                0,
                this.vertexBuffer
        );
        GLES20.glEnableVertexAttribArray(sharedShader.getPositionHandle());

        this.buildMvpMatrix(this.transform);
        GLES20.glUniformMatrix4fv(sharedShader.getMvpMatrixHandle(), 1, false, mvpMatrix, 0);

        // Texture unit 0 carries the sprite texture; the sampler uniform is set to that unit.
        if (sharedShader.usesTextureCoords() && textureId >= 0) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            sharedShader.setUniform1i(sharedShader.getTextureHandle(), 0);

            GLES20.glVertexAttribPointer(
                    sharedShader.getTexPosHandle(),
                    2,
                    GLES20.GL_FLOAT,
                    false,
                    0,
                    this.texCoordBuffer
            );
            GLES20.glEnableVertexAttribArray(sharedShader.getTexPosHandle());
        }

        // Skips the draw only when the shader samples a texture and none is bound.
        if (!sharedShader.usesTextureCoords() || textureId >= 0) {
            GLES20.glDrawArrays(
                    GLES20.GL_TRIANGLE_STRIP,
                    0,
                    4
            );
        }


        // Attributes are disabled again so this sprite's arrays do not carry into the next draw
        // call.
        GLES20.glDisableVertexAttribArray(sharedShader.getPositionHandle());
        if (sharedShader.usesTextureCoords() && textureId >= 0) {
            GLES20.glDisableVertexAttribArray(sharedShader.getTexPosHandle());
        }

    }

    /**
     * Override to supply a different color matrix for shaders that take one.
     */
    protected ColorMatrix getDrawColorMatrix() {
        return this.transform.getColorMatrix();
    }

    /**
     * Consulted only when usesCustomShader returns true.
     */
    protected ShaderProgram createCustomShader() {
        return null;
    }

    /**
     * The shader size parameters are the sprite's draw size, not the texture's.
     */
    public float getShaderHeight() {
        return this.height;
    }

    public float getShaderWidth() {
        return this.width;
    }


    protected TextureInfo getTexture() {
        return this.texture;
    }

    public final float getDrawHeight() {
        return this.height;
    }

    /**
     * Returns -1 when there is no texture, which makes textured shaders skip drawing.
     */
    public final int getTextureId() {
        return (this.texture != null) ? this.texture.getId() : -1;
    }

    protected int getSpriteId() {
        return this.spriteId;
    }

    public final float getDrawWidth() {
        return this.width;
    }

    public final ViewTransform getTransform() {
        return transform;
    }

    /**
     * True until a bitmap has loaded successfully, or after invalidate or recycle.
     */
    public boolean shouldRebuild() {
        return this.fullBounds || this.texture == null;
    }

    protected boolean usesCustomShader() {
        return false;
    }

    /**
     * The tile mode is stored even if the upload fails. Wrap choice is mirror before repeat,
     * otherwise clamp to edge.
     */
    protected final synchronized TextureInfo loadTexture(Bitmap bmp, LayerTileMode tileMode, int textureIndex, TextureInfo currentInfo) {
        this.tileMode = tileMode;
        int textureWrap = this.tileMode.isMirror() ? GLES20.GL_MIRRORED_REPEAT: this.tileMode.isRepeat() ? GLES20.GL_REPEAT : GLES20.GL_CLAMP_TO_EDGE;

        return TextureManager.getInstance().uploadBitmap(bmp, textureIndex, textureWrap, currentInfo);
    }

    /**
     * Passing the current texture lets an upload of the same size reuse its storage; on failure
     * the sprite is invalidated so it reports that it needs a rebuild.
     */
    protected final void setBitmap(Bitmap bitmap, LayerTileMode tileMode, int texWidth, int texHeight, int textureIndex) {
        TextureInfo currentInfo = loadTexture(bitmap, tileMode, textureIndex, texture);
        if (currentInfo != null) {
            this.setTexture(currentInfo, texWidth, texHeight);
            this.disableFullBounds();
        } else {
            this.invalidate();
        }
    }

}
