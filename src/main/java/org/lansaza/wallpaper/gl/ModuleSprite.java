/*
 * Renders one layout module as a GL sprite, choosing one of two ways on each draw. For ordinary
 * views, draw paints the view through a static canvas into the shared bitmap from
 * ModuleBitmapLoader. The drawing is scaled by the configured downscale and capped at the maximum
 * texture size, then passed to applyBitmap. For shape modules draw skips the bitmap and fills
 * color, center and size buffers, which createFilter binds to an oval or rect shader. applyState
 * layers rotation, the module's animator and the color matrix onto the sprite state, while the
 * clip and mask getters tell RootSprite how to stencil this sprite.
 */
package org.lansaza.wallpaper.gl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.Rect;
import android.view.View;

import java.nio.FloatBuffer;
import java.util.Set;

import org.lansaza.lib.KConfig;
import org.lansaza.lib.KContext;
import org.lansaza.lib.KLog;
import org.lansaza.lib.KUpdateFlags;
import org.lansaza.lib.options.AnimationAnchor;
import org.lansaza.lib.options.Filter;
import org.lansaza.lib.options.LayerTileMode;
import org.lansaza.lib.options.MaskFilter;
import org.lansaza.lib.options.Shape;
import org.lansaza.lib.render.RenderModule;
import org.lansaza.lib.render.view.OverlapLayout;
import org.lansaza.lib.render.view.PaintView;
import org.lansaza.lib.render.view.RootLayout;
import org.lansaza.lib.render.view.ShapeView;
import org.lansaza.lib.render.view.Transformation;
import org.lansaza.wallpaper.shaders.BaseFilter;
import org.lansaza.wallpaper.shaders.ShaderLoader;
import org.lansaza.wallpaper.shaders.ShapeFilter;
import org.lansaza.wallpaper.shaders.ShapeRectFilter;

public class ModuleSprite extends Sprite {

    /**
     * One canvas is shared by every instance, and drawing locks on it because the target bitmap is
     * also shared.
     */
    private static final Canvas canvas = new Canvas();
    private static final String TAG = KLog.makeLogTag(ModuleSprite.class);
    private final RenderModule module;
    private final KUpdateFlags updateFlags = new KUpdateFlags();
    private final Rect drawingRect = new Rect();
    /**
     * The last color matrix read from a PaintView during draw; it is kept until a later PaintView
     * draw replaces it.
     */
    private ColorMatrix colorMatrix = null;
    private FloatBuffer colorBuffer;
    private FloatBuffer sizeBuffer;
    private FloatBuffer centerBuffer;
    private float[] sizes;
    private float[] centers;
    private float[] colors;
    private boolean shapeMode = false;

    public ModuleSprite(RenderModule module, int tiles) {
        super(tiles);
        this.module = module;
    }

    @Override
    protected boolean isShapeMode() {
        return shapeMode;
    }

    public void draw(RootLayout rootView) {
        View view = module.getView();
        if (view == null) {
            KLog.e(TAG, "View not found for module: " + module);
            return;
        }
        LayerTileMode mode = LayerTileMode.NORMAL;
        if (view instanceof OverlapLayout) {
            mode = ((OverlapLayout)view).getTileMode();
        }
        if (PaintView.class.isAssignableFrom(view.getClass()) ) {
            colorMatrix = ((PaintView)view).getColorMatrix();
        }
        float ratio;

        int bitmapWidth = view.getWidth();
        int bitmapHeight = view.getHeight();

        // In NORMAL tile mode the padding is left out of the captured area; other modes capture
        // the full view.
        if (mode == LayerTileMode.NORMAL) {
            bitmapWidth = bitmapWidth - view.getPaddingLeft() - view.getPaddingRight();
            bitmapHeight = bitmapHeight - view.getPaddingTop() - view.getPaddingBottom();
        }

        // ratio maps view pixels to bitmap pixels. For example, downscale 2 gives 0.5, and a
        // maximum texture size of 2048 then allows 4096 view pixels, so a 5000x3000 view gets
        // ratio 0.4096 and a 2048x1228 bitmap.
        ratio = 1.0f / KConfig.getInstance(module.getKContext().getAppContext()).getDownscale();
        float maxTexSize = (float)module.getKContext().getRenderInfo().getMaxTextureSize() / ratio;
        if (bitmapWidth > maxTexSize || bitmapHeight > maxTexSize) {
            ratio *= maxTexSize / Math.max(bitmapWidth, bitmapHeight);
        }

        // Clamped to 1 so a zero-sized view still requests a valid bitmap.
        int scaledWidth = Math.max(1, (int) (bitmapWidth * ratio));
        int scaledHeight = Math.max(1, (int) (bitmapHeight * ratio));

        view.getDrawingRect(drawingRect);
        try {
            // Throws IllegalArgumentException when the view is not a descendant of rootView, and
            // the local drawing rect is then used unchanged.
            rootView.offsetDescendantRectToMyCoords(view, drawingRect);
        } catch (IllegalArgumentException ignore) {}
        float xOffset = drawingRect.left + (mode == LayerTileMode.NORMAL ? view.getPaddingLeft() : 0);
        float yOffset = drawingRect.top + (mode == LayerTileMode.NORMAL ? view.getPaddingTop() : 0);
        shapeMode = module.isShapeModule();

        if (!shapeMode) {
            synchronized (canvas) {
                Bitmap buffer = ModuleBitmapLoader.getInstance().getBitmap(scaledWidth, scaledHeight);
                if (buffer != null) {
                    canvas.setBitmap(buffer);
                    canvas.save();
                    canvas.scale(ratio, ratio);
                    // After scaling, this shifts the canvas so the view's top-left corner, plus
                    // the padding in NORMAL mode, lands at the bitmap origin.
                    canvas.translate(-view.getLeft(), -view.getTop());
                    if (mode == LayerTileMode.NORMAL) {
                        canvas.translate(-view.getPaddingLeft(), -view.getPaddingTop());
                    }
                    rootView.drawModule(canvas, view);
                    canvas.restore();
                    // The upload happens inside the canvas lock, before another sprite redraws the
                    // shared bitmap.
                    applyBitmap(buffer, mode, bitmapWidth, bitmapHeight, getTransform());
                    setX(xOffset);
                    setY(yOffset);
                } else {
                    KLog.e(TAG, "Unable to redraw bitmap");
                    clearTexture();
                }
            }
        } else {

            if (colors == null) {
                colors = new float[4];
                colorBuffer = createBuffer(colors.length);
            }
            // Shape mode assumes the view is a ShapeView, and its color is converted to four
            // floats for the shader's color uniform.
            ShapeView shapeView = (ShapeView) view;
            putColor(shapeView.getColor(), colors);
            colorBuffer.put(colors).position(0);

            int width = (int) shapeView.getObjectWidth();
            int height = (int) shapeView.getObjectHeight();

            setShapeSize(null, width, height);
            // The shape is centered in the module's content area: a 300-wide area with a 100-wide
            // sprite starts 100 to the right of xOffset.
            setX(xOffset+(bitmapWidth-getSpriteWidth())/2.0f);
            setY(yOffset+(bitmapHeight-getSpriteHeight())/2.0f);
        }
    }

