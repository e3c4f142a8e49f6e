/*
 * Renders a view into the shared ModuleBitmapLoader bitmap and uploads it as this sprite's
 * texture. drawView scales and translates a canvas so the view lands at the bitmap origin and
 * draws it through the root layout. It then loads the bitmap with its offsets and marks the sprite
 * valid.
 */
package org.lansaza.glengine.sprites;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.lansaza.lib.KLog;
import org.lansaza.lib.options.LayerTileMode;
import org.lansaza.lib.render.RenderModule;
import org.lansaza.lib.render.view.RootLayout;

public class BitmapModuleSprite extends ModuleSprite {

    private static final String LOG_TAG = KLog.makeLogTag(BitmapModuleSprite.class);

    @Override
    protected boolean hasCustomTexCoords() {
        return false;
    }

    public BitmapModuleSprite(RenderModule module, int unit) {
        super(module, unit);
    }

    @Override
    protected void drawView(RootLayout rootView, View davView, float offsetX,
                            float offsetY, float scaleFactor, int scaledWidth, int scaledHeight,
                            int width, int height, LayerTileMode tileMode) {

        Bitmap bitmap = null;

        // LOG_TAG is static, so this lock serializes drawing across every instance of this class.
        synchronized (LOG_TAG) {
            // Up to four tries. Each out-of-memory failure halves the scale and the bitmap size,
            // so 2048x1024 at scale 1 becomes 1024x512 at scale 0.5.
            for (int i = 0; i < 4; i++) {
                try {
                    bitmap = ModuleBitmapLoader.getInstance().getBitmap(scaledWidth, scaledHeight);
                    break;
                } catch (OutOfMemoryError e) {
                    KLog.w(LOG_TAG, "Out of memory creating draw bitmap, scaling down");
                    scaleFactor /= 2f;
                    scaledWidth /= 2;
                    scaledHeight /= 2;
                }
            }
            if (bitmap != null) {
                Canvas canvas = new Canvas(bitmap);
                canvas.scale(scaleFactor, scaleFactor);
                canvas.translate(-davView.getLeft(), -davView.getTop());
                if (tileMode == LayerTileMode.NORMAL) {
                    canvas.translate(-davView.getPaddingLeft(), -davView.getPaddingTop());
                }
                rootView.drawChildDirect(canvas, davView);
                // The texture and its offsets are updated under this sprite's lock so that they
                // change together.
                synchronized (this) {
                    loadBitmap(bitmap, tileMode, width, height, getTextureUnit());
                    setOffsetX(offsetX);
                    setOffsetY(offsetY);
                }
                markValid();
                // Detaches the shared bitmap from the canvas once it has been uploaded.
                canvas.setBitmap(null);
            } else {
                KLog.w(LOG_TAG, "Unable to redraw bitmap");
                invalidate();
            }
        }
    }

}
