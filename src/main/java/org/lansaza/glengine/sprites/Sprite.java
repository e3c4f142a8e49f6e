package org.lansaza.glengine.sprites;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.Matrix;
import android.opengl.GLES20;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import org.lansaza.glengine.options.Filter;
import org.lansaza.glengine.shaders.BaseFilter;
import org.lansaza.glengine.shaders.ColorFilterInterface;
import org.lansaza.glengine.shaders.ShaderLoader;
import org.lansaza.glengine.utils.GLHelper;
import org.lansaza.lib.KLog;
import org.lansaza.lib.options.LayerTileMode;
import org.lansaza.lib.render.view.Transformation;

import static android.opengl.GLES20.*;

/**
 * A base class for Sprite object
 */
@SuppressWarnings("unused")
public abstract class Sprite {
    /**
     * Every GL call below assumes the caller is on the thread that owns the GL context.
     */
    private static final String LOG_TAG = KLog.makeLogTag(Sprite.class);

    private final int textureUnit;
    private Texture texture;
    private float textureHeight;
    private float textureWidth;

    private final Transformation transformation = new Transformation();
    private final Matrix drawMatrix = new Matrix();
    private final Matrix lastMatrix = new Matrix();
    private final Matrix baseMatrix = new Matrix();
    private boolean needsUpdate = true;
    private boolean onScreen = true;

    private float[] texCoords = new float[8];
    /**
     * The corner order matches the vertex order in updateVertices: (sx,sy), (sx,sh), (sw,sy),
     * (sw,sh). A triangle strip draws this as two triangles.
     */
    protected final float[] defaultTexCoords = new float[]{
            0f, 0f,
            0f, 1f,
            1f, 0f,
            1f, 1f
    };
    private float[] vertices = new float[8];
    @NonNull
    private FloatBuffer vertexBuffer;
    @NonNull
    private FloatBuffer texCoordBuffer;
    private FloatBuffer colorMatrixBuffer;
    private FloatBuffer colorVectorBuffer;
    private float[] colorMatrix;
    private float[] colorVector;

    private float offsetX;
    private float offsetY;
    private boolean invalid = true;
    private LayerTileMode tileMode = LayerTileMode.NORMAL;

    /**
     * Each buffer holds 8 floats: four corners with two coordinates each.
     */
    public Sprite(int textureUnit) {
        this.textureUnit = textureUnit;
        vertexBuffer = allocateFloatBuffer(vertices.length);
        texCoordBuffer = allocateFloatBuffer(texCoords.length);
    }

    /**
     * out must hold at least 4 floats. For example, 0x80FF0000 gives {1, 0, 0, 0.502}.
     */
    protected static void colorToFloats(@ColorInt int color, float[] out) {
        out[0] = Color.red(color) / 255f;
        out[1] = Color.green(color) / 255f;
        out[2] = Color.blue(color) / 255f;
        out[3] = Color.alpha(color) / 255f;
    }

    /**
     * Allocate a float buffer of a certain size
     *
     * @param size the float buffer size
     * @return the float buffer
     */
    @NonNull
    protected static FloatBuffer allocateFloatBuffer(int size) {
        // Four bytes per float. The buffer is direct and in native order because GL reads its
        // memory as raw bytes.
        ByteBuffer bb = ByteBuffer.allocateDirect(size * 4);
        bb.order(ByteOrder.nativeOrder());
        return bb.asFloatBuffer();
    }

    protected void onTransform(float[] vertices, Transformation m) {

    }

    public void onRelease() {

    }

    protected ColorMatrix getColorMatrix2() {
        return transformation.getColorMatrix();
    }

    public float getHeight2() {
        return textureHeight;
    }

    public float getWidth2() {
        return textureWidth;
    }

    /**
     * Sets the offsetX that is used to position the sprite
     *
     * @param offsetX the offsetX
     */
    public final void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    /**
     * Sets the offsetY that is used to position the sprite
     *
     * @param offsetY the offsetY
     */
    public final void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    /**
     * Returns the associated texture object
     *
     * @return the texture
     */
    @Nullable
    protected Texture getTexture() {
        return texture;
    }

