/*
 * Drives the wallpaper's OpenGL ES 2.0 drawing: other threads hand it a root layer module and
 * report changes through updateRootLayer, redrawModule, updateRoot and invalidateSprites, while
 * the GL thread calls onSurfaceCreated, onSurfaceChanged and onDrawFrame. The sprites list is also
 * the lock that guards the modules, the sprites and the flags shared between those threads. When
 * the preset or the surface changes, spritesDirty is raised. The next frame then rebuilds the root
 * sprite and a module sprite for each module within the texture limit, refreshes only dirty
 * sprites, and has the root sprite draw them. setCleanupPending makes the next frame free caches
 * and textures instead of drawing.
 */
package org.lansaza.wallpaper;

import android.annotation.SuppressLint;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.android.a.b_2;

import java.io.File;
import java.util.LinkedList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.lansaza.glengine.shaders.ShaderLoader;
import org.lansaza.glengine.sprites.BitmapModuleSprite;
import org.lansaza.glengine.sprites.ModuleBitmapLoader;
import org.lansaza.glengine.sprites.ModuleSprite;
import org.lansaza.glengine.sprites.MovieModuleSprite;
import org.lansaza.glengine.sprites.NativeModuleSprite;
import org.lansaza.glengine.sprites.RootSprite;
import org.lansaza.glengine.sprites.Sprite;
import org.lansaza.glengine.sprites.TextureLoader;
import org.lansaza.glengine.utils.GLHelper;
import org.lansaza.lib.KContext;
import org.lansaza.lib.KEnv;
import org.lansaza.lib.KLog;
import org.lansaza.lib.KUpdateFlags;
import org.lansaza.lib.bitmaps.CacheManager;
import org.lansaza.lib.options.BackgroundType;
import org.lansaza.lib.render.AnimationHelper;
import org.lansaza.lib.render.MovieModule;
import org.lansaza.lib.render.RenderModule;
import org.lansaza.lib.render.RootLayerModule;
import org.lansaza.lib.render.view.RootLayout;
import org.lansaza.lib.utils.CrashHelper;

public class WpGLRenderer implements GLSurfaceView.Renderer {
    private static final String logTag = KLog.makeLogTag(WpGLRenderer.class);
    /**
     * Its existence is checked each time the sprites are rebuilt, and it turns the on-screen
     * timing and render info readout on or off.
     */
    private static final File debugDir = new File("/sdcard/Kustom/debug");

    /**
     * Holds module sprites in the same order as modules and is the monitor for all shared state
     * below. A module skipped for the texture limit leaves no entry, so this list can be shorter
     * than modules.
     */
    private final LinkedList<ModuleSprite> sprites = new LinkedList<>();
    private RenderModule[] modules;
    private RootLayerModule rootLayerModule;
    private RootSprite rootSprite;

    private b_2 debugTextRenderer;

    private boolean animating = false;
    /**
     * Set whenever modules, flags or sprite ids change, so that isAnimating rescans. It is cleared
     * only after a scan that finds no module reporting isAnimated.
     */
    private boolean animationCheckNeeded = true;
    /**
     * Read on the GL thread at the next frame, which then releases caches and draws nothing for
     * that frame.
     */
    private boolean cleanupPending = false;
    /**
     * Makes loadSprites drop every texture and rebuild all sprites. It is raised on a new preset
     * and on every surface creation or size change.
     */
    private boolean spritesDirty = true;

    private long frameStartTime = 0;
    /**
     * Measured only while debugEnabled. It keeps the duration of the last update call and is shown
     * as UT until another update replaces it.
     */
    private long updateTime = 0;
    private boolean debugEnabled = false;
    private int surfaceWidth = 0;
    private int surfaceHeight = 0;

    /**
     * Orthographic projection mapping pixel coordinates to clip space, the scale entries
     * are updated whenever the surface size changes.
     */
    private float[] projectionMatrix = {
            2f, 0f, 0f, 0f,
            0f, -2f, 0f, 0f,
            0f, 0f, 0f, 0f,
            -1f, 1f, 0f, 1f};


    private final KContext context;

    public WpGLRenderer(KContext context) {
        this.context = context;
    }

    public void setCleanupPending(boolean cleanupPending) {
        this.cleanupPending = cleanupPending;
    }

