/*
 * Renders a module's view into a texture for the sprite. drawContent takes the shared cached
 * bitmap, retrying at half size on memory errors, then chooses one of three paths. For views with
 * an FX shader on API 33 and later, it first records the view into a RenderNode with the shader as
 * a RenderEffect and binds the resulting HardwareBuffer directly as a GL texture. If that fails,
 * it tries a hardware-rendered bitmap copied into the cached one. Otherwise it draws the view in
 * software onto the cached bitmap. The result is handed to the sprite along with its offset.
 */
package org.lansaza.glengine.sprites;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RenderNode;
import android.graphics.RuntimeShader;
import android.hardware.HardwareBuffer;
import android.os.Build;
import android.view.View;

import androidx.annotation.RequiresApi;

import kotlin.Unit;

import org.lansaza.lib.AppLogger;
import org.lansaza.lib.options.LayerTileMode;
import org.lansaza.lib.options.ShaderDef;
import org.lansaza.lib.render.RenderModule;
import org.lansaza.lib.render.view.RootLayout;
import org.lansaza.lib.render.view.TileLayerView;

import app.shader2.HardwareBitmapRenderer;
import app.shader2.ShaderEffects;

public class SpriteDrawer extends ModuleSprite {

    private static final String TAG = AppLogger.tagFor(SpriteDrawer.class);

    public SpriteDrawer(RenderModule module, int parentSprite, float offset) {
        super(module, parentSprite, offset);
    }

    /**
     * Scales first, then translates by the view's negative position in its parent so the view's
     * top-left lands at the origin. In NORMAL mode the padding shift also drops the padded border,
     * which the size computed in draw already excludes. setBitmap(null) detaches the bitmap from
     * the canvas.
     */
    private static void drawViewToBitmap(Bitmap canvasBitmap, RootLayout parent, View view,
                                         float scale, LayerTileMode tileMode) {
        Canvas canvas = new Canvas(canvasBitmap);
        canvas.scale(scale, scale);
        canvas.translate(-view.getLeft(), -view.getTop());
        if (tileMode == LayerTileMode.NORMAL) {
            canvas.translate(-view.getPaddingLeft(), -view.getPaddingTop());
        }
        parent.drawChildDirect(canvas, view);
        canvas.setBitmap(null);
    }

    private static boolean isFxShaderView(View view) {
        return view instanceof TileLayerView && ((TileLayerView) view).getFxShaderDef() != ShaderDef.NONE;
    }

    /**
     * Uses the same positioning as drawViewToBitmap, recorded into a RenderNode. bindFxShader runs
     * before the cached shader is read, and if no shader results, the node is left without a
     * render effect.
     */
    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    private static void drawViewToRenderNode(RenderNode node, RootLayout parent, View view,
                                              float scale, LayerTileMode tileMode) {
        Canvas canvas = node.beginRecording();
        canvas.scale(scale, scale);
        canvas.translate(-view.getLeft(), -view.getTop());
        if (tileMode == LayerTileMode.NORMAL) {
            canvas.translate(-view.getPaddingLeft(), -view.getPaddingTop());
        }
        parent.drawChildDirect(canvas, view);
        node.endRecording();
        // Apply FX shader as RenderEffect
        TileLayerView fxView = (TileLayerView) view;
        fxView.bindFxShader();
        RuntimeShader shader = fxView.getFxCachedShader();
        if (shader != null) {
            node.setRenderEffect(ShaderEffects.createShaderEffect(shader));
        }
    }

