/*
 * Uploads bitmaps into OpenGL 2D textures, keeping one texture name per slot in a singleton array
 * indexed by texture unit. uploadTexture takes or lazily generates the slot's name, binds it, sets
 * filtering and wrapping, then updates pixels in place or reallocates storage, returning a Texture
 * or null. deleteTextures frees names from a start slot onward and zeroes them so later uploads
 * generate fresh ones.
 */
package org.lansaza.glengine.sprites;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;

import org.lansaza.glengine.utils.GLHelper;
import org.lansaza.lib.KEnv;
import org.lansaza.lib.KLog;

import static android.opengl.GLES20.*;

public class TextureLoader {
    private static final String LOG_TAG = KLog.makeLogTag(TextureLoader.class);
    /**
     * Any textureUnit passed in must be below this length.
     */
    private final int[] textureIds = new int[KEnv.getConfig().getTextureCount() + 2];
    private static final TextureLoader instance = new TextureLoader();

    private TextureLoader() {
        Arrays.fill(textureIds, 0);
    }

    public static TextureLoader getInstance() {
        return instance;
    }

    protected int genTextureId(int textureUnit) {
        // A zero slot means no name yet, so repeated uploads to one unit reuse a single GL
        // texture.
        if (textureIds[textureUnit] == 0) {
            KLog.debug(LOG_TAG, "Calling gen texture from: %s", Thread.currentThread().getName());
            glGenTextures(1, textureIds, textureUnit);
        }

        if (textureIds[textureUnit] == 0) {
            KLog.debug(LOG_TAG, "Unable to generate texture: " + textureUnit);
        }

        GLHelper.logGlError(LOG_TAG, "genTextures");

        return textureIds[textureUnit];
    }

    protected Texture uploadTexture(@NonNull Bitmap bitmap, final int textureUnit,
                                    int wrapMode, @Nullable Texture textureToUpdate) {
        // Ensure we get name and size of the bitmap
        int dataWidth = bitmap.getWidth();
        int dataHeight = bitmap.getHeight();

        int textureId = genTextureId(textureUnit);
        // Bind the texture
        glActiveTexture(GL_TEXTURE0);
        glBindTexture(GL_TEXTURE_2D, textureId);

        // Set the default filtering
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, wrapMode);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, wrapMode);

        if (dataWidth > 0 && dataHeight > 0 && !bitmap.isRecycled()) {
            // Same size reuses storage: a 256x128 bitmap over a 256x128 texture takes the
            // sub-image path, while 256x256 reallocates.
            if (textureToUpdate != null && textureToUpdate.getWidth() == dataWidth && textureToUpdate.getHeight() == dataHeight) {
                // A true result means an error; this check comes first so the next one concerns
                // only the sub-image upload.
                GLHelper.checkGlError(LOG_TAG, "texImage2D");
                // If the image is the same size, update it in place
                GLUtils.texSubImage2D(GL_TEXTURE_2D, 0, 0, 0, bitmap);
                if (GLHelper.checkGlError(LOG_TAG, "texSubImage2D")) {
                    GLUtils.texImage2D(GL_TEXTURE_2D, 0, bitmap, 0);
                }
            } else {
                GLUtils.texImage2D(GL_TEXTURE_2D, 0, bitmap, 0);
            }
            // On error or an invalid bitmap null is returned, but the generated name stays in its
            // slot.
            if (!GLHelper.checkGlError(LOG_TAG, "texImage2D")) {
                Texture newTexture = new Texture(textureId);
                newTexture.setWidth(dataWidth);
                newTexture.setHeight(dataHeight);
                newTexture.setHasAlpha(bitmap.hasAlpha());
                return newTexture;
            }
        } else {
            KLog.error(LOG_TAG, "GL error: invalid bitmap %d,%d", dataWidth, dataHeight);
        }

        return null;
    }

    public void deleteTextures(int ignoredIndexes) {
        // Slots below the start index are kept; with six slots, a start of 2 frees slots 2 to 5.
        for (int i = ignoredIndexes; i < textureIds.length; i++) {
            KLog.debug(LOG_TAG, "Calling gen texture from: %s", Thread.currentThread().getName());
            glDeleteTextures(1, textureIds, i);
            textureIds[i] = 0;
        }
        GLHelper.logGlError(LOG_TAG, "glDeleteTextures");
    }
}
