/*
 * Renders a wallpaper scene with OpenGL ES 2 from a root layer module and its child render
 * modules. It builds one sprite per module into a shared list and composites them onto the surface
 * each frame. When parallel mode is on, sprites are drawn through renderFrame or renderSprite and
 * onDrawFrame only composites; otherwise onDrawFrame does both. Surface creation, size changes and
 * preset changes set texturesDirty, so the next draw rebuilds every sprite and its texture slot.
 * Until setRootLayer supplies a preset, frames are only cleared, and an optional debug overlay
 * prints timing, memory and render-state text.
 */
package org.lansaza.glengine;

import android.annotation.SuppressLint;
import android.opengl.EGLConfig;
import android.opengl.GLES20;

import com.android.texample2.GLText;

import java.io.File;
import java.util.ConcurrentModificationException;
import java.util.LinkedList;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

import org.lansaza.config.ExperimentalSettings;
import org.lansaza.glengine.shaders.ShaderManager;
import org.lansaza.glengine.sprites.BitmapCache;
import org.lansaza.glengine.sprites.GifSprite;
import org.lansaza.glengine.sprites.LayerSprite;
import org.lansaza.glengine.sprites.ModuleSprite;
import org.lansaza.glengine.sprites.ShapeSprite;
import org.lansaza.glengine.sprites.SpriteDrawer;
import org.lansaza.glengine.sprites.TextureManager;
import org.lansaza.lib.AppEnvironment;
import org.lansaza.lib.AppLogger;
import org.lansaza.lib.ContentFlags;
import org.lansaza.lib.KContext;
import org.lansaza.lib.options.BackgroundType;
import org.lansaza.lib.render.MovieModule;
import org.lansaza.lib.render.RenderModule;
import org.lansaza.lib.render.RootLayerModule;
import org.lansaza.lib.render.view.RootLayout;
import org.lansaza.lib.utils.AppDebugInfo;

public class SceneRenderer implements GLWallpaperService.Renderer {


    private static final String TAG = AppLogger.tagFor(SceneRenderer.class);
    @SuppressLint("SdCardPath")
    private static final File DEBUG_DIR = new File("/sdcard/Kustom/debug");
    /**
     * Number of recent frame intervals averaged for the overlay FPS figure; the ring buffer
     * frameTimes has this many entries.
     */
    private static final int FRAME_SAMPLES = 10;
    /**
     * Minimum gap before the overlay text is rebuilt; a frame refreshes it only when more than
     * this many milliseconds have passed since the last refresh.
     */
    private static final int STATS_INTERVAL_MS = 250;

    private final KContext context;

    /**
     * Also serves as the lock for the sprite list, rootSprite and all drawing and compositing.
     * Sprite i belongs to modules[i], because drawSprites adds sprites in module order and only
     * ever drops a tail of modules.
     */
    private final LinkedList<ModuleSprite> sprites = new LinkedList<>();

    private RootLayerModule rootModule;
    private LayerSprite rootSprite;
    private RenderModule[] modules;

    /**
     * Cached answer of needsTimeUpdate; it is recomputed only while timeQueueDirty is set.
     */
    private boolean timeQueuePending = false;
    private boolean timeQueueDirty = true;

    private boolean hasMovieSprites = false;
    /**
     * Smallest positive GIF frame delay found by the last full drawSprites pass, or 0 when there
     * is none.
     */
    private int movieDelay = 0;
    /**
     * Set by surface creation, resize and preset change; the next drawSprites call then rebuilds
     * all sprites and clears it.
     */
    private boolean texturesDirty = true;
    private float density = 1;

    private boolean parallelDisabled = false;

    // Performance profiling
    private long drawStartMs = 0;
    private long updateMs = 0;
    private boolean profilingEnabled = false;
    private final long[] frameTimes = new long[FRAME_SAMPLES];
    private int frameIndex = 0;
    private long lastFrameMs = 0;
    private long lastStatsMs = 0;
    private int fps = 0;
    private final String[] statsLines = new String[5];
    private GLText textRenderer; // created only when profiling is enabled
    private int viewWidth = 0;
    private int viewHeight = 0;

    /**
     * Returned by getFrameRate and used as the lower bound in getFrameInterval.
     */
    public int targetFps = 10;

