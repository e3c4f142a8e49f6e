/*
 * Keeps one GL texture name per slot in a singleton array, creates names lazily, and uploads
 * bitmaps into a chosen slot. uploadBitmap binds the slot to unit 0 and sets linear filtering and
 * the wrap mode. It then either replaces the pixels in place when the previous TextureInfo has the
 * same size, or allocates new storage. It returns a new TextureInfo, or null for an unusable
 * bitmap or a GL error. Every call needs the GL context current on the calling thread.
 */
package org.lansaza.glengine.sprites;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.util.Arrays;

import org.lansaza.glengine.utils.GLHelper;

import org.lansaza.lib.AppEnvironment;
import org.lansaza.lib.AppLogger;

public class TextureManager {
    private static final String TAG = AppLogger.tagFor(TextureManager.class);
    /**
     * A slot holding 0 has no texture yet, since GL never hands out 0 as a name.
     */
    private final int[] textureIds = new int[AppEnvironment.getEnvType().maxRootModules() + 2];
    private static final TextureManager INSTANCE = new TextureManager();

    private TextureManager() {
        Arrays.fill(this.textureIds, 0);
    }

    public static TextureManager getInstance() {
        return INSTANCE;
    }

    /**
     * Clears every slot from startIndex to the end, including empty ones, which GL ignores; zeroed
     * slots get new names on the next upload.
     */
    public void deleteTextures(int startIndex) {
        for (int i = startIndex; i < this.textureIds.length; i++) {
            String threadId = Thread.currentThread().getName();
            GLES20.glDeleteTextures(1, this.textureIds, i);
            this.textureIds[i] = 0;
        }
    }

    /**
     * Reuses the slot's name when it has one; an index outside the array throws. Returns 0 with a
     * warning when GL gives no name.
     */
    protected int generateTexture(int index) {
        int textureId = this.textureIds[index];
        if (textureId == 0) {
            String threadId = Thread.currentThread().getName();
            GLES20.glGenTextures(1, this.textureIds, index);
            textureId = this.textureIds[index];
        }
        if (textureId == 0) {
            AppLogger.warn(TAG, "Unable to generate texture: " +  index);
        }
        return textureId;
    }

    protected TextureInfo uploadBitmap(Bitmap bmp, int textureIndex, int textureWrap, TextureInfo texture) {
        int bmpWidth = bmp.getWidth();
        int bmpHeight = bmp.getHeight();
        int textureId = this.generateTexture(textureIndex);

        // Parameters apply to the bound texture, so binding must come first.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glTexParameteri(
                GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MIN_FILTER,
                GLES20.GL_LINEAR
        );
        GLES20.glTexParameteri(
                GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MAG_FILTER,
                GLES20.GL_LINEAR
        );
        GLES20.glTexParameteri(
                GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_WRAP_S,
                textureWrap == GLES20.GL_MIRRORED_REPEAT ? GLES20.GL_MIRRORED_REPEAT :
                        textureWrap
        );
        GLES20.glTexParameteri(
                GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_WRAP_T,
                textureWrap == GLES20.GL_MIRRORED_REPEAT ? GLES20.GL_MIRRORED_REPEAT :
                        textureWrap
        );

        // Checked after binding, so the slot's name survives; the null return makes setBitmap
        // invalidate the sprite.
        if (bmpWidth <= 0 || bmpHeight <= 0 || bmp.isRecycled()) {
            AppLogger.infoFormat(TAG, "GL error: invalid bitmap %d,%d", bmpWidth, bmpHeight);
            return null;
        }

        // Same size allows texSubImage2D to overwrite the existing storage without reallocating
        // it.
        if (texture != null && texture.getWidth() == bmpWidth && texture.getHeight() == bmpHeight) {
            // Clears any pending error before the sub-image upload
            GLHelper.checkGlError(TAG, "texImage2D");
            GLUtils.texSubImage2D(
                    GLES20.GL_TEXTURE_2D,
                    0,
                    0,
                    0,
                    bmp
            );
            // If the in-place upload reports an error, a full texImage2D allocates new storage
            // instead.
            if (GLHelper.checkGlError(TAG, "texSubImage2D")) {
                AppLogger.warn(TAG, "texSubImage2D failed, falling back to texImage2D");
                GLUtils.texImage2D(
                        GLES20.GL_TEXTURE_2D,
                        0,
                        bmp,
                        0
                );
            }
        } else {
            GLUtils.texImage2D(
                    GLES20.GL_TEXTURE_2D,
                    0,
                    bmp,
                    0
            );
        }

        // A failure here returns null, but the slot keeps its name for the next attempt.
        if (GLHelper.checkGlError(TAG, "texImage2D")) {
            return null;
        }

        // A new TextureInfo is built even when the slot's name is reused, so callers replace their
        // old reference.
        TextureInfo newTexture = new TextureInfo(textureId);
        newTexture.setWidth(bmpWidth);
        newTexture.setHeight(bmpHeight);
        newTexture.setHasAlpha(bmp.hasAlpha());

        return newTexture;
    }
}