    /**
     * Returns the associated texture height
     *
     * @return the texture height
     */
    public final float getTextureHeight() {
        return textureHeight;
    }

    /**
     * Returns the associated texture id
     *
     * @return the texture id
     */
    public final int getTextureId() {
        if (texture != null) {
            return texture.getTextureId();
        }
        return -1;
    }

    /**
     * Returns the texture width
     *
     * @return the texture width
     */
    public final float getTextureWidth() {
        return textureWidth;
    }

    /**
     * Returns the texture unit
     *
     * @return the texture unit
     */
    protected int getTextureUnit() {
        return textureUnit;
    }

    /**
     * Loads the specified bitmap onto this Sprite's texture
     */
    protected final void loadBitmap(Bitmap bitmap, LayerTileMode tileMode, int requestWidth, int requestHeight, int textureUnit) {
        // Passing the current texture lets a bitmap of the same size update it in place. On
        // failure the sprite is invalidated so needsTextureReload reports a reload.
        Texture newTexture = loadTexture(bitmap, tileMode, textureUnit, this.texture);
        if (newTexture != null) {
            setTexture(newTexture, requestWidth, requestHeight);
        } else {
            invalidate();
        }
    }

    /**
     * Synchronized texture loading
     * @param bitmap the bitmap
     * @param tileMode the tile mode
     * @param textureUnit the texture unit
     * @param textureToUpdate an optional texture to update
     * @return the new Texture
     */
    @Nullable
    protected synchronized final Texture loadTexture(
            Bitmap bitmap, LayerTileMode tileMode, int textureUnit, @Nullable Texture textureToUpdate) {
        this.tileMode = tileMode;

        // Mirrored is checked before repeated, so a mode that is both gets GL_MIRRORED_REPEAT. Any
        // other mode clamps.
        int wrap = GLES20.GL_CLAMP_TO_EDGE;
        if (tileMode.isMirrored()) {
            wrap = GLES20.GL_MIRRORED_REPEAT;
        } else if (tileMode.isRepeated()) {
            wrap = GLES20.GL_REPEAT;
        }

        return TextureLoader.getInstance().uploadTexture(bitmap, textureUnit, wrap, textureToUpdate);
    }

    /**
     * Sets the specified texture onto this Sprite
     */
    protected final void setTexture(@NonNull Texture texture, int requestWidth, int requestHeight) {
        this.texture = texture;
        // A requested size of 0 falls back to the texture's pixel size. Requesting 0x0 on a
        // 256x128 texture gives 256x128.
        textureWidth = requestWidth != 0 || this.texture == null ? requestWidth : this.texture.getWidth();
        textureHeight = requestHeight != 0 || this.texture == null ? requestHeight : this.texture.getHeight();
        needsUpdate = true;
    }

    /**
     * Returns the current transformation for this Sprite
     *
     * @return Transformation
     */
    @NonNull
    public final Transformation getTransformation() {
        return transformation;
    }

    /**
     * Sets up the base matrix of this sprite
     *
     * @param m the base matrix, reset before this call
     * @return true if the sprite needs to be updated
     */
    public abstract boolean isVisible(Matrix m);

    /**
     * Marks the sprite as needing to be updated before rendering again
     */
    public void markDirty() {
        needsUpdate = true;
    }

    /**
     * Flags this Sprite as needing its resources reloaded and its
     * vertices updated
     */
    public final void invalidate() {
        invalid = true;
        markDirty();
    }

    /**
     * Returns true if this sprite needs reloading its resources
     *
     * @return true if reload needed
     */
    public boolean needsTextureReload() {
        // glIsTexture also catches a texture name that GL no longer knows, even though the Texture
        // object is still held.
        return invalid || texture == null || !glIsTexture(getTextureId());
    }

    /**
     * Mark resources as valid once they are reloaded
     */
    protected final void markValid() {
        invalid = false;
    }

    /**
     * Release associated texture
     */
    public synchronized void releaseTexture() {
        // This drops only the reference. The GL name stays in TextureLoader's slot for this unit.
        texture = null;
        onRelease();
    }

