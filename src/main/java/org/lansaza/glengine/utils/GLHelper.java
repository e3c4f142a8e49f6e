/*
 * Checks for a pending OpenGL ES error after an operation and logs it as a warning, with a
 * readable suffix for three common codes. checkGlError always checks and reports whether an error
 * was found, while logGlError checks only when debug logging is on.
 */
package org.lansaza.glengine.utils;

import android.opengl.GLES20;

import org.lansaza.lib.KLog;

public class GLHelper {

    public static boolean checkGlError(String tag, String op) {
        return checkGlErrorConditional(tag, op, true);
    }

    public static void logGlError(String tag, String op) {
        checkGlErrorConditional(tag, op, false);
    }

    private static boolean checkGlErrorConditional(String tag, String op, boolean force) {
        if (!force && !KLog.isDebugEnabled()) {
            return false;
        }
        // Only one error flag is read per call, and codes other than the three named keep no
        // suffix.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            switch (error) {
                case GLES20.GL_INVALID_ENUM:
                    op += ": invalid enum";
                    break;
                case GLES20.GL_INVALID_VALUE:
                    op += ": invalid value";
                    break;
                case GLES20.GL_INVALID_OPERATION:
                    op += ": invalid operation";
                    break;
            }
            KLog.warning(tag, "GL error: " + op + "(" + error + ")");
            return true;
        }
        return false;
    }

}
