/*
 * Draws the wallpaper background and then each visible module sprite in list order, once the root
 * module is loaded. It uses the stencil buffer for clipping and for masks that show the background
 * through a module's shape. updateBackground loads the image through CacheManager into a main
 * texture with the main blur. When the mask blur differs, it also loads a second texture for
 * masks, and it reloads only when the file or either radius changes. setBackgroundType must be
 * called before drawSprites, which dereferences the type.
 */
package org.lansaza.wallpaper.gl;

import android.graphics.ColorMatrix;

import java.io.File;
import java.util.List;

import org.lansaza.lib.KContext;
import org.lansaza.lib.KLog;
import org.lansaza.lib.bitmaps.CacheEntry;
import org.lansaza.lib.bitmaps.CacheManager;
import org.lansaza.lib.options.BackgroundType;
import org.lansaza.lib.options.LayerTileMode;
import org.lansaza.lib.options.MaskFilter;
import org.lansaza.lib.render.RootLayerModule;
import org.lansaza.lib.render.view.RootLayout;

import static android.opengl.GLES20.*;

public class RootSprite extends Sprite {

    private final RootLayerModule module;
    private static final String TAG = KLog.makeLogTag(RootSprite.class);
    /**
     * The path, length, modification time and both blur radii from the last load, which
     * needsReload compares against.
     */
    private File backgroundFile = null;
    private long fileLength = 0;
    private long fileModified = 0;
    private BackgroundType backgroundType;
    private int mainBlurRadius = 0;
    private int maskBlurRadius = 0;
    private float[] clearColor = new float[4];
    /**
     * Texture drawn through BLURRED background masks: the mask-blur texture, or the main texture
     * when the radii match or the mask load fails.
     */
    private Texture backgroundTexture;

    public RootSprite(RootLayerModule module, int tiles) {
        super(tiles);
        this.module = module;
    }

    /**
     * Returns null and clears this sprite's texture when the cache entry is invalid or loading
     * throws; on success the entry is released after the upload into the given tile.
     */
    private Texture loadBackground(File bgFile, int width, int height, int blurRadius, int tile, Texture lastTexture) {
        Texture texture = null;
        try {
            CacheEntry bgCache = CacheManager.getInstance(module.getKContext())
                    .load(bgFile)
                    .setWidth(width)
                    .setHeight(height)
                    .setScaled(true)
                    .setBlurRadius((float) blurRadius)
                    .get();
            if (bgCache.isValid()) {
                texture = loadTexture(bgCache.getBitmap(), LayerTileMode.NORMAL, tile, lastTexture);
                bgCache.release();
            } else {
                clearTexture();
            }
        } catch (Exception e) {
            KLog.e(TAG, "Unable to load texture file", e);
            clearTexture();
        }
        return texture;
    }

    /**
     * Starts a fresh mask: the stencil is cleared, so any earlier mask is lost, and because every
     * fragment fails the GL_NEVER test, the replace op writes 1 wherever the sprite covers.
     */
    private void beginMaskWrite(Sprite sprite, int sw, int sh) {

        glEnable(GL_STENCIL_TEST);
        glClear(GL_STENCIL_BUFFER_BIT);                 // Clear stencil buffer
        glColorMask(false, false, false, false);          // Do not draw to the screen
        glStencilFunc(GL_NEVER, 1, 0xFF);                 // Set any stencil to 1
        glStencilOp(GL_REPLACE, GL_KEEP, GL_KEEP);      // Write to stencil buffer always

        sprite.render(sw, sh, true);

    }

    /**
     * Draws the sprite only where the last mask wrote 1, passing the blur radius and color matrix
     * through.
     */
    private void drawMasked(Sprite sprite, int sw, int sh, int blurRadius, ColorMatrix colorMatrix) {
        glEnable(GL_STENCIL_TEST);
        glColorMask(true, true, true, true);
        glStencilFunc(GL_EQUAL, 1, 0xFF);               // Pass test if stencil value is 1
        glStencilOp(GL_KEEP, GL_KEEP, GL_KEEP);         // Keep value once written to

        sprite.renderMasked(sw, sh, false, blurRadius, colorMatrix);

    }

    /**
     * True when nothing has been loaded yet, or when the file, its size, its modification time or
     * either blur radius changed since the last load.
     */
    private boolean needsReload(RootLayout rootView) {

        File tmpBgFile = rootView.getBackgroundFile();

        return(
                backgroundFile == null || (
                        (
                          !tmpBgFile.getAbsoluteFile().equals(backgroundFile.getAbsoluteFile())
                          || tmpBgFile.length() != fileLength
                          || tmpBgFile.lastModified() != fileModified
                          || rootView.getMainBlurRadius() != mainBlurRadius
                          || rootView.getMaskBlurRadius() != maskBlurRadius
                        )
                )
        );
    }

    @Override
    public void reset() {
        super.reset();
        // Dropping the recorded file forces the next updateBackground to reload.
        backgroundFile = null;
    }

