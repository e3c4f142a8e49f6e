/*
 * Renders a root layer and its render modules as sprites through a GLSurfaceView. setRootModule
 * takes a module list and marks textures dirty. updateSprites then rebuilds the root sprite and
 * one module sprite per module up to a texture cap, and later passes redraw only the sprites that
 * need it. updateModule and updateRoot run module updates and invalidate the affected sprites,
 * while onDrawFrame draws. The moduleSprites list doubles as the lock for the sprite list and root
 * sprite, and texturesDirty, set by surface and preset changes, forces the next full rebuild.
 */
package org.lansaza.glengine;

import android.annotation.SuppressLint;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import b.b.b.b_2;

import java.io.File;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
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
import org.lansaza.lib.options.BackgroundType;
import org.lansaza.lib.render.MovieModule;
import org.lansaza.lib.render.RenderModule;
import org.lansaza.lib.render.RootLayerModule;
import org.lansaza.lib.render.view.RootLayout;
import org.lansaza.lib.utils.CrashHelper;

/**
 * In parallel mode, refreshSprite updates sprites and onDrawFrame only draws, holding moduleSprites.
 * Otherwise each frame updates and draws while holding moduleSprites.
 */
public class KGLRenderer implements GLSurfaceView.Renderer {
    private static final String logTag = KLog.makeLogTag(KGLRenderer.class);

    /**
     * The overlay timing text is shown only when debug is enabled and this directory exists,
     * checked at each sprite rebuild.
     */
    @SuppressLint({"SdCardPath"})
    private static final File debugDir = new File("/sdcard/Widgetry/debug");
    private final KContext context;
    private RootLayerModule rootModule;
    private RootSprite rootSprite;
    private RenderModule[] modules = null;
    /**
     * Sprites line up by index with a prefix of modules, because once the texture cap is hit every
     * later module is skipped; updateModule relies on this pairing.
     */
    private final LinkedList<ModuleSprite> moduleSprites = new LinkedList<>();
    private boolean timeQueuePending = false;
    /**
     * When true, updateTimeQueueState rescans the modules instead of returning the cached
     * timeQueuePending.
     */
    private boolean timeQueueDirty = true;
    private boolean hasMovieSprite = false;
    /**
     * Smallest positive frame delay among movie sprites from the last full update, or 0 when none
     * has one.
     */
    private int movieFrameDelay = 0;
    private boolean texturesDirty = true;
    private b_2 debugText = null;
    private boolean parallelRenderDisabled = false;
    private long frameStartTime = 0;
    private long updateTime = 0;
    private boolean debugOverlayEnabled = false;
    private float[] projectionMatrix = {2.0f, 0.0f, 0.0f, 0.0f, 0.0f, -2.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, -1.0f, 1.0f, 0.0f, 1.0f};
    private int viewWidth = 0;
    private int viewHeight = 0;

    public KGLRenderer(KContext context) {
        this.context = context;
    }

    /**
     * Parallel mode needs SDK 24 or newer and must not be switched off; it decides whether
     * refreshSprite or onDrawFrame updates the sprites.
     */
    private boolean canRenderParallel() {
        return !this.parallelRenderDisabled && KEnv.isSdkAtLeast(24);
    }

    /**
     * Called only from cleanupResources, with moduleSprites held.
     */
    private void recycleSprites() {
        TextureLoader.getInstance().deleteTextures(2);
        Sprite rootSprite = this.rootSprite;
        if (rootSprite != null) {
            rootSprite.invalidate();
        }
        Iterator<ModuleSprite> it = this.moduleSprites.iterator();
        while (it.hasNext()) {
            Sprite sprite = it.next();
            sprite.invalidate();
            sprite.releaseTexture();
        }
    }

    public void setParallelRenderDisabled(boolean disabled) {
        if (this.parallelRenderDisabled != disabled) {
            KLog.i(logTag, "Forcing parallel render to %s", disabled ? "disabled" : "enabled");
            this.parallelRenderDisabled = disabled;
        }
    }

