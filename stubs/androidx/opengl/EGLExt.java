/*
 * Stand-in for EGLExt (androidx.opengl:opengl), which the registry does not serve. Only the members
 * HardwareBufferBinder calls. Wrapping a HardwareBuffer as an EGLImage needs
 * eglGetNativeClientBufferANDROID, which Java cannot reach (android.opengl has no such call), so
 * no image is made and the caller takes its bitmap upload path.
 */
package androidx.opengl;

import android.hardware.HardwareBuffer;
import android.opengl.EGLDisplay;
import android.opengl.EGLImage;

public final class EGLExt {

    private EGLExt() {
    }

    public static EGLImage eglCreateImageFromHardwareBuffer(EGLDisplay display, HardwareBuffer buffer) {
        return null;
    }

    /** No image is ever made here, so there is none to destroy. */
    public static boolean eglDestroyImageKHR(EGLDisplay display, EGLImage image) {
        return false;
    }

    /** Only reached with an image, and none is ever made here. */
    public static void glEGLImageTargetTexture2DOES(int target, EGLImage image) {
        throw new UnsupportedOperationException("No EGLImage from a HardwareBuffer without the NDK");
    }
}