    /**
     * Update base transformation matrix
     */
    private void updateTransform() {
        // Both matrices are cleared on every draw so that isVisible rebuilds them from scratch.
        transformation.reset();
        baseMatrix.reset();
        if (isVisible(baseMatrix)) {
            markDirty();
        }
    }

    /**
     * Draws the Sprite
     *
     * @param areaWidth  width of the canvas where sprite is drawn
     * @param areaHeight height of the canvas where sprite is drawn
     */
    protected final void draw(int areaWidth, int areaHeight, boolean mask) {
        draw(areaWidth, areaHeight, mask, getTextureId(), null);
    }

    /**
     * Draws the Sprite
     *
     * @param areaWidth   width of the canvas where sprite is drawn
     * @param areaHeight  height of the canvas where sprite is drawn
     * @param textureIdOverride the texture id override
     * @param colorMatrix an override for the color matrix
     */
    protected synchronized final void draw(int areaWidth, int areaHeight, boolean mask, int textureIdOverride, ColorMatrix colorMatrix) {

        BaseFilter filter;
        updateTransform();

        // A fully transparent sprite skips everything, including the vertex update, so vertices
        // and onScreen keep their previous values.
        if (transformation.getAlpha() == 0) {
            return;
        }

        // lastMatrix caches the matrix used for the current vertices. Vertices are rebuilt only
        // when the sprite is dirty or that matrix changed.
        if (needsUpdate || !lastMatrix.equals(transformation.getMatrix())) {
            updateVertices(areaWidth, areaHeight);
        }

        if (!onScreen) {
            return;
        }

        // Precedence is custom tex coords, then mask, then color, then plain. A subclass returning
        // true from hasCustomTexCoords must also return a filter from getCustomFilter, because the
        // null default fails below.
        if (hasCustomTexCoords()) {
            filter = getCustomFilter();
        } else if (mask) {
            filter = ShaderLoader.getInstance().getFilter(Filter.MASK);
        } else if (colorMatrix != null || getTransformation().hasColorFilter()) {
            filter = ShaderLoader.getInstance().getFilter(Filter.COLOR);
        } else {
            filter = ShaderLoader.getInstance().getFilter(Filter.NONE);
        }

        if (filter instanceof ColorFilterInterface) {
            // An explicit color matrix override wins over the transformation's own matrix.
            colorMatrix = colorMatrix != null ? colorMatrix : getColorMatrix2();
            uploadColorMatrix(colorMatrix.getArray());
            // With transpose false, GL reads the 16 floats column-major, so each Android row lands
            // in one GL column.
            glUniformMatrix4fv(((ColorFilterInterface) filter).getColorMatrixLocation(), 1, false, colorMatrixBuffer);
            GLHelper.logGlError(LOG_TAG, "glUniform4fvColorMatrix");
            glUniform4fv(((ColorFilterInterface) filter).getColorVectorLocation(), 1, colorVectorBuffer);
            GLHelper.logGlError(LOG_TAG, "glUniform4fvColorVector");
        }

        // Prepare the position coordinates data
        glVertexAttribPointer(filter.getPositionLocation(), 2, GL_FLOAT, false, 0, vertexBuffer);
        glEnableVertexAttribArray(filter.getPositionLocation());
        GLHelper.logGlError(LOG_TAG, "glEnableVertexAttribArrayVertex");

        // Prepare the texture coordinates data
        if (filter.hasTexture() && textureIdOverride >= 0) {
            glActiveTexture(GL_TEXTURE0);
            glBindTexture(GL_TEXTURE_2D, textureIdOverride);
            GLHelper.logGlError(LOG_TAG, "glBindTexture");
            filter.setInteger(filter.getTextureLocation(), 0);
            glVertexAttribPointer(filter.getTexPosLocation(), 2, GL_FLOAT, false, 0, texCoordBuffer);
            glEnableVertexAttribArray(filter.getTexPosLocation());
            GLHelper.logGlError(LOG_TAG, "glEnableVertexAttribArrayTexture");
        }

        // A filter that needs a texture draws nothing without one. A textureless filter always
        // draws.
        if (!filter.hasTexture() || textureIdOverride >= 0) {
            // Draw the rectangle
            glDrawArrays(GL_TRIANGLE_STRIP, 0, 4);
            GLHelper.logGlError(LOG_TAG, "glDrawArrays");
        }

        // Disable vertex arrays
        glDisableVertexAttribArray(filter.getPositionLocation());
        // This mirrors the enable condition so that no attribute array stays enabled after the
        // draw.
        if (filter.hasTexture() && textureIdOverride >= 0) {
            glDisableVertexAttribArray(filter.getTexPosLocation());
        }

        GLHelper.logGlError(LOG_TAG, "glDisableVertexAttribArray");
    }

