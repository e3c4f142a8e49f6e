package org.lansaza.wallpaper.gl;

import android.opengl.GLES20;

import org.lansaza.lib.KLog;

/**
 * Contains helper methods for dealing with OpenGL rendering
 */
public class GLHelper {

    /**
     * Checks if OpenGL has reported an error and logs it.
     * @return true if an error has been found, else false
     */
    public static boolean checkGlError(String tag, String errorTag) {

        // glGetError returns and clears a single error flag, so one call can leave further queued
        // errors for the next check.
        int glError = GLES20.glGetError();
        boolean hasError = false;

        if (glError != GLES20.GL_NO_ERROR) {
            // Codes other than these three keep the bare tag, but the numeric code is still
            // logged.
            switch (glError) {
                case GLES20.GL_INVALID_ENUM:
                    errorTag += ": invalid enum";
                    break;
                case GLES20.GL_INVALID_VALUE:
                    errorTag += ": invalid value";
                    break;
                case GLES20.GL_INVALID_OPERATION:
                    errorTag += ": invalid operation";
                    break;
            }
            KLog.e(tag, "GL error: " + errorTag + "(" + glError + ")");
            hasError = true;
        }
        return hasError;
    }
}
