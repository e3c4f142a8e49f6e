/*
 * Stand-in for GLWallpaperService (net.rbgrn.android.glwallpaperservice), an outside library that
 * the registry does not serve. Only the members the wallpaper calls. On the engine's own GL thread
 * it makes an EGL context and window surface of the chosen sizes for the wallpaper's surface and
 * runs the renderer's calls in the order the library does (surface created, size changed, then
 * frames on request or continuously, each swapped to the screen). Where EGL is missing
 * (Robolectric) no context is made and the renderer's calls run without one.
 */
package net.rbgrn.android.glwallpaperservice;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public abstract class GLWallpaperService extends WallpaperService {

    public interface Renderer {
        /** Frames per second wanted in continuous mode. */
        int getFrameRate();

        void onSurfaceCreated(android.opengl.EGLConfig config);

        void onDrawFrame();

        void onSurfaceChanged(int width, int height);
    }

    public class GLEngine extends Engine {
        public static final int RENDERMODE_WHEN_DIRTY = 0;
        public static final int RENDERMODE_CONTINUOUSLY = 1;

        private HandlerThread glThread;
        private Handler glHandler;
        private Renderer renderer;
        private int renderMode = RENDERMODE_CONTINUOUSLY;
        private int clientVersion = 1;
        private boolean paused = false;
        private final Runnable drawFrame = this::drawFrame;
        private int[] configSizes = {8, 8, 8, 0, 16, 0};
        private EGL10 egl;
        private EGLDisplay eglDisplay;
        private EGLSurface eglSurface;
        private volatile EGLContext eglContext;

        public void setEGLContextClientVersion(int version) {
            clientVersion = version;
        }

        public void setEGLConfigChooser(int red, int green, int blue, int alpha, int depth, int stencil) {
            configSizes = new int[]{red, green, blue, alpha, depth, stencil};
        }

        public void setRenderer(Renderer renderer) {
            if (this.renderer != null) {
                throw new IllegalStateException("setRenderer has already been called for this instance.");
            }
            this.renderer = renderer;
            glThread = new HandlerThread("GLThread");
            glThread.start();
            glHandler = new Handler(glThread.getLooper());
        }

        public void setRenderMode(int renderMode) {
            this.renderMode = renderMode;
            if (renderMode == RENDERMODE_CONTINUOUSLY) {
                requestRender();
            }
        }

        public int getRenderMode() {
            return renderMode;
        }

        public void requestRender() {
            if (glHandler != null && !paused) {
                glHandler.removeCallbacks(drawFrame);
                glHandler.post(drawFrame);
            }
        }

        public void queueEvent(Runnable r) {
            if (glHandler != null) {
                glHandler.post(r);
            }
        }

        /** The GL thread's context, null until the surface is made (or where EGL is missing). */
        public EGLContext getEGLContext() {
            return eglContext;
        }

        private void startEgl(SurfaceHolder holder) {
            try {
                egl = (EGL10) EGLContext.getEGL();
            } catch (LinkageError e) {
                // No EGL on this platform (Robolectric)
                return;
            }
            eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            egl.eglInitialize(eglDisplay, new int[2]);
            // EGL_RENDERABLE_TYPE: ES 2 (4) or ES 3 (0x40)
            int[] spec = {EGL10.EGL_RED_SIZE, configSizes[0], EGL10.EGL_GREEN_SIZE, configSizes[1],
                    EGL10.EGL_BLUE_SIZE, configSizes[2], EGL10.EGL_ALPHA_SIZE, configSizes[3],
                    EGL10.EGL_DEPTH_SIZE, configSizes[4], EGL10.EGL_STENCIL_SIZE, configSizes[5],
                    EGL10.EGL_RENDERABLE_TYPE, clientVersion >= 3 ? 0x40 : 4, EGL10.EGL_NONE};
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            if (!egl.eglChooseConfig(eglDisplay, spec, configs, 1, count) || count[0] <= 0) {
                throw new IllegalArgumentException("No configs match configSpec");
            }
            // EGL_CONTEXT_CLIENT_VERSION
            EGLContext context = egl.eglCreateContext(eglDisplay, configs[0], EGL10.EGL_NO_CONTEXT,
                    new int[]{0x3098, clientVersion, EGL10.EGL_NONE});
            eglSurface = egl.eglCreateWindowSurface(eglDisplay, configs[0], holder, null);
            egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, context);
            eglContext = context;
        }

        private void stopEgl() {
            if (eglContext != null) {
                egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
                egl.eglDestroySurface(eglDisplay, eglSurface);
                egl.eglDestroyContext(eglDisplay, eglContext);
                egl.eglTerminate(eglDisplay);
                eglContext = null;
            }
        }

        public void onPause() {
            paused = true;
        }

        public void onResume() {
            paused = false;
            requestRender();
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            if (glHandler != null) {
                glHandler.post(() -> {
                    startEgl(holder);
                    // Passes no config, whereas the library hands the renderer the EGL config it
                    // chose.
                    renderer.onSurfaceCreated(null);
                });
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            if (glHandler != null) {
                glHandler.post(() -> renderer.onSurfaceChanged(width, height));
                requestRender();
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            if (glHandler != null) {
                // Posts the teardown and returns at once, whereas the library's engine waits until
                // its GL thread has let go of the surface before returning.
                glHandler.post(this::stopEgl);
            }
            super.onSurfaceDestroyed(holder);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (visible) {
                onResume();
            } else {
                onPause();
            }
            super.onVisibilityChanged(visible);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            if (glThread != null) {
                glHandler.post(this::stopEgl);
                // quitSafely still runs the stopEgl posted just before it, but this returns
                // without waiting for the GL thread to end, whereas the library waits for its
                // thread to exit.
                glThread.quitSafely();
                glThread = null;
                glHandler = null;
            }
        }

        private void drawFrame() {
            renderer.onDrawFrame();
            if (eglContext != null) {
                egl.eglSwapBuffers(eglDisplay, eglSurface);
            }
            if (renderMode == RENDERMODE_CONTINUOUSLY && glHandler != null && !paused) {
                int fps = Math.max(1, renderer.getFrameRate());
                glHandler.postAtTime(drawFrame, SystemClock.uptimeMillis() + 1000 / fps);
            }
        }
    }
}
