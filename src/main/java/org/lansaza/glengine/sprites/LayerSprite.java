package org.lansaza.glengine.sprites;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;
import android.view.View;

import java.util.List;

import org.lansaza.lib.KContext;
import org.lansaza.lib.content.cache.BitmapCacheEntry;
import org.lansaza.lib.content.request.BitmapRequest;
import org.lansaza.lib.options.BackgroundType;
import org.lansaza.lib.options.LayerTileMode;
import org.lansaza.lib.options.MaskFilter;
import org.lansaza.lib.render.RootLayerModule;
import org.lansaza.lib.render.view.RootLayout;

/**
 * The root layer's sprite: it clears to the background colour, draws the background image, then
 * composites the module sprites over it, using the stencil buffer for clipping shapes and
 * background masks.
 */
public class LayerSprite extends ModuleSprite {

    private final float[] clearColor = new float[4];
    private BackgroundType backgroundType = BackgroundType.SOLID;

    public LayerSprite(RootLayerModule module, int spriteId, float density) {
        super(module, spriteId, density);
    }

    public void setClearColor(int color) {
        colorToFloats(color, clearColor);
    }

    public void setBackgroundType(BackgroundType type) {
        backgroundType = type;
    }

    /**
     * Uploads the root view's background image; while the image is not loaded the old texture
     * stays.
     */
    public void loadContent(KContext context, RootLayout rootView) {
        BitmapRequest request = rootView.getContentRequest();
        BitmapCacheEntry entry = request != null ? request.fetch(context.getContext()) : null;
        if (entry == null) {
            return;
        }
        Bitmap bitmap = entry.acquire();
        if (bitmap != null && !bitmap.isRecycled()) {
            synchronized (this) {
                setBitmap(bitmap, LayerTileMode.NORMAL, bitmap.getWidth(), bitmap.getHeight(), getSpriteId());
                setOffsetX(0);
                setOffsetY(0);
            }
        }
        entry.release();
    }

    @Override
    protected void drawContent(RootLayout effectView, View viewToDraw, float x, float y, float scale,
                               int bitmapWidth, int bitmapHeight, int spriteWidth, int spriteHeight,
                               LayerTileMode tileMode) {
        loadContent(getModule().getKContext(), effectView);
    }

    /**
     * The image covers the screen and scrolls with the pages as the root view draws it.
     */
    @Override
    public boolean applyTransform(Matrix matrix) {
        if (getTexture() != null) {
            ((RootLayerModule) getModule()).getRootLayout().applyBackgroundTransform(getTransform(), getDrawWidth(), getDrawHeight());
        }
        return false;
    }

    public void renderLayers(List<ModuleSprite> sprites, int width, int height) {
        GLES20.glClearColor(clearColor[0], clearColor[1], clearColor[2], clearColor[3]);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_STENCIL_BUFFER_BIT);
        if (backgroundType == BackgroundType.IMAGE) {
            draw(width, height, false);
        }

        // A clipping sprite stamps the stencil and draws nothing; the next clipLevel sprites draw
        // inside it. A background mask shows the background where its sprite is.
        int clipLevel = 0;
        for (int i = 0; i < sprites.size(); i++) {
            ModuleSprite sprite = sprites.get(i);
            if (!sprite.isVisible()) {
                if (clipLevel > 0 && sprite.getClipLevel() == 0) {
                    clipLevel--;
                    if (clipLevel == 0) {
                        GLES20.glDisable(GLES20.GL_STENCIL_TEST);
                        GLES20.glColorMask(true, true, true, true);
                    }
                }
                continue;
            }
            int curLevel = sprite.getClipLevel();
            MaskFilter maskFilter = sprite.getMaskFilter();
            if (curLevel > 0) {
                beginMaskWrite(sprite, width, height);
                clipLevel = curLevel;
            } else if (clipLevel > 0) {
                clipLevel--;
                drawMasked(sprite, width, height, null);
                if (clipLevel == 0) {
                    GLES20.glDisable(GLES20.GL_STENCIL_TEST);
                }
            } else if (maskFilter.isBgMask()) {
                beginMaskWrite(sprite, width, height);
                drawMasked(this, width, height, sprite.getDrawColorMatrix());
                GLES20.glDisable(GLES20.GL_STENCIL_TEST);
            } else {
                sprite.draw(width, height, false);
            }
        }

        GLES20.glClear(GLES20.GL_STENCIL_BUFFER_BIT);
        GLES20.glDisable(GLES20.GL_STENCIL_TEST);
        GLES20.glColorMask(true, true, true, true);
    }

    /**
     * Colour writes off and a test that always fails: the sprite's area is stamped 1 in the
     * stencil without being drawn.
     */
    private void beginMaskWrite(BaseSprite sprite, int width, int height) {
        GLES20.glEnable(GLES20.GL_STENCIL_TEST);
        GLES20.glClear(GLES20.GL_STENCIL_BUFFER_BIT);
        GLES20.glColorMask(false, false, false, false);
        GLES20.glStencilFunc(GLES20.GL_NEVER, 1, 0xFF);
        GLES20.glStencilOp(GLES20.GL_REPLACE, GLES20.GL_KEEP, GLES20.GL_KEEP);
        sprite.draw(width, height, true);
    }

    /**
     * Draws only where the stencil is 1 and keeps the stencil, so one mask serves several sprites.
     */
    private void drawMasked(BaseSprite sprite, int width, int height, android.graphics.ColorMatrix colorMatrix) {
        GLES20.glColorMask(true, true, true, true);
        GLES20.glStencilFunc(GLES20.GL_EQUAL, 1, 0xFF);
        GLES20.glStencilOp(GLES20.GL_KEEP, GLES20.GL_KEEP, GLES20.GL_KEEP);
        sprite.drawInternal(width, height, false, sprite.getTextureId(), colorMatrix);
    }
}