    public void clearWithAlpha(int color) {
        putColor(color, clearColor);
    }

    public final void drawSprites(List<ModuleSprite> sprites, int sw, int sh) {
        MaskFilter maskFilter;
        ColorMatrix colorMatrix;
        int clipLevel = 0;

        glClearColor(clearColor[0], clearColor[1], clearColor[2], clearColor[3]);
        glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT | GL_STENCIL_BUFFER_BIT);

        // The background image is drawn first so that modules and masks land over it; a negative
        // blur radius skips it.
        if (backgroundType.equals(BackgroundType.IMAGE) && getBlurRadius() >= 0) {
            render(sw, sh, false);
        }

        if (module.isLoaded()) {
            // Loop though each sprite and apply shader info
            for (ModuleSprite sprite : sprites) {

                // A hidden non-clip sprite still uses up one step of an active clip, and the
                // stencil is switched off if that ends the clip; a hidden clip sprite changes
                // nothing.
                if (!sprite.isVisible()) {
                    if (clipLevel > 0 && sprite.getClipLevel() == 0) {
                        clipLevel--;
                        if (clipLevel == 0) {
                            glDisable(GL_STENCIL_TEST);
                            glColorMask(true, true, true, true);
                        }
                    }
                    continue;
                }

                int curLevel = sprite.getClipLevel();
                maskFilter = sprite.getMaskFilter();

                // For example, a CLIP_NEXT sprite writes the stencil and sets the level to 1, and
                // the next visible plain sprite drops it to 0, is drawn masked and ends the
                // stencil test. An active clip takes precedence over a sprite's own background
                // mask.
                if (curLevel > 0) {
                    // Write module to stencil
                    beginMaskWrite(sprite, sw, sh);
                    clipLevel = curLevel;
                } else if (clipLevel > 0) {
                    clipLevel--;
                    drawMasked(sprite, sw, sh, sprite.getBlurRadius(), null);
                    if (clipLevel == 0) {
                        glDisable(GL_STENCIL_TEST);
                    }
                } else if (maskFilter.isBackgroundMask()) {
                    // Write module to stencil
                    beginMaskWrite(sprite, sw, sh);
                    colorMatrix = sprite.getColorMatrix();
                    // The backgroundTexture could be blurred as the user wants, if enabled
                    if (maskFilter == MaskFilter.BLURRED && backgroundTexture != null) {
                        drawMasked(this, sw, sh, backgroundTexture.getId(), colorMatrix);
                    } else {
                        drawMasked(this, sw, sh, getBlurRadius(), colorMatrix);
                    }
                    // A background mask affects only the root background drawn here, and the
                    // stencil is turned off right after.
                    glDisable(GL_STENCIL_TEST);
                } else {
                    sprite.render(sw, sh, false);
                }
            }
        }

        // Reset stencil
        glClear(GL_STENCIL_BUFFER_BIT);
        glDisable(GL_STENCIL_TEST);
        glColorMask(true, true, true, true);

    }

    public void updateBackground(KContext ctx, RootLayout rootView) {
        File bgFile = rootView.getBackgroundFile();
        // Nothing is reloaded when the file is missing, unreadable or unchanged since the last
        // load.
        if (bgFile == null || !bgFile.exists() || !bgFile.canRead() || !needsReload(rootView)) {
            return;
        }

        int selectedWidth = ctx.getRenderInfo().getMaxTextureSize();

        // The width passed is unbounded and the height is limited to the maximum texture size;
        // tile 0 holds the main texture and reuses the current one.
        Texture round1Texture = loadBackground(bgFile, Integer.MAX_VALUE, selectedWidth, rootView.getMainBlurRadius(), 0, getTexture());
        if (round1Texture != null) {
            drawTexture(round1Texture, 0, 0);
        }

        rootView.onBackgroundChanged();

        // A separate mask texture in tile 1 is loaded only when the two blur radii differ.
        if (rootView.getMaskBlurRadius() != rootView.getMainBlurRadius()) {
            Texture texture = loadBackground(bgFile, Integer.MAX_VALUE, selectedWidth, rootView.getMaskBlurRadius(), 1, backgroundTexture);
            // Fall back to the main texture
            if (texture != null) {
                backgroundTexture = texture;
            } else {
                backgroundTexture = getTexture();
            }
        } else {
            backgroundTexture = getTexture();
        }

        // The file and radii are recorded even if a load returned null, so a failed load is not
        // retried until one of them changes.
        backgroundFile = bgFile;
        fileLength = backgroundFile.length();
        fileModified = backgroundFile.lastModified();
        mainBlurRadius = rootView.getMainBlurRadius();
        maskBlurRadius = rootView.getMaskBlurRadius();
    }

    public void setBackgroundType(BackgroundType type) {
        backgroundType = type;
    }

    @Override
    public void applyState() {
        if (module == null || module.getView() == null) {
            return;
        }
        // The root layout fills the sprite state and the vertex and texture buffers.
        module.getRootLayout().updateState(getState(), getVertexBuffer(), getTexBuffer());
    }


}