    /**
     * Rescans only when marked dirty and modules exist, stopping at the first module with a time
     * queue; for modules A, B, C where only B has one, the scan stops at B and caches true.
     */
    public boolean updateTimeQueueState() {
        if (this.timeQueueDirty && this.modules != null) {
            boolean hasQueue = false;
            synchronized (this) {
                try {
                    RenderModule[] modules = this.modules;
                    int length = modules.length;
                    int i = 0;
                    while (true) {
                        if (i >= length) {
                            break;
                        } else if (modules[i].hasTimeQueue()) {
                            hasQueue = true;
                            break;
                        } else {
                            i++;
                        }
                    }
                } catch (ConcurrentModificationException ignored) {
                } catch (Throwable throwable) {
                    // On any other failure the dirty mark is still cleared, so later calls return
                    // the old cached value until something marks it dirty again.
                    this.timeQueueDirty = false;
                    throw throwable;
                }
                // After a ConcurrentModificationException the partial result is cached, which is
                // false unless a queue was found first.
                this.timeQueueDirty = false;
                this.timeQueuePending = hasQueue;
            }
        }
        return this.timeQueuePending;
    }

    /**
     * Unlike releaseResources, it skips onRelease and shader release and keeps the sprite list,
     * only invalidating sprites and releasing their textures.
     */
    public void cleanupResources() {
        KLog.w(logTag, "Cleaning up resources", new Object[0]);
        synchronized (this.moduleSprites) {
            ModuleBitmapLoader.getInstance().recycle(false);
            recycleSprites();
        }
    }

    /**
     * Sprites stay in the list after onRelease, and nothing here marks textures dirty.
     */
    public void releaseResources() {
        KLog.i(logTag, "Releasing resources");
        synchronized (this.moduleSprites) {
            Iterator<ModuleSprite> it = this.moduleSprites.iterator();
            while (it.hasNext()) {
                it.next().onRelease();
            }
            ModuleBitmapLoader.getInstance().recycle(true);
            ShaderLoader.getInstance().releaseAll();
            TextureLoader.getInstance().deleteTextures(0);
        }
    }

    /**
     * Index -1 fails the single-sprite check in updateSprites, so every sprite is considered;
     * outside parallel mode this does nothing.
     */
    public void redrawAll() {
        refreshSprite(-1);
    }