    /**
     * Uploads a color matrix into the FloatBuffer to consume it
     * @param colorMatrixArray the matrix array
     */
    private void uploadColorMatrix(@NonNull float[] colorMatrixArray) {
        // The buffers are allocated lazily on the first color-filtered draw and reused afterwards.
        if (colorMatrix == null) {
            colorMatrix = new float[4 * 4];
            colorVector = new float[4];
            colorMatrixBuffer = allocateFloatBuffer(colorMatrix.length);
            colorVectorBuffer = allocateFloatBuffer(colorVector.length);
        }
        // 4x4 part of the 4x5 color matrix
        System.arraycopy(colorMatrixArray, 0, colorMatrix, 0, 4);
        System.arraycopy(colorMatrixArray, 5, colorMatrix, 4, 4);
        System.arraycopy(colorMatrixArray, 10, colorMatrix, 8, 4);
        System.arraycopy(colorMatrixArray, 15, colorMatrix, 12, 4);
        ((Buffer) colorMatrixBuffer.put(colorMatrix)).position(0);

        // Column 4 holds offsets on a 0..255 scale, and GL colors use 0..1. An offset of 51
        // becomes 0.2.
        colorVector[0] = colorMatrixArray[4] / 255f;
        colorVector[1] = colorMatrixArray[9] / 255f;
        colorVector[2] = colorMatrixArray[14] / 255f;
        colorVector[3] = colorMatrixArray[19] / 255f;
        ((Buffer) colorVectorBuffer.put(colorVector)).position(0);

    }

