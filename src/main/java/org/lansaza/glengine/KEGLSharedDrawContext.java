/*
 * Keeps one EGL context, built to share objects with a context the caller passes in, current on an
 * offscreen 1x1 pbuffer so the calling thread can issue GL work. ensureDrawContext builds the
 * display, config, context and surface on first use. When a different share context is passed, it
 * releases them and rebuilds against the new one if it is non-null. releaseDrawContext unbinds and
 * destroys them, and both methods are synchronized on the instance.
 */
package org.lansaza.glengine;

import net.rbgrn.android.glwallpaperservice.BaseConfigChooser;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import org.lansaza.lib.KLog;

public class KEGLSharedDrawContext {
    private static final String logTag = KLog.makeLogTag(KEGLSharedDrawContext.class);
    private EGL10 egl = null;
    private EGLDisplay eglDisplay = null;
    private EGLContext drawContext = null;
    private EGLContext sharedContext = null;
    private EGLSurface drawSurface = null;

    public final synchronized boolean ensureDrawContext(EGLContext context) {
        // A different share context tears down everything built on the old one, so the new context
        // is created against the new share context.
        if (this.sharedContext != null && this.sharedContext != context) {
            releaseDrawContext();
        }
        if (this.drawContext == null && context != null) {
            KLog.i(logTag, "Creating draw EGL Context");
            this.egl = (EGL10) EGLContext.getEGL();
            this.sharedContext = context;
            this.eglDisplay = this.egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            this.egl.eglInitialize(this.eglDisplay, new int[2]);
            EGLConfig config = new BaseConfigChooser.SimpleEGLConfigChooser(true, 2).chooseConfig(this.egl, this.eglDisplay);
            // EGL_CONTEXT_CLIENT_VERSION 2, EGL_NONE
            int[] contextAttributes = {12440, 2, 12344};
            this.drawContext = this.egl.eglCreateContext(this.eglDisplay, config, context, contextAttributes);
            // 1x1 pbuffer surface without texture binding
            EGLSurface surface = this.egl.eglCreatePbufferSurface(this.eglDisplay, config, new int[]{12375, 1, 12374, 1, 12417, 12380, 12416, 12380, 12344});
            this.drawSurface = surface;
            // The context becomes current on the calling thread, so GL work that relies on it must
            // run on that same thread.
            this.egl.eglMakeCurrent(this.eglDisplay, surface, surface, this.drawContext);
        }
        // Returns true when a context already existed or was just created; passing null after a
        // context exists releases it and returns false.
        return this.drawContext != null;
    }

    public final synchronized void releaseDrawContext() {
        if (this.egl != null) {
            if (this.drawContext != null) {
                KLog.i(logTag, "Releasing draw EGL Context");
                // eglGetCurrentContext is per thread, so the unbind happens only when this runs on
                // the thread that made the context current.
                if (this.drawContext.equals(this.egl.eglGetCurrentContext())) {
                    this.egl.eglMakeCurrent(this.eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
                }
                this.egl.eglDestroyContext(this.eglDisplay, this.drawContext);
                this.drawContext = null;
            }
            if (this.drawSurface != null) {
                this.egl.eglDestroySurface(this.eglDisplay, this.drawSurface);
                this.drawSurface = null;
            }
            if (this.eglDisplay != null) {
                this.egl.eglTerminate(this.eglDisplay);
                this.eglDisplay = null;
            }
        }
    }
}