    public SceneRenderer(KContext context) {
        this.context = context;
        density = context.getContext().getResources().getDisplayMetrics().density;
    }

    private boolean isParallelEnabled() {
        return !parallelDisabled;
    }

    /**
     * Runs only from pauseRendering with the sprites lock held. It passes 2 to deleteTextures,
     * which is the first slot number drawSprites gives module sprites, whereas the full rebuild in
     * drawSprites passes 0.
     */
    private void invalidateSprites() {
        TextureManager.getInstance().deleteTextures(2);
        if (rootSprite != null) {
            rootSprite.invalidate();
        }

        for (ModuleSprite sprite : sprites) {
            sprite.invalidate();
            sprite.recycle();
        }
    }

    /**
     * Caller must hold the sprites lock. A negative or out-of-range modulePos draws every sprite
     * that reports it needs a rebuild; any other value redraws just that one sprite.
     */
    private void drawSprites(int modulePos) {
        TextureManager textureManager = TextureManager.getInstance();

        if (texturesDirty) {
            profilingEnabled = ExperimentalSettings.INSTANCE.isDebugOverlayEnabled(context.getContext());
            BitmapCache.getInstance().release(true);
            textureManager.deleteTextures(0);
            hasMovieSprites = false;

            // The root LayerSprite takes slot 0 and module sprites are numbered from 2. Only
            // GifSprite and SpriteDrawer use a slot; ShapeSprite does not advance pos.
            int pos = 2;
            rootSprite = new LayerSprite(rootModule, 0, density);
            sprites.clear();

            for (RenderModule renderModule : modules) {
                // Example: if maxRootModules() returns 3, slots 2, 3 and 4 are handed out, and
                // once pos reaches 5 every remaining module is skipped, shape modules included,
                // because the check runs before the sprite type is chosen.
                if (pos >= AppEnvironment.getEnvType().maxRootModules() + 2) {
                    AppLogger.error(TAG, "Cannot load module" + renderModule + ", MAX_TEXTURES reached");
                    continue;
                }
                ModuleSprite sprite;
                if (renderModule.hasNativeGLSupport()) {
                    sprite = new ShapeSprite(renderModule, density);
                } else if (renderModule instanceof MovieModule) {
                    sprite = new GifSprite((MovieModule) renderModule, pos++, density);
                } else {
                    sprite = new SpriteDrawer(renderModule, pos++, density);
                }
                hasMovieSprites = hasMovieSprites || (sprite instanceof GifSprite);
                sprites.addLast(sprite);
            }
            texturesDirty = false;
        }

        RootLayout rootLayout = rootModule.getRootLayout();
        rootSprite.setClearColor(rootLayout.getMainColor());
        rootSprite.setBackgroundType(rootLayout.getBackgroundType());
        // An image background is reloaded only when the root sprite reports it needs a rebuild,
        // not on every frame.
        if (rootLayout.getBackgroundType() == BackgroundType.IMAGE) {
            if (rootSprite.shouldRebuild()) {
                rootSprite.loadContent(context, rootLayout);
            }
        }

        // Only the full pass recomputes movieDelay; drawing a single sprite leaves the previous
        // value in place.
        if (modulePos < 0 || modulePos >= sprites.size()) {
            int minDelay = 0;
            for (int i = 0; i < sprites.size(); i++) {
                ModuleSprite sprite = sprites.get(i);
                if (sprite.shouldRebuild()) {
                    if (sprite.isVisible()) {
                        sprite.draw(rootLayout);
                    }
                }
                if (hasMovieSprites && sprite instanceof GifSprite) {
                    int frameDelay = ((GifSprite) sprite).getFrameDelay();
                    // Zero delays are ignored. Example: GIF delays of 0, 40 and 20 give minDelay
                    // 20.
                    if (frameDelay > 0 && (minDelay == 0 || frameDelay < minDelay)) {
                        minDelay = frameDelay;
                    }
                }
            }
            movieDelay = minDelay;
        } else {
            ModuleSprite sprite = sprites.get(modulePos);
            if (sprite != null) {
                sprite.draw(rootLayout);
            }
        }
    }

