/*
 * Base sprite that turns a RenderModule's Android view into drawable content and per-frame
 * transform state. draw measures the view, picks a bitmap scale capped by the render state's
 * maximum size, and maps the view's position into the root layout. It passes all of this to the
 * subclass's drawContent, then keeps the view's color matrix when the view is a BaseTextView.
 * applyTransform later folds the view's rotation, the module's animation and that color matrix
 * into the transform, and copies the shader settings onto the sprite. Mask, glass and clip queries
 * read the view when it supports them and return fixed defaults otherwise.
 */
package org.lansaza.glengine.sprites;

import android.graphics.ColorMatrix;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import java.util.Set;

import org.lansaza.glengine.shaders.ShaderProgram;
import org.lansaza.lib.AppLogger;
import org.lansaza.lib.AppSettings;
import org.lansaza.lib.ContentFlags;
import org.lansaza.lib.KContext;
import org.lansaza.lib.options.AnimationAnchor;
import org.lansaza.lib.options.LayerTileMode;
import org.lansaza.lib.options.MaskFilter;
import org.lansaza.lib.options.ShaderDef;
import org.lansaza.lib.render.AnimationHelper;
import org.lansaza.lib.render.RenderModule;
import org.lansaza.lib.render.view.BaseTextView;
import org.lansaza.lib.render.view.ClipPathProvider;
import org.lansaza.lib.render.view.FxTarget;
import org.lansaza.lib.render.view.RootLayout;
import org.lansaza.lib.render.view.TileLayerView;
import org.lansaza.lib.render.view.ViewRotationHelper;

public abstract class ModuleSprite extends BaseSprite {

    private static final String TAG = AppLogger.tagFor(ModuleSprite.class);
    private final Rect viewBounds = new Rect();
    private final RenderModule module;
    /**
     * Set by draw under the sprite's lock and applied to the transform by applyTransform; it stays
     * null until a BaseTextView has been drawn.
     */
    private ColorMatrix colorMatrix = null;
    /**
     * Reused on each applyTransform call to receive the rotation anchor.
     */
    Point anchorPoint = new Point();
    /**
     * Starts at -1, so the first applyTransform reports a change even when the rotation is 0.
     */
    private float lastRotation = -1f;


    public ModuleSprite(RenderModule module, int parentSprite, float offset) {
        super(parentSprite);
        this.module = module;
    }

