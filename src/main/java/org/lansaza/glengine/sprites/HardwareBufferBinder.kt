package org.lansaza.glengine.sprites

import android.hardware.HardwareBuffer
import android.opengl.EGL14
import android.opengl.GLES20
import androidx.annotation.RequiresApi
import androidx.opengl.EGLExt
import org.lansaza.lib.AppLogger

/**
 * Binds a [HardwareBuffer] to a GL texture via EGLImage:
 *
 * 1. Wrap the [HardwareBuffer] as an EGLImageKHR via [EGLExt]
 * 2. Get a GL texture, bind it, and attach the image
 * 3. Apply texture parameters (linear filter, wrap mode)
 * 4. Destroy the EGLImageKHR
 *
 * The GL texture name remains in use after the EGLImageKHR is destroyed.
 * The [HardwareBuffer] is always closed via try/finally.
 */
@RequiresApi(33)
internal object HardwareBufferBinder {

    private val logTag = AppLogger.tagFor(HardwareBufferBinder::class.java)

    /**
     * Binds [hwBuffer] to a GL texture via EGLImage and returns a [TextureInfo].
     *
     * The texture ID is taken from [TextureManager] for [textureId].
     * Returns null if the EGL display or GL state is invalid.
     * Closes [hwBuffer] in all cases (success, failure, or exception).
     *
     * @param hwBuffer  The [HardwareBuffer] to bind. Will be closed by this method.
     * @param textureId Slot passed to TextureManager to get the texture ID.
     * @param wrapMode  GL wrap mode for both S and T
     * @return TextureInfo for the bound texture, or null on failure.
     */
    fun bindHardwareBuffer(
        hwBuffer: HardwareBuffer,
        textureId: Int,
        wrapMode: Int
    ): TextureInfo? {
        // The finally block closes hwBuffer on every path, including the early returns and
        // exceptions, so callers must not use or close it after this call.
        try {
            val eglDisplay = EGL14.eglGetCurrentDisplay()
            if (eglDisplay == EGL14.EGL_NO_DISPLAY) {
                AppLogger.warn(logTag, "No current EGL display")
                return null
            }

            // Width and height are read here, before the finally block closes the buffer, and are
            // copied into the returned TextureInfo.
            val width = hwBuffer.width
            val height = hwBuffer.height

            // Step 1: Create EGLImage from HardwareBuffer
            val eglImage = EGLExt.eglCreateImageFromHardwareBuffer(eglDisplay, hwBuffer)
            if (eglImage == null) {
                AppLogger.warn(logTag, "eglCreateImageFromHardwareBuffer returned null")
                return null
            }

            // Step 2: Use TextureManager to get an OpenGL ES texture
            val glTexId = TextureManager.getInstance().generateTexture(textureId)
            if (glTexId == 0) {
                AppLogger.warn(logTag, "Failed to get texture ID for slot $textureId")
                // Every exit after the image is created destroys it, so no EGLImage outlives this
                // call.
                EGLExt.eglDestroyImageKHR(eglDisplay, eglImage)
                return null
            }

            // Step 3: Bind the texture and attach the EGLImage
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
            // This selects texture unit 0 and leaves glTexId bound there after the method returns.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, glTexId)
            EGLExt.glEGLImageTargetTexture2DOES(GLES20.GL_TEXTURE_2D, eglImage)

            // Step 4: Apply texture parameters
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, wrapMode)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, wrapMode)

            // Check for GL errors after EGLImage binding
            val glError = GLES20.glGetError()
            // glGetError returns a single recorded error flag, which can come from a GL call made
            // before this method.
            if (glError != GLES20.GL_NO_ERROR) {
                AppLogger.warn(logTag, "GL error after EGLImage bind: 0x${glError.toString(16)}")
                EGLExt.eglDestroyImageKHR(eglDisplay, eglImage)
                return null
            }

            // Step 5: Destroy EGLImage, the GL texture stays in use
            EGLExt.eglDestroyImageKHR(eglDisplay, eglImage)

            // Step 6: Build and return TextureInfo
            val textureInfo = TextureInfo(glTexId)
            textureInfo.width = width
            textureInfo.height = height
            // Alpha is always reported, whatever the buffer's pixel format is.
            textureInfo.setHasAlpha(true)
            return textureInfo
        } catch (e: Exception) {
            AppLogger.warn(logTag, "EGLImage texture bind failed: ${e.message}")
            return null
        } finally {
            hwBuffer.close()
        }
    }
}
