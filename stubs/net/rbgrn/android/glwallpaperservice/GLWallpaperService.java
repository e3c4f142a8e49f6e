/*
 * Stand-in for GLWallpaperService (net.rbgrn.android.glwallpaperservice), an outside library that
 * the registry does not serve. Only the members the wallpaper calls. It makes no EGL surface: the
 * renderer's calls run on the engine's own GL thread in the order a GL surface makes them
 * (surface created, size changed, then frames on request or continuously).
 */
package net.rbgrn.android.glwallpaperservice;

import android.opengl.EGLConfig;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGLContext;

public abstract class GLWallpaperService extends WallpaperService {

    public interface Renderer {
        /** Frames per second wanted in continuous mode. */
        int getFrameRate();

        void onSurfaceCreated(EGLConfig config);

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

        public void setEGLContextClientVersion(int version) {
            clientVersion = version;
        }

        public void setEGLConfigChooser(int red, int green, int blue, int alpha, int depth, int stencil) {
            // No EGL here: the requested sizes have no surface to apply to.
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

        /** The context of the GL surface; this stand-in makes none. */
        public EGLContext getEGLContext() {
            return null;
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
                glHandler.post(() -> renderer.onSurfaceCreated(null));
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
                glThread.quitSafely();
                glThread = null;
                glHandler = null;
            }
        }

        private void drawFrame() {
            renderer.onDrawFrame();
            if (renderMode == RENDERMODE_CONTINUOUSLY && glHandler != null && !paused) {
                int fps = Math.max(1, renderer.getFrameRate());
                glHandler.postAtTime(drawFrame, SystemClock.uptimeMillis() + 1000 / fps);
            }
        }
    }
}