    @Override
    protected void updateCenterAndSize(float[] tmpVertex, Transformation trans) {
        if (isShapeMode()) {
            ShapeView shapeView = (ShapeView) module.getView();
            if (sizes == null || centerBuffer == null) {
                sizes = new float[2];
                sizeBuffer = createBuffer(sizes.length);
                centers = new float[2];
                centerBuffer = createBuffer(sizes.length);
            }
            centers[0] = (tmpVertex[0] + tmpVertex[6]) / 2f;
            centers[1] = (tmpVertex[1] + tmpVertex[7]) / 2f;
            centerBuffer.put(centers).position(0);
            // Compensate the rotation so the shader gets the unrotated size
            double theta = Math.max(0.0001d, Math.abs(Math.cos(Math.toRadians(trans.getRotation()))));
            sizes[0] = (float)(Math.abs(tmpVertex[4] - tmpVertex[0]) / theta);
            sizes[1] = (float)(Math.abs(tmpVertex[3] - tmpVertex[1]) / theta);
            sizeBuffer.put(sizes).position(0);
        }
    }

    public KUpdateFlags getUpdateFlags() {
        return module.getUpdateFlags();
    }

    public Set<String> getTags() {
        return module.getTags();
    }

    /**
     * RootSprite lowers its clip counter once per following sprite, so 1 masks just the next
     * sprite, and 999 masks the sprites after it until the count runs out or another clip starts.
     * Non-shape views never clip.
     */
    protected int getClipLevel() {
        if (module.getView() instanceof ShapeView) {
            MaskFilter clip = ((ShapeView) module.getView()).getMaskFilter();
            if (clip == MaskFilter.CLIP_NEXT) {
                return 1;
            }
            if (clip == MaskFilter.CLIP_ALL) {
                return 999;
            }
        }
        return 0;
    }

    /**
     * Views that are not a PaintView report no mask.
     */
    protected MaskFilter getMaskFilter() {
        return module.getView() instanceof PaintView ? ((PaintView) module.getView()).getMaskFilter() : MaskFilter.NONE;
    }

    @Override
    protected BaseFilter createFilter() {
        if (module.getView() != null && module.getView() instanceof ShapeView) {
            ShapeView shapeView = (ShapeView)module.getView();
            ShapeFilter shapeFilter;
            Shape shape = shapeView.getShapeType();
            if (shape == Shape.CIRCLE || shape == Shape.OVAL) {
                shapeFilter = (ShapeFilter) ShaderLoader.getInstance().getFilter(Filter.OVAL);
            } else {
                float corners = (100f / Math.min(shapeView.getShapeWidth() / 2.0f, shapeView.getShapeHeight() / 2.0f)) * shapeView.getShapeCorners();
                shapeFilter = (ShapeFilter) ShaderLoader.getInstance().getFilter(Filter.RECT);
                shapeFilter.setFloat(((ShapeRectFilter)shapeFilter).getCornersLocation(), corners);
            }
            // colorBuffer exists only after draw has run once in shape mode.
            if (colorBuffer != null) {
                shapeFilter.setVector4(shapeFilter.getShapeColorLocation(), colorBuffer);
            }
            shapeFilter.setVector2(shapeFilter.getShapeCenterLocation(), centerBuffer);
            shapeFilter.setVector2(shapeFilter.getShapeSizeLocation(), sizeBuffer);
            return shapeFilter;
        }
        return null;
    }

    @Override
    public void applyState() {
        if (shapeMode) {
            ShapeView shapeView = ((ShapeView) module.getView());
            KContext.RenderInfo ri = module.getKContext().getRenderInfo();
            int px = AnimationAnchor.MODULE_CENTER.getX(ri, shapeView);
            int py = AnimationAnchor.MODULE_CENTER.getY(ri, shapeView);
            getState().rotate(shapeView.getPaintRotation(), px, py);
        }
        module.getAnimator().apply(getState(), module.getKContext(), module.getView());
        if (colorMatrix != null) {
            getState().setColorMatrix(colorMatrix);
        }
    }

    /**
     * INVISIBLE and GONE views both count as hidden.
     */
    public boolean isVisible() {
        return module.getView().getVisibility() == View.VISIBLE;
    }

}