    /**
     * Answers from the cached animating flag unless a rescan is pending. A module reporting
     * isAnimated returns true at once and leaves the rescan pending, so the next call scans again.
     * Otherwise the first module whose helper has animations ends the scan with true, and a scan
     * that finds neither caches false. With null modules the cached value, false at start, is
     * returned.
     */
    public boolean isAnimating() {
        synchronized (sprites) {
            if (animationCheckNeeded && modules != null) {
                boolean found = false;
                for (RenderModule module : modules) {
                    if (module.isAnimated()) {
                        return true;
                    }
                    AnimationHelper helper = module.getAnimationHelper();
                    if (helper != null && helper.hasAnimations()) {
                        found = true;
                        break;
                    }
                }
                animating = found;
                animationCheckNeeded = false;

            }
            return animating;
        }
    }

    /**
     * Each sprite supplies its own ids, so one id can mark several sprites dirty. An animation
     * rescan is requested even when no sprite matches.
     */
    public void invalidateSprites(String id) {
        synchronized (sprites) {
            ModuleSprite moduleSprite;
            for (int position = 0; position < sprites.size(); position++) {
                moduleSprite = sprites.get(position);
                if (moduleSprite.getIds().contains(id)) {
                    moduleSprite.invalidate();
                }
            }
            animationCheckNeeded = true;
        }
    }

    /**
     * Returns true only when the given module differs from the current one or the cached state is
     * incomplete: no root sprite, no modules, a changed module count, or more sprites than
     * modules. In that case every module is updated with all flags and the sprites are marked for
     * rebuild. Handing in the same module again returns false without touching anything.
     */
    public boolean updateRootLayer(RootLayerModule rootLayerModule) {
        if (debugEnabled) {
            frameStartTime = System.currentTimeMillis();
        }
        boolean redraw = false;
        synchronized (sprites) {
            // If this is a different module let's invalidate them all
            if (this.rootLayerModule == null
                    || this.rootLayerModule != rootLayerModule
                    || rootSprite == null || modules == null
                    || modules.length != this.rootLayerModule.getModuleCount()
                    || sprites.size() > modules.length) {

                this.rootLayerModule = rootLayerModule;
                this.rootLayerModule.setFlag(8, false);
                this.modules = rootLayerModule.getModules();

                // The root is updated before its children, each with every flag, so all content is
                // recomputed for the new preset before the next frame rebuilds sprites.
                rootLayerModule.update(KUpdateFlags.ALL);
                for (RenderModule module : modules) {
                    module.update(KUpdateFlags.ALL);
                }
                KLog.debug(logTag, "Preset changed, all textures are dirty");
                spritesDirty = true;
                animationCheckNeeded = true;
                if (debugEnabled) {
                    updateTime = System.currentTimeMillis() - frameStartTime;
                }
                redraw = true;
            }
            return redraw;
        }
    }

    /**
     * The index addresses both modules and sprites. Only the lookup and the invalidation take the
     * lock; module.update runs outside it. Returns false for an index past either array or when
     * the module reports no change.
     */
    public boolean redrawModule(KUpdateFlags flags, int moduleIndex) {
        if (debugEnabled) {
            frameStartTime = System.currentTimeMillis();
        }

        RenderModule module;
        ModuleSprite sprite;
        synchronized (sprites) {
            if (moduleIndex >= sprites.size() || moduleIndex >= modules.length) {
                KLog.debug(logTag, "Module index out of bounds: %s", moduleIndex);
                return false;
            }
            module = modules[moduleIndex];
            sprite = sprites.get(moduleIndex);
        }
        // When this bit is present the sprite is reloaded before the update, even if the module
        // then reports no change.
        if (flags.contains(262144)) {
            sprite.reload();
        }
        if (module.update(flags)) {
            synchronized (sprites) {
                sprite.invalidate();
                rootLayerModule.invalidate();
            }
            if (debugEnabled) {
                updateTime = System.currentTimeMillis() - frameStartTime;
            }
            KLog.debug(logTag, "Redraw %s in %sms (%s -> %s)", module, updateTime, flags, sprite.getState());
            return true;
        }
        return false;
    }