    @Override
    @SuppressLint({"DefaultLocale"})
    public void onDrawFrame(GL10 gl) {
        if (this.debugOverlayEnabled) {
            this.frameStartTime = System.currentTimeMillis();
        }
        if (this.rootModule != null) {
            try {
                // In this mode sprites are updated by refreshSprite; the lock keeps the list stable.
                if (canRenderParallel()) {
                    synchronized (this.moduleSprites) {
                        if (this.rootSprite != null) {
                            this.rootSprite.drawSprites(this.moduleSprites, this.viewWidth, this.viewHeight);
                        }
                    }
                } else {
                    // Updating and drawing under one lock means the frame draws exactly the list
                    // it just updated.
                    synchronized (this.moduleSprites) {
                        updateSprites(-1);
                        if (this.rootSprite != null) {
                            this.rootSprite.drawSprites(this.moduleSprites, this.viewWidth, this.viewHeight);
                        }
                    }
                }
            } catch (Exception e) {
                // A failing frame is reported and logged, and the overlay below still runs.
                CrashHelper.Companion.reportException(this.context.getAppContext(), e);
                KLog.e(logTag, "Unable to render frame", e);
            }
        } else {
            KLog.w(logTag, "Root module is null, cannot draw", new Object[0]);
            // Clear color and depth buffers
            GLES20.glClear(16640);
        }
        if (this.debugOverlayEnabled) {
            long drawTime = System.currentTimeMillis() - this.frameStartTime;
            if (this.debugText == null) {
                // Created on the first overlay frame, so it is built on the GL thread.
                this.debugText = new b_2(this.context.getAppContext().getAssets());
                this.debugText.a("fonts/Roboto-Regular.ttf", 30, 2, 2);
            }
            // Timing picks the four values passed: a draw of 120 ms takes the first branch, a draw
            // of 80 ms with an update of 20 ms the second, and a draw of 60 ms with an update of
            // 40 ms the third.
            if (drawTime > 100 || this.updateTime > 100) {
                this.debugText.a(1.0f, 0.2f, 0.2f, 1.0f, this.projectionMatrix);
            } else if (drawTime > 70 || this.updateTime > 50) {
                this.debugText.a(1.0f, 1.0f, 0.2f, 1.0f, this.projectionMatrix);
            } else {
                this.debugText.a(1.0f, 1.0f, 1.0f, 1.0f, this.projectionMatrix);
            }
            KContext.RenderInfo renderInfo = this.context.getRenderInfo();
            // The five text lines are placed at y 260 to 380 in steps of 30.
            this.debugText.a(String.format("AV:X%5.2fY%5.2fZ%5.2f", Float.valueOf(renderInfo.getAvX()), Float.valueOf(renderInfo.getAvY()), Float.valueOf(renderInfo.getAvZ())), 20.0f, 260.0f, 0.0f, 180.0f, 0.0f, 0.0f);
            this.debugText.a(String.format("S:%.2f/%.2f", Float.valueOf(renderInfo.getScrollX()), Float.valueOf(renderInfo.getScrollY())), 20.0f, 290.0f, 0.0f, 180.0f, 0.0f, 0.0f);
            this.debugText.a(String.format("O:%.2f/%.2f", Float.valueOf(renderInfo.getOffsetX()), Float.valueOf(renderInfo.getOffsetY())), 20.0f, 320.0f, 0.0f, 180.0f, 0.0f, 0.0f);
            this.debugText.a(String.format("UT:%dms", Long.valueOf(this.updateTime)), 20.0f, 350.0f, 0.0f, 180.0f, 0.0f, 0.0f);
            this.debugText.a(String.format("DT:%dms", Long.valueOf(drawTime)), 20.0f, 380.0f, 0.0f, 180.0f, 0.0f, 0.0f);
            this.debugText.a();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        KLog.v(logTag, "GL Surface changed, format: 2, w:%d x h:%d", Integer.valueOf(width), Integer.valueOf(height));
        // Kept for drawSprites, which receives the size on every frame.
        this.viewWidth = width;
        this.viewHeight = height;
        GLES20.glViewport(0, 0, width, height);
        float[] matrix = this.projectionMatrix;
        // Read as a column-major 4x4, a width of 1080 gives a scale of 2/1080, which with the -1
        // at index 12 maps x from 0..1080 to -1..1; index 5 with the +1 at index 13 flips y the
        // same way.
        matrix[0] = 2.0f / width;
        matrix[5] = -2.0f / height;
        // A new size makes the next updateSprites rebuild every sprite and texture.
        this.texturesDirty = true;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        KLog.i(logTag, "GL Surface created: " + GLES20.glGetString(7939));
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glDisable(2929);
        GLES20.glDisable(2884);
        GLES20.glDisable(3024);
        GLES20.glDisable(2960);
        GLES20.glEnable(3042);
        GLES20.glBlendFunc(1, 771);
        GLHelper.logGlError(logTag, "onSurfaceCreated");
        // A new surface likewise forces the next updateSprites to rebuild all sprites.
        this.texturesDirty = true;
    }

    /**
     * Outside parallel mode this reports 0 even when movie sprites exist.
     */
    public int getMovieFrameDelay() {
        if (canRenderParallel()) {
            return this.movieFrameDelay;
        }
        return 0;
    }

    /**
     * Runs without the lock and walks by index, so a list that shrinks meanwhile only raises
     * IndexOutOfBoundsException, which skips that index.
     */
    public void invalidateSpritesMatching(String str) {
        for (int i = 0; i < this.moduleSprites.size(); i++) {
            try {
                ModuleSprite moduleSprite = this.moduleSprites.get(i);
                if (moduleSprite.getUsedGlobals().contains(str)) {
                    moduleSprite.invalidate();
                }
            } catch (IndexOutOfBoundsException ignored) {
            }
        }
        // The time queue state is marked for rescan even when no sprite matched.
        this.timeQueueDirty = true;
    }

    public boolean setRootModule(RootLayerModule rootLayerModule) {
        if (this.debugOverlayEnabled) {
            this.frameStartTime = System.currentTimeMillis();
        }
        synchronized (this.moduleSprites) {
            // Reloads on a different module, a missing sprite or module array, a changed module
            // count, or more sprites than modules; the same module with 5 modules, a count of 5
            // and 5 sprites returns false.
            if (this.rootModule == null || this.rootModule != rootLayerModule || this.rootSprite == null || this.modules == null || this.modules.length != this.rootModule.getRenderModuleCount() || this.moduleSprites.size() > this.modules.length) {
                this.rootModule = rootLayerModule;
                this.rootModule.requestFeature(8, false);
                this.modules = this.rootModule.getRenderModules();
                // The root and each module get a full update before any sprite exists; sprites are
                // built later by updateSprites.
                this.rootModule.update(KUpdateFlags.ALL);
                for (RenderModule renderModule : this.modules) {
                    renderModule.update(KUpdateFlags.ALL);
                }
                KLog.i(logTag, "Preset changed, all textures are dirty");
                this.texturesDirty = true;
                this.timeQueueDirty = true;
                if (this.debugOverlayEnabled) {
                    this.updateTime = System.currentTimeMillis() - this.frameStartTime;
                }
                return true;
            }
            return false;
        }
    }

    /**
     * Callers hold moduleSprites, and setRootModule must already have set rootModule and modules.
     * Index i names one sprite to redraw, and any out-of-range value means all of them.
     */
    private void updateSprites(int i) {
        TextureLoader textureLoader = TextureLoader.getInstance();
        if (this.texturesDirty) {
            this.debugOverlayEnabled = KEnv.isDebugEnabled() && debugDir.exists();
            ModuleBitmapLoader.getInstance().recycle(true);
            textureLoader.deleteTextures(0);
            this.hasMovieSprite = false;
            // Texture slots start at 2 and only non-native sprites take one; with a cap of 4,
            // slots 2 to 5 are used, and the fifth bitmap module and every module after it are
            // skipped.
            int textureIndex = 2;
            this.rootSprite = new RootSprite(this.rootModule, 0);
            this.moduleSprites.clear();
            for (RenderModule renderModule : this.modules) {
                if (textureIndex >= KEnv.getConfig().getMaxTextures() + 2) {
                    KLog.w(logTag, "Cannot load module" + renderModule + ", MAX_TEXTURES reached");
                } else {
                    ModuleSprite moduleSprite;
                    if (!renderModule.hasNativeGLSupport()) {
                        if (renderModule instanceof MovieModule) {
                            moduleSprite = new MovieModuleSprite((MovieModule) renderModule, textureIndex);
                        } else {
                            moduleSprite = new BitmapModuleSprite(renderModule, textureIndex);
                        }
                        textureIndex++;
                    } else {
                        moduleSprite = new NativeModuleSprite(renderModule);
                    }
                    this.hasMovieSprite = this.hasMovieSprite || (moduleSprite instanceof MovieModuleSprite);
                    this.moduleSprites.addLast(moduleSprite);
                }
            }
            this.texturesDirty = false;
        }
        RootLayout layout = this.rootModule.getRootLayout();
        this.rootSprite.setClearColor(layout.getMainColor());
        this.rootSprite.setBackgroundType(layout.getBackgroundType());
        // The background image loads only for image backgrounds whose root sprite reports it needs
        // a reload.
        if (layout.getBackgroundType() == BackgroundType.IMAGE && this.rootSprite.needsTextureReload()) {
            this.rootSprite.loadContent(this.context, layout);
        }
        if (i >= 0 && i < this.moduleSprites.size()) {
            // The single-sprite path draws regardless of visibility or reload need and leaves
            // movieFrameDelay unchanged.
            this.moduleSprites.get(i).draw(layout);
            return;
        }
        int minFrameDelay = 0;
        for (int index = 0; index < this.moduleSprites.size(); index++) {
            ModuleSprite moduleSprite = this.moduleSprites.get(index);
            // On the full path only visible sprites that need a reload are redrawn.
            if (moduleSprite.needsTextureReload() && moduleSprite.isVisible()) {
                moduleSprite.draw(layout);
            }
            if (this.hasMovieSprite && (moduleSprite instanceof MovieModuleSprite)) {
                int frameDelay = ((MovieModuleSprite) moduleSprite).getFrameDelay();
                // Zero delays are ignored, so delays of 0, 40 and 33 leave 33.
                if (frameDelay > 0 && (minFrameDelay == 0 || frameDelay < minFrameDelay)) {
                    minFrameDelay = frameDelay;
                }
            }
        }
        this.movieFrameDelay = minFrameDelay;
    }

    public boolean updateModule(KUpdateFlags flags, int i) {
        if (this.debugOverlayEnabled) {
            this.frameStartTime = System.currentTimeMillis();
        }
        ModuleSprite moduleSprite;
        RenderModule renderModule;
        // Only the module and sprite pair is taken under the lock; the module update itself runs
        // outside it, so drawing is not blocked meanwhile.
        synchronized (this.moduleSprites) {
            if (i >= this.moduleSprites.size() || i >= this.modules.length) {
                KLog.v(logTag, "Module index out of bounds: %s", Integer.valueOf(i));
                return false;
            }
            renderModule = this.modules[i];
            moduleSprite = this.moduleSprites.get(i);
        }
        // When this flag bit is present, the sprite is marked dirty before the module updates.
        if (flags.hasFlags(262144L)) {
            moduleSprite.markDirty();
        }
        // Preparation always runs; onModuleUpdated and invalidation follow only when the update
        // reports a change.
        this.rootModule.prepareModuleUpdate(renderModule);
        if (renderModule.update(flags)) {
            this.rootModule.onModuleUpdated();
            synchronized (this.moduleSprites) {
                moduleSprite.invalidate();
            }
            if (this.debugOverlayEnabled) {
                this.updateTime = System.currentTimeMillis() - this.frameStartTime;
            }
            KLog.v(logTag, "Redraw %s@%s in %sms (%s -> %s)", renderModule.getClass().getSimpleName(), renderModule.getTitle(), Long.valueOf(this.updateTime), flags, moduleSprite.getUpdateFlags());
            // Returns true only for a changed module whose sprite holds a texture id of 0 or more.
            return moduleSprite.getTextureId() >= 0;
        }
        return false;
    }

    public void updateRoot(KUpdateFlags flags) {
        if (!flags.isEmpty()) {
            // Any non-empty flags mark the time queue for rescan, even if the root update reports
            // no change.
            this.timeQueueDirty = true;
        }
        RenderModule renderModule = this.rootModule;
        // Runs without the sprite lock, and the root sprite is invalidated only when the update
        // reports a change.
        if (renderModule != null && renderModule.update(flags)) {
            RootSprite rootSprite = this.rootSprite;
            if (rootSprite != null) {
                rootSprite.invalidate();
            }
        }
    }

    /**
     * Outside parallel mode nothing happens and false is returned, leaving updates to onDrawFrame.
     */
    public boolean refreshSprite(int i) {
        if (canRenderParallel()) {
            synchronized (this.moduleSprites) {
                updateSprites(i);
            }
            return true;
        }
        return false;
    }
}