    @Override
    public int getFrameRate() {
        return targetFps;
    }

    @Override
    public void onSurfaceCreated(EGLConfig eglConfig) {
        String extensions = GLES20.glGetString(GLES20.GL_EXTENSIONS);
        AppLogger.info(TAG, "GL Surface created: " + extensions );
        // Clears to fully transparent black.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f); // transparent
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_DITHER);
        GLES20.glDisable(GLES20.GL_STENCIL_TEST);

        // Enable transparency
        GLES20.glEnable(GLES20.GL_BLEND);
        // Blending that expects premultiplied alpha: the source color is added unchanged and the
        // destination is scaled by one minus the source alpha.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        // A new surface means the textures have to be built again, so the next draw rebuilds them
        // all.
        texturesDirty = true;
    }

    /**
     * Column-major matrix mapping pixels to clip space with y flipped. onSurfaceChanged sets entries 0 and 5
     * from the view size. With width 1080, x=0 maps to -1 and x=1080 to 1. y=0 maps to 1, the top.
     */
    private final float[] projectionMatrix = new float[]
            {
                    2.0f, 0, 0, 0,
                    0, -2.0f, 0, 0,
                    0, 0, 0, 0,
                    -1, 1, 0, 1
            };

    @Override
    @SuppressLint("DefaultLocale")
    public void onDrawFrame() {
        // drawStartMs is shared: setRootLayer and updateModule also write it, and they measure
        // updateMs from it.
        if (profilingEnabled) {
            drawStartMs = System.currentTimeMillis();
        }
        if (rootModule != null) {
            try {
                // In parallel mode sprites are drawn elsewhere under the sprites lock, and this
                // thread only composites, holding the lock so the list stays stable. Otherwise
                // drawing and compositing share one lock.
                if (isParallelEnabled()) {
                    synchronized (sprites) {
                        if (rootSprite != null) {
                            rootSprite.renderLayers(sprites, viewWidth, viewHeight);
                        }
                    }
                } else {
                    synchronized (sprites) {
                        drawSprites(-1);
                        if (rootSprite != null) {
                            rootSprite.renderLayers(sprites, viewWidth, viewHeight);
                        }
                    }
                }
            } catch (Exception e) {
                AppDebugInfo.INSTANCE.reportException(context.getContext(), e);
                AppLogger.warnWithException(TAG, "Unable to render frame", e);
            }
        } else {
            // No preset is loaded yet, so the frame is only cleared.
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }

        if (profilingEnabled) {
            long curTimeMs = System.currentTimeMillis();
            long drawMs = curTimeMs - drawStartMs;

            // Update circular frame time buffer for FPS
            if (lastFrameMs > 0) {
                frameTimes[frameIndex] = curTimeMs - lastFrameMs;
                frameIndex = (frameIndex + 1) % FRAME_SAMPLES;
                long sum = 0;
                int count = 0;
                // Empty slots are skipped until the buffer fills. Example: intervals of 100, 120
                // and 110 ms average 110, so fps = (int)(1000 / 110) = 9.
                for (long frameTime : frameTimes) {
                    if (frameTime > 0) {
                        sum += frameTime;
                        count++;
                    }
                }
                if (count > 0) {
                    fps = (int) (1000f / ((float) sum / count));
                } else {
                    fps = 0;
                }
            }
            lastFrameMs = curTimeMs;

            // Update stats lines every ~250ms
            if ((curTimeMs - lastStatsMs) > STATS_INTERVAL_MS || statsLines[0] == null) {
                lastStatsMs = curTimeMs;
                Runtime rt = Runtime.getRuntime();
                // 1048576 is the number of bytes in a mebibyte. Example: 96 MB used of 256 gives
                // 96 * 100 / 256 = 37 percent.
                long usedMB = (rt.totalMemory() - rt.freeMemory()) / 1048576L;
                long maxMB = rt.maxMemory() / 1048576L;
                int memPercent = maxMB > 0 ? (int) (usedMB * 100 / maxMB) : 0;

                KContext.RenderState rs = context.getRenderState();
                statsLines[0] = String.format("FPS: %-4d Screen: %d/%d", fps,rs.getPageX() + 1, rs.getCountX() + 1);
                statsLines[1] = String.format("Draw: %-4dms  Update: %dms", drawMs, updateMs);
                statsLines[2] = String.format("Mem: %d/%d MB (%d%%)", usedMB, maxMB, memPercent);

                statsLines[3] = String.format("Offset: %.2f / %.2f", rs.getOffsetX(), rs.getOffsetY());
                statsLines[4] = String.format("Gyro: R:%.1f P:%.1f Y:%.1f H:%.1f", rs.getMarginLeft(), rs.getMarginTop(), rs.getMarginRight(), rs.getMarginBottom());
            }

            // Created lazily on the GL thread at the first overlay frame, and kept even after
            // profiling is switched off.
            if (textRenderer == null) {
                textRenderer = new GLText(context.getContext().getAssets());
                textRenderer.load("fonts/Roboto-Regular.ttf", 24, 2, 2);
            }

            // Color based on performance: red if draw or update is over 100ms,
            // yellow if draw is over 70ms or update over 50ms, white otherwise
            if (drawMs > 100 || updateMs > 100) {
                textRenderer.begin(1.0f, 0.2f, 0.2f, 1.0f, projectionMatrix);
            } else if (drawMs > 70 || updateMs > 50) {
                textRenderer.begin(1.0f, 1.0f, 0.2f, 1.0f, projectionMatrix);
            } else {
                textRenderer.begin(1.0f, 1.0f, 1.0f, 1.0f, projectionMatrix);
            }

            // Lines start 100 pixels from the top and step down by 28, so the fifth line sits at y
            // = 212; the y flip in projectionMatrix makes larger values go down the screen.
            float ty = 100;
            for (String line : statsLines) {
                textRenderer.draw(line, 20, ty, 0, 180, 0, 0);
                ty += 28;
            }
            textRenderer.end();
        }
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        GLES20.glViewport(0, 0, width, height);

        projectionMatrix[0] = 2.0f / width;
        projectionMatrix[5] = -2.0f / height;

        // A new view size also forces a full sprite rebuild on the next draw.
        texturesDirty = true;
    }

    /**
     * Returns false, changing nothing, when the same preset object is already loaded with an
     * unchanged module count and no more sprites than modules. Otherwise it updates the root and
     * every child with all flags, then marks textures and the time queue dirty and returns true.
     */
    public boolean setRootLayer(RootLayerModule activePreset) {
        if (profilingEnabled) {
            drawStartMs = System.currentTimeMillis();
        }
        synchronized (sprites) {
            // Example: the same preset whose module count grew from 4 to 5 fails modules.length ==
            // getModuleCount(), so it is loaded again.
            if (rootModule != null && rootModule == activePreset && rootSprite != null && modules != null && modules.length == rootModule.getModuleCount() && sprites.size() <= modules.length) {
                return false;
            }
            rootModule = activePreset;
            rootModule.requestFeature(8, false);
            modules = rootModule.getModules();
            rootModule.update(ContentFlags.ALL);
            for (RenderModule renderModule : modules) {
                renderModule.update(ContentFlags.ALL);
            }
            rootModule.onChildUpdated();

            // Force all textures dirty
            AppLogger.info(TAG, "Preset changed, all textures are dirty");
            texturesDirty = true;
            timeQueueDirty = true;
            if (profilingEnabled) {
                // updateMs covers the time from the start of the call to this point, the full
                // preset load and update.
                updateMs = System.currentTimeMillis() - drawStartMs;
            }
        }
        return true;
    }

    public int getFrameInterval() {
        // Returns 0 when parallel mode is off; otherwise the larger of targetFps and movieDelay.
        return isParallelEnabled() ? Math.max(targetFps,movieDelay) : 0;
    }

    /**
     * Scans the modules only while timeQueueDirty is set; between scans it returns the cached
     * value. It locks on this, not on the sprites list.
     */
    public boolean needsTimeUpdate()
    {
        if (timeQueueDirty && modules != null) {
            // This is not really thread safe but will avoid a lock when not necessary
            synchronized (this) {
                boolean pending = false;
                try {
                    for (RenderModule renderModule : modules) {
                        if (renderModule.hasTimeQueue()) {
                            pending = true;
                            break;
                        }
                    }
                } catch (ConcurrentModificationException e) { /* Ignore */ }
                finally {
                    // The dirty flag is cleared even when the scan stops with
                    // ConcurrentModificationException, and pending then reflects only the modules
                    // scanned before it.
                    timeQueueDirty = false;
                }
                timeQueuePending = pending;
            }
        }
        return timeQueuePending;
    }

    /**
     * Runs without the sprites lock; an index that falls off a list shrinking on another thread is
     * ignored. It always marks the time queue dirty so the next needsTimeUpdate scans again.
     */
    public void invalidateMatching(String longId) {
        // Lock or CME / IOOB exception may occur here
        for (int i = 0; i < sprites.size(); i ++) {
            try {
                ModuleSprite sprite = sprites.get(i);
                if (sprite.getUsedGlobals().contains(longId)) {
                    sprite.invalidate();
                }
            } catch (IndexOutOfBoundsException e) { /* Ignore */ }
        }
        timeQueueDirty = true;
    }

    public void pauseRendering() {
        synchronized (sprites) {
            BitmapCache.getInstance().release(false);
            invalidateSprites();
        }
    }

    /**
     * Frees sprite buffers, cached bitmaps, shaders and every texture from slot 0 while holding
     * the sprites lock. texturesDirty is left unchanged here.
     */
    public void releaseResources() {
        AppLogger.info(TAG, "Releasing resources");
        synchronized (sprites) {
            for (ModuleSprite sprite : sprites) {
                sprite.releaseBuffers();
            }
            BitmapCache.getInstance().release(true);
            ShaderManager.getInstance().releaseAll();
            TextureManager.getInstance().deleteTextures(0);
        }
    }

    public void renderFrame() {
        renderSprite(-1);
    }

    /**
     * Returns true only in parallel mode, after drawing under the sprites lock; modulePos works as
     * in drawSprites.
     */
    public boolean renderSprite(int modulePos) {
        if (isParallelEnabled()) {
            synchronized (sprites) {
                drawSprites(modulePos);
                return true;
            }
        }
        // False tells the caller that drawing happens inside onDrawFrame instead.
        return false;
    }

    /**
     * Logs and stores only when the value actually changes.
     */
    public void setParallelDisabled(boolean disable) {
        if (parallelDisabled != disable) {
            AppLogger.infoFormat(TAG, "Forcing parallel render to %s", (disable ? "disabled" : "enabled"));
            parallelDisabled = disable;
        }
    }

    /**
     * Reads the module and its sprite under the lock, then runs the module update outside it,
     * taking the lock again only to invalidate the sprite. Returns true only when the module
     * reports a change and the sprite holds a texture id of 0 or more.
     */
    public boolean updateModule(ContentFlags flags, int modulePos)
    {
        if (profilingEnabled) {
            drawStartMs = System.currentTimeMillis();
        }
        RenderModule targetModule;
        ModuleSprite spriteRef;
        synchronized (sprites)
        {
            if (modulePos >= sprites.size() ||
                modulePos >= modules.length)
            {
                return false;
            }
            targetModule = modules[modulePos];
            spriteRef = sprites.get(modulePos);
        }

        // A screen flag marks the sprite dirty even when the module update then reports no change.
        if (flags.hasFlags(ContentFlags.FLAG_SCREEN)) {
            spriteRef.markDirty();
        }

        rootModule.setParentModule(targetModule);
        if (targetModule.update(flags)) {
            rootModule.onChildUpdated();
            synchronized (sprites) {
                spriteRef.invalidate();
            }
            if (profilingEnabled) {
                updateMs = System.currentTimeMillis() - drawStartMs;
            }
            targetModule.getTitle();
            spriteRef.onContentUpdated();
            return spriteRef.getTextureId() >= 0;
        }
        return false;
    }

    /**
     * Any non-empty flags mark the time queue for a rescan; the root sprite is invalidated only
     * when a loaded root module reports a change.
     */
    public void updateRoot(ContentFlags flags) {
        if (!flags.isEmpty()) {
            timeQueueDirty = true;
        }
        if (rootModule != null && rootModule.update(flags)) {
            if (rootSprite != null) {
                rootSprite.invalidate();
            }
        }
    }

}