    /**
     * rootLayerModule must already be set. Call updateRootLayer first. rootSprite stays null until
     * the first frame builds it.
     */
    public boolean updateRoot(KUpdateFlags flags) {
        RootLayerModule root;
        synchronized (sprites) {
            // Any non-empty flag set makes the next isAnimating call rescan the modules.
            if (!flags.isEmpty()) {
                animationCheckNeeded = true;
            }
            root = rootLayerModule;
        }
        // The module update runs outside the lock, as in redrawModule.
        if (root.update(flags)) {
            synchronized (sprites) {
                // rootSprite stays null until the first frame runs loadSprites; the update still
                // counts, and true is returned.
                if (rootSprite != null) {
                    rootSprite.invalidate();
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Runs on the GL thread. A pending cleanup takes the whole frame: caches and the bitmap loader
     * are cleared, textures are released, and every sprite is invalidated and recycled, with
     * nothing drawn. Otherwise loadSprites prepares the sprites under the lock and the root sprite
     * draws them at the surface size. Any exception is reported and logged, so the render thread
     * keeps running.
     */
    @Override
    @SuppressLint("DefaultLocale")
    public void onDrawFrame(GL10 gl) {
        if (debugEnabled) {
            frameStartTime = System.currentTimeMillis();
        }
        if (cleanupPending) {
            KLog.info(logTag, "Cleaning up resources");
            CacheManager.getInstance(context).clear();
            ModuleBitmapLoader.getInstance().clear(false);
            TextureLoader.getInstance().releaseTextures(2);

            if (rootSprite != null) {
                rootSprite.invalidate();
            }
            for (ModuleSprite moduleSprite : sprites) {
                moduleSprite.invalidate();
                moduleSprite.recycle();
            }
            cleanupPending = false;
        } else {
            synchronized (sprites) {
                if (rootLayerModule != null) {
                    try {
                        loadSprites();
                        rootSprite.draw(sprites, surfaceWidth, surfaceHeight);
                    } catch (Exception ex) {
                        CrashHelper.report(context.getAppContext(), ex);
                        KLog.debug(logTag, "Unable to render frame", ex);
                    }
                } else {
                    KLog.info(logTag, "Root module is null, cannot draw");
                    // Without a preset the frame is only cleared, so the previous image is not
                    // left on screen.
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                }
            }

            if (debugEnabled) {
                long renderTime = System.currentTimeMillis() - frameStartTime;
                if (debugTextRenderer == null) {
                    // Built on the first debug frame only, so runs without debugging never create
                    // it.
                    debugTextRenderer = new b_2(context.getAppContext().getAssets());
                    debugTextRenderer.a("fonts/Roboto-Regular.ttf", 30, 2, 2);
                }
                // Picks one of three value sets passed with the projection matrix. For example, a
                // render of 80ms with an update of 20ms fails the first test but passes renderTime
                // > 70, giving the middle set.
                if (renderTime > 100 || updateTime > 100) {
                    debugTextRenderer.a(1f, 0.2f, 0.2f, 1f, projectionMatrix);
                } else if (renderTime > 70 || updateTime > 50) {
                    debugTextRenderer.a(1f, 1f, 0.2f, 1f, projectionMatrix);
                } else {
                    debugTextRenderer.a(1f, 1f, 1f, 1f, projectionMatrix);
                }
                KContext.RenderInfo ri = context.getRenderInfo();
                // Lines are placed 30 pixels apart starting at y 260, in the pixel space that the
                // projection matrix maps.
                debugTextRenderer.a(String.format("AV:X%5.2fY%5.2fZ%5.2f", ri.getAvX(), ri.getAvY(), ri.getAvZ()), 20, 260, 0, 180, 0, 0);
                debugTextRenderer.a(String.format("S:%.2f/%.2f", ri.getOffsetStepX(), ri.getOffsetStepY()), 20, 290, 0, 180, 0, 0);
                debugTextRenderer.a(String.format("O:%.2f/%.2f", ri.getOffsetX(), ri.getOffsetY()), 20, 320, 0, 180, 0, 0);
                debugTextRenderer.a(String.format("UT:%dms", updateTime), 20, 350, 0, 180, 0, 0);
                debugTextRenderer.a(String.format("DT:%dms", renderTime), 20, 380, 0, 180, 0, 0);
                debugTextRenderer.a();
            }
        }

    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        KLog.debug(logTag, "GL Surface changed, format: 2, w:%d x h:%d", width, height);

        surfaceWidth = width;
        surfaceHeight = height;

        // Set the Viewport to be the entire surface
        GLES20.glViewport(0, 0, width, height);

        // Update the projection matrix
        projectionMatrix[0] = 2f / width;
        // With a height of 1920, y 0 maps to clip 1 and y 1920 to clip -1, so pixel y grows
        // downward. x uses 2/width plus the -1 offset in the last column, so x 540 on a 1080-wide
        // surface lands at clip 0.
        projectionMatrix[5] = -2f / height;

        // The next frame rebuilds every sprite for the new size.
        spritesDirty = true;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        KLog.debug(logTag, "GL Surface created");
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_DITHER);
        GLES20.glDisable(GLES20.GL_STENCIL_TEST);
        GLES20.glEnable(GLES20.GL_BLEND);

        // Premultiplied-alpha blending: the source is added as is and the destination is scaled by
        // one minus the source alpha.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        GLHelper.checkGlError(logTag, "onSurfaceCreated");
        // A newly created surface brings a new GL context, so sprites and their textures are
        // rebuilt on the next frame.
        spritesDirty = true;
    }

    /**
     * Under the lock, releases every sprite, clears all module bitmaps, releases shaders and
     * releases textures from id 0.
     */
    public void releaseResources() {
        KLog.debug(logTag, "Releasing resources");
        synchronized (sprites) {
            for (Sprite sprite : sprites) {
                sprite.release();
            }
            ModuleBitmapLoader.getInstance().clear(true);
            ShaderLoader.getInstance().release();
            TextureLoader.getInstance().releaseTextures(0);
        }
    }

    // ---------------------------------------------------------------------------

    private void loadSprites() {
        // Called from onDrawFrame with the lock already held and rootLayerModule set; the nested
        // synchronized on the same monitor is re-entrant.
        TextureLoader textureLoader = TextureLoader.getInstance();

        synchronized (sprites) {
            if (spritesDirty) {
                // Enable debug?
                debugEnabled = debugDir.exists();

                // Load root sprite
                ModuleBitmapLoader.getInstance().clear(true);
                textureLoader.releaseTextures(0);
                rootSprite = new RootSprite(rootLayerModule, 0);

                // Load modules sprites, texture ids below 2 are left to the root
                sprites.clear();
                int textureId = 2;
                for (RenderModule module : modules) {
                    // With a limit of 3, modules get ids 2, 3 and 4. Once textureId reaches 5,
                    // every later module is skipped, native ones included, because this check runs
                    // before the native test.
                    if (textureId >= KEnv.getInstance().getMaxTextures() + 2) {
                        KLog.warn(logTag, "Cannot load module" + module + ", MAX_TEXTURES reached");
                        continue;
                    }
                    ModuleSprite moduleSprite;
                    if (!module.isNative()) {
                        if (module instanceof MovieModule) {
                            moduleSprite = new MovieModuleSprite((MovieModule) module, textureId);
                        } else {
                            moduleSprite = new BitmapModuleSprite(module, textureId);
                        }
                        textureId++;
                    } else {
                        // Native modules take no texture id, so they do not advance textureId.
                        moduleSprite = new NativeModuleSprite(module);
                    }
                    sprites.addLast(moduleSprite);
                }
                spritesDirty = false;
            }

            // Runs every frame. The root's colour and background type are re-read from the layout,
            // and an image background is loaded only while the root sprite is dirty.
            RootLayout rootLayout = rootLayerModule.getRootLayout();
            rootSprite.setMainColor(rootLayout.getMainColor());
            rootSprite.setBackgroundType(rootLayout.getBackgroundType());
            if (rootLayout.getBackgroundType() == BackgroundType.IMAGE && rootSprite.isDirty()) {
                rootSprite.loadBackground(context, rootLayout);
            }

            // Hidden sprites keep their dirty state and are updated once they become visible.
            for (ModuleSprite sprite : sprites) {
                if (sprite.isDirty() && sprite.isVisible()) {
                    sprite.update(rootLayout);
                }
            }


        }
    }
}
