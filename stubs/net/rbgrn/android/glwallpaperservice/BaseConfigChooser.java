/*
 * Stand-in for GLWallpaperService's BaseConfigChooser (outside library, not served): the simple
 * chooser the shared draw context asks for an RGB config of a given GL ES version.
 */
package net.rbgrn.android.glwallpaperservice;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public abstract class BaseConfigChooser {

    public static class SimpleEGLConfigChooser {
        private final int[] spec;

        public SimpleEGLConfigChooser(boolean withDepthBuffer, int clientVersion) {
            spec = new int[]{
                    EGL10.EGL_RED_SIZE, 4, EGL10.EGL_GREEN_SIZE, 4, EGL10.EGL_BLUE_SIZE, 4,
                    EGL10.EGL_DEPTH_SIZE, withDepthBuffer ? 16 : 0,
                    EGL10.EGL_RENDERABLE_TYPE, clientVersion == 2 ? 4 : 1, // EGL_OPENGL_ES2_BIT
                    EGL10.EGL_NONE};
        }

        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
            int[] count = new int[1];
            EGLConfig[] configs = new EGLConfig[1];
            if (!egl.eglChooseConfig(display, spec, configs, 1, count) || count[0] <= 0) {
                throw new IllegalArgumentException("No configs match configSpec");
            }
            return configs[0];
        }
    }
}