    @Override
    protected void drawContent(RootLayout effectView,
                               View view,
                               float offsetX,
                               float offsetY,
                               float scale,
                               int bitmapWidth, int bitmapHeight,
                               int spriteWidth, int spriteHeight,
                               LayerTileMode tileMode) {
        // The lock is class-wide and spans from obtaining the shared cached bitmap until it is
        // handed to setBitmap, so no other SpriteDrawer fills the bitmap in between.
        synchronized (TAG) {
            Bitmap bitmap = null;
            int retry = 0;
            // Try to recycle a bitmap
            while (retry < 4) {
                try {
                    bitmap = BitmapCache.getInstance().obtainBitmap(bitmapWidth, bitmapHeight);
                    break;
                } catch (OutOfMemoryError e) {
                    AppLogger.warn(TAG, "Out of memory creating draw bitmap, scaling down");
                    // Not enough memory, scale it down
                    scale /= 2f;
                    bitmapWidth /= 2;
                    bitmapHeight /= 2;
                    retry++;
                }
            }
            if (bitmap != null) {
                // Try zero-copy GPU path for FX shader views (API 33+)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && isFxShaderView(view)) {
                    try {
                        // Copied into an effectively final local because the lambda cannot capture
                        // scale, which the retry loop reassigns.
                        float finalScale = scale;
                        HardwareBuffer hwBuffer = HardwareBitmapRenderer.INSTANCE.renderToHardwareBuffer(
                                bitmapWidth, bitmapHeight,
                                node -> { drawViewToRenderNode(node, effectView, view, finalScale, tileMode); return Unit.INSTANCE; }
                        );
                        // Bind directly to GL texture (zero-copy)
                        int wrapMode;
                        if (tileMode.isMirror()) {
                            wrapMode = 33648; // GL_MIRRORED_REPEAT
                        } else if (tileMode.isRepeat()) {
                            wrapMode = 10497; // GL_REPEAT
                        } else {
                            wrapMode = 33071; // GL_CLAMP_TO_EDGE
                        }
                        // A null texture, like an exception, leaves this path without returning,
                        // so the hardware-bitmap path below is tried next.
                        TextureInfo texInfo = HardwareBufferBinder.INSTANCE.bindHardwareBuffer(
                                hwBuffer, getSpriteId(), wrapMode);
                        if (texInfo != null) {
                            // Success returns here and skips the cached-bitmap handoff below;
                            // disableFullBounds is called only on this path.
                            synchronized (this) {
                                setTexture(texInfo, spriteWidth, spriteHeight);
                                disableFullBounds();
                                setOffsetX(offsetX);
                                setOffsetY(offsetY);
                                return;
                            }
                        }
                    } catch (Exception e) {
                        AppLogger.warnWithException(TAG, "Zero-copy render failed, falling back", e);
                    }
                }
                // HW OffscreenRenderer fallback (API 33+, still uses GPU for shader but copies to ARGB_8888)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && isFxShaderView(view)) {
                    try {
                        float finalScale = scale;
                        Bitmap hwBitmap = HardwareBitmapRenderer.INSTANCE.renderToBitmap(
                                bitmapWidth, bitmapHeight,
                                node -> { drawViewToRenderNode(node, effectView, view, finalScale, tileMode); return Unit.INSTANCE; }
                        );
                        // Copy result to our cached bitmap
                        Canvas copyCanvas = new Canvas(bitmap);
                        copyCanvas.drawBitmap(hwBitmap, 0, 0, null);
                        copyCanvas.setBitmap(null);
                        // The hardware bitmap is recycled once its pixels are in the cached
                        // bitmap, which is the one passed to setBitmap.
                        hwBitmap.recycle();
                    } catch (Exception e) {
                        AppLogger.warnWithException(TAG, "HW render failed, falling back to software", e);
                        drawViewToBitmap(bitmap, effectView, view, scale, tileMode);
                    }
                } else {
                    drawViewToBitmap(bitmap, effectView, view, scale, tileMode);
                }

                synchronized (this) {
                    // Offsets are set together with the bitmap under the sprite's lock.
                    setBitmap(bitmap, tileMode, spriteWidth, spriteHeight, getSpriteId());
                    setOffsetX(offsetX);
                    setOffsetY(offsetY);
                }
            } else {
                AppLogger.warn(TAG, "Unable to redraw bitmap");
                // No bitmap was obtained after four attempts, so the sprite is invalidated without
                // new content.
                invalidate();
            }
        }
    }

    @Override
    protected boolean usesCustomShader() {
        return false;
    }

}