    /**
     * Update the vertexes needed to draw this sprite
     *
     * @param areaWidth  width of the canvas where sprite is drawn
     * @param areaHeight height of the canvas where sprite is drawn
     */
    private void updateVertices(int areaWidth, int areaHeight) {
        // The cache and the flag are updated first. So an off-screen result is also kept until the
        // matrix changes or the sprite is marked dirty.
        lastMatrix.set(this.transformation.getMatrix());
        needsUpdate = false;

        float sx;
        float sy;
        float sw;
        float sh;

        float tx = this.transformation.getTranslateX();
        float ty = this.transformation.getTranslateY();
        float scaleX = this.transformation.getScaleX();
        float scaleY = this.transformation.getScaleY();
        // When tiling, extend the quad over the whole area plus some extra tiles
        if (tileMode.isTiledXY() || tileMode.isTiledX()) {
            if (!tileMode.hasFixedOffsetX()) {
                // This starts the quad left of the area, aligned to a period of two tiles, so the
                // pattern follows offsetX plus translation. With textureWidth 100 and offsetX+tx =
                // 30, the period is 200 and sx+tx = -170. Java's % keeps the sign, so -30 gives
                // -230.
                sx = -(2f * textureWidth - (this.offsetX + tx) % (2f * textureWidth)) - tx;
            } else {
                sx = this.offsetX;
            }
            // This covers the area in whole two-tile periods plus 4 spare periods. An area of 1080
            // with textureWidth 100 gives (ceil(5.4)+4)*200 = 2000.
            float tileWidth = 2f * textureWidth * ((int) Math.ceil(areaWidth / (textureWidth * 2f)) + 4);
            if (!tileMode.isSingleTileX()) {
                sw = sx + tileWidth;
                if (scaleX != 1f) {
                    // The integer part of 1/scale adds whole strips on both sides when zoomed out.
                    // A scale of 0.5 adds 2*tileWidth on each side. Any scale above 1 adds
                    // nothing.
                    float extraWidth = (int) (1f / scaleX) * tileWidth;
                    sx -= extraWidth;
                    sw += extraWidth;
                }
            } else {
                sw = this.offsetX + textureWidth;
            }
        } else {
            sx = offsetX;
            sw = sx + textureWidth;
        }

        if (tileMode.isTiledXY() || tileMode.isTiledY()) {
            // Y has no fixed-offset or single-tile variant, so tiled Y always uses the computed
            // start.
            sy = -(2f * textureHeight - (this.offsetY + ty) % (2f * textureHeight)) - ty;
            float tileHeight = 2f * textureHeight * ((int) Math.ceil(areaHeight / (textureHeight * 2f)) + 4);
            sh = sy + tileHeight;
            if (scaleY != 1f) {
                float extraHeight = (int) (1f / scaleY) * tileHeight;
                sy -= extraHeight;
                sh += extraHeight;
            }
        } else {
            sy = offsetY;
            sh = sy + textureHeight;
        }

        // Corners in the strip order described for defaultTexCoords.
        vertices[0] = sx;
        vertices[1] = sy;
        vertices[2] = sx;
        vertices[3] = sh;
        vertices[4] = sw;
        vertices[5] = sy;
        vertices[6] = sw;
        vertices[7] = sh;

        // Applying Base transformations
        drawMatrix.set(baseMatrix);

        // Applying Transformations
        drawMatrix.postConcat(transformation.getMatrix());

        // Transform coordinates to [-1..1] for OpenGL
        drawMatrix.postTranslate(-areaWidth / 2f, -areaHeight / 2f);
        // Pixels are mapped to normalized coordinates with Y flipped. For area 1080x1920, x 540
        // maps to 0 and y 0 maps to +1.
        drawMatrix.postScale(2f / areaWidth, -2f / areaHeight);

        // Apply matrix transformations
        drawMatrix.mapPoints(this.vertices);

        // Check if it's on screen
        onScreen = Math.min(Math.min(vertices[0], vertices[2]), Math.min(vertices[4], vertices[6])) <= 1f
                && Math.max(Math.max(vertices[0], vertices[2]), Math.max(vertices[4], vertices[6])) >= -1f
                && Math.min(Math.min(vertices[1], vertices[3]), Math.min(vertices[5], vertices[7])) <= 1f
                && Math.max(Math.max(vertices[1], vertices[3]), Math.max(vertices[5], vertices[7])) >= -1f;

        // When off screen the GL buffers are left stale, which is harmless because draw returns
        // before using them.
        if (!onScreen)
            return;

        // Tell the buffer to which points refer
        ((Buffer) vertexBuffer).position(0);
        ((Buffer) vertexBuffer.put(vertices)).position(0);

        // The hook receives vertices already in normalized coordinates.
        onTransform(vertices, transformation);

        // Update the texture buffer only if needed
        if (!hasCustomTexCoords()) {
            System.arraycopy(defaultTexCoords, 0, texCoords, 0, defaultTexCoords.length);
            // The largest texture coordinate is the number of whole tiles the quad spans, so wrap
            // modes repeat the image that many times. A span of 2000 with textureWidth 100 gives
            // 20. An untiled sprite gives 1. Fractions are truncated.
            texCoords[4] = texCoords[6] = (int) ((sw - sx) / textureWidth);
            texCoords[3] = texCoords[7] = (int) ((sh - sy) / textureHeight);
            ((Buffer) texCoordBuffer).position(0);
            ((Buffer) texCoordBuffer.put(texCoords)).position(0);
        }
    }

    /**
     * Returns true if this Sprite use custom texture coordinates
     *
     * @return true if use customTexCoords
     */
    protected boolean hasCustomTexCoords() {
        // Overriding this to true requires overriding getCustomFilter as well.
        return false;
    }

    /**
     * If this sprite use custom texture coordinates, returns the
     * filter used to draw it
     *
     * @return the custom filter
     */
    protected BaseFilter getCustomFilter() {
        return null;
    }

}