    /**
     * CLIP_NEXT gives 1 and CLIP_ALL gives 999; other filters, and views that are not a
     * ClipPathProvider, give 0.
     */
    protected int getClipLevel() {
        if (module.getView() instanceof ClipPathProvider) {
            MaskFilter maskFilter = ((ClipPathProvider) module.getView()).getMaskFilter();
            if (maskFilter == MaskFilter.CLIP_NEXT) {
                return 1;
            } else if (maskFilter == MaskFilter.CLIP_ALL) {
                return 999;
            } else {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Each glass getter returns the BaseTextView's value, or a fixed default for any other view.
     */
    protected float getGlassRefraction() {
        if (module.getView() instanceof BaseTextView) {
            return ((BaseTextView) module.getView()).getGlassRefraction();
        }
        return 0.3f;
    }

    protected float getGlassSpecular() {
        if (module.getView() instanceof BaseTextView) {
            return ((BaseTextView) module.getView()).getGlassSpecular();
        }
        return 0.5f;
    }

    protected int getGlassTint() {
        if (module.getView() instanceof BaseTextView) {
            return ((BaseTextView) module.getView()).getGlassTint();
        }
        return 0x40FFFFFF;
    }

    protected MaskFilter getMaskFilter() {
        if (module.getView() instanceof BaseTextView) {
            return ((BaseTextView) module.getView()).getMaskFilter();
        }
        return MaskFilter.NONE;
    }

    protected RenderModule getModule() {
        return module;
    }

    public ContentFlags getUpdateFlags() {
        return module.getUpdateFlags();
    }

    public Set<String> getUsedGlobals() {
        return module.getUsedGlobals();
    }

    protected View getView() {
        return module.getView();
    }

    public boolean isVisible() {
        return module.getView().getVisibility() == View.VISIBLE;
    }

    public void draw(RootLayout effectView) {
        View view = module.getView();
        if (view != null) {
            // Only TileLayerView carries a tile mode. NORMAL mode drops the padding from the size,
            // matching the padding offset added below.
            LayerTileMode tileMode = view instanceof TileLayerView ? ((TileLayerView) view).getTileMode() : LayerTileMode.NORMAL;

            int width = view.getWidth();
            int height = view.getHeight();

            if (tileMode == LayerTileMode.NORMAL) {
                width = width - view.getPaddingLeft() - view.getPaddingRight();
                height = height - view.getPaddingTop() - view.getPaddingBottom();
            }

            // Example: a min screen count of 2 gives scale 0.5. With a max size of 2048 the limit
            // becomes 4096 view pixels, so a width of 8000 lowers scale to 0.5 × 4096/8000 =
            // 0.256, and the bitmap is 2048 wide.
            float scale = 1f / AppSettings.getInstance(module.getKContext().getContext()).getMinScreenCount();
            float maxSize = module.getKContext().getRenderState().getMaxSize() / scale;
            if (width > maxSize || height > maxSize) {
                scale = scale * (maxSize / Math.max(width, height));
            }

            // Each side is at least 1 pixel, so a zero-size view still yields a valid bitmap
            // request.
            int bitmapWidth = Math.max(1, (int) (width * scale));
            int bitmapHeight = Math.max(1, (int) (height * scale));

            view.getDrawingRect(viewBounds);

            try {
                // This throws IllegalArgumentException when the view is not a descendant of
                // effectView; the bounds then stay in the view's own coordinates.
                effectView.offsetDescendantRectToMyCoords(view, viewBounds);
            } catch (IllegalArgumentException e) {
                // Ignore
            }

            // Padding is added only in NORMAL mode, whose texture excludes it.
            float offsetX = viewBounds.left + (tileMode == LayerTileMode.NORMAL ? view.getPaddingLeft() : 0);
            float offsetY = viewBounds.top + (tileMode == LayerTileMode.NORMAL ? view.getPaddingTop() : 0);
            drawContent(effectView, view, offsetX, offsetY, scale, bitmapWidth, bitmapHeight, width, height, tileMode);

            synchronized (this) {
                if (BaseTextView.class.isAssignableFrom(view.getClass())) {
                    colorMatrix = ((BaseTextView) view).getColorMatrix();
                }
            }
        } else {
            // With no view, nothing is drawn and the sprite is invalidated.
            AppLogger.warn(TAG, "View not found for module: " + module);
            invalidate();
        }
    }

    /**
     * Subclasses render the view at the given scale into a bitmapWidth × bitmapHeight surface
     * placed at x, y. spriteWidth and spriteHeight are the unscaled size.
     */
    protected abstract void drawContent(RootLayout effectView,
                                        View viewToDraw,
                                        float x, float y,
                                        float scale,
                                        int bitmapWidth,
                                        int bitmapHeight,
                                        int spriteWidth,
                                        int spriteHeight,
                                        LayerTileMode tileMode);

    @Override
    public boolean applyTransform(Matrix matrix) {
        boolean changed = false;

        if (getView() instanceof FxTarget) {
            ViewRotationHelper.RotationResult result = ((FxTarget) getView()).getRotationHelper().computeTransform();

            // A nonzero rotation pivots around the module's center in the supplied matrix; the
            // result's translation is applied after the rotation.
            if (result.rotation != 0f) {
                KContext.RenderState renderState = module.getKContext().getRenderState();

                AnimationAnchor anchor = AnimationAnchor.MODULE_CENTER;
                anchor.getAnchor(renderState, getView(), anchorPoint, true);

                matrix.preRotate(result.rotation, anchorPoint.x, anchorPoint.y);
                matrix.postTranslate(result.translationX, result.translationY);
            }

            float mRotation = result.rotation;
            // Only a change in rotation makes the result true; the animation, color and shader
            // updates below do not affect it.
            changed = lastRotation != mRotation;
            lastRotation = mRotation;
        }

        AnimationHelper helper = module.getAnimationHelper();
        if (helper != null) {
            helper.apply(getTransform(), module.getView());
        }

        if (colorMatrix != null) {
            getTransform().applyColorMatrix(colorMatrix);
        }

        // The shader and its six parameters are copied from the transform on every call. Without a
        // shader, the sprite's shader is reset to NONE.
        if (getTransform().hasShader()) {
            setShaderDef(getTransform().getShaderDef());
            setEffectValue1(getTransform().getShaderFirstParam());
            setEffectValue2(getTransform().getShaderSecondParam());
            setEffectValue3(getTransform().getShaderThirdParam());
            setEffectValue4(getTransform().getShaderFourthParam());
            setColorFrom(getTransform().getShaderFifthParam());
            setColorTo(getTransform().getShaderSixthParam());
        } else {
            setShaderDef(ShaderDef.NONE);
        }

        return changed;
    }

    /**
     * Called after the module's content changed and the sprite was invalidated; subclasses that
     * keep state read from the content refresh it here.
     */
    public void onContentUpdated() {
    }

    /**
     * Returns null, so this sprite supplies no custom shader program.
     */
    @Override
    protected ShaderProgram createCustomShader() {
        return null;
    }

}
