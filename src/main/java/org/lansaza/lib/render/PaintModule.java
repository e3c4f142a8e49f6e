/*
 * Abstract base for modules drawn through a PaintView. It maps "paint_" and "fx_" settings onto
 * the view and manages a BitmapRequest when the gradient is a bitmap. invalidateContentRequest
 * builds that request, sized to the paint area, and hands it over at once if it is already loaded.
 * Otherwise onUpdate hands it over later when FLAG_CONTENT_BITMAP is present, a flag
 * onFillUsedFlags declares only for bitmap gradients. Changes that affect a background mask make
 * the root module rebuild its own content request. A subclass's view must be both a PaintView and
 * a RotatingView, because both casts are made.
 */
package org.lansaza.lib.render;

import android.graphics.Color;

import androidx.annotation.CallSuper;

import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.lansaza.lib.KContext;
import org.lansaza.lib.KFile;
import org.lansaza.lib.ContentFlags;
import org.lansaza.lib.FeatureFlags;
import org.lansaza.lib.content.request.BitmapRequest;
import org.lansaza.lib.content.request.ContentRequestQueue;
import org.lansaza.lib.options.BitmapColorFilter;
import org.lansaza.lib.options.BitmapTileMode;
import org.lansaza.lib.options.Gradient;
import org.lansaza.lib.options.MaskFilter;
import org.lansaza.lib.options.PaintMode;
import org.lansaza.lib.options.PaintStyle;
import org.lansaza.lib.options.Shadow;
import org.lansaza.lib.preset.validation.ValidationRequirementSet;
import org.lansaza.lib.preset.validation.PresetRequirements;
import org.lansaza.lib.render.view.PaintView;
import org.lansaza.lib.render.view.RotatingView;

public abstract class PaintModule extends RenderModule {

    /**
     * Scratch set that onFillUsedFlags clears and refills on every call.
     */
    private final ContentFlags usedFlags = new ContentFlags();
    /**
     * Bitmap request for a bitmap gradient. It is null whenever the gradient is something else.
     */
    private BitmapRequest contentRequest;

    protected PaintModule(KContext ctx, RenderModule parent, JsonObject moduleObject) {
        super(ctx, parent, moduleObject);
    }

    /**
     * The cast fails with ClassCastException if a subclass supplies a view that is not a
     * PaintView.
     */
    private PaintView getPaintView() {
        return (PaintView) getView();
    }

    /**
     * When the current mask is a background mask, asks the root module to rebuild its content
     * request. Before creation it does nothing.
     */
    private void refreshBgMask() {
        if (!isModuleCreated()) {
            return;
        }
        MaskFilter mask = getEnum(MaskFilter.class, "fx_mask");
        if (mask.isBgMask()) {
            getRoot().invalidateContentRequest();
        }
    }

    /**
     * Recomputes the gradient bitmap request from the current settings. It does nothing until the
     * module is created, because it reads the view's object size.
     */
    protected void invalidateContentRequest() {
        if (!isModuleCreated()) {
            return;
        }

        Gradient gradient = getEnum(Gradient.class, "fx_gradient");

        if (gradient == Gradient.BITMAP) {
            String path = getString("fx_gradient_bitmap");
            String postfixedPath = getString("fx_gradient_bitmap", true);
            BitmapTileMode mode = getEnum(BitmapTileMode.class, "fx_gradient_bitmap_mode");
            float blurAmount = getFloat("fx_bitmap_blur");
            double paintAreaSize;
            // Tile modes with a width use the scaled width setting. Otherwise the larger object
            // side is used, for example a 200x80 object gives 200.
            if (mode.hasWidth()) {
                paintAreaSize = getSize("fx_gradient_bitmap_width");
            } else {
                paintAreaSize = Math.max(getPaintView().getObjectWidth(), getPaintView().getObjectHeight());
            }

            // The queue key joins the path, the size rounded up and the blur, so any change in
            // size or blur gives a separate entry. For example, a size of 199.2 becomes 200 both
            // in the key and in the maximum width and height.
            this.contentRequest = ContentRequestQueue.bitmapBuilder(String.format("%s/%s/%s", path, (int) Math.ceil(paintAreaSize), blurAmount))
                    .setPrimaryUri(path)
                    .setFallbackUri(postfixedPath)
                    .setContext(getKContext())
                    .setBlur(blurAmount)
                    .setMaxWidth((int) Math.ceil(paintAreaSize))
                    .setMaxHeight((int) Math.ceil(paintAreaSize))
                    .addParams(ContentFlags.CONTENT_BITMAP)
                    .build(getContext());
            // If the bitmap is not loaded yet, the view keeps its previous request. onUpdate hands
            // over the new one once it loads and FLAG_CONTENT_BITMAP is present.
            if (this.contentRequest.isAvailable(getContext())) {
                getPaintView().setContentRequest(this.contentRequest);
                return;
            }
        } else {
            // Any non-bitmap gradient clears both the stored request and the view's request.
            this.contentRequest = null;
            getPaintView().setContentRequest(null);
        }
    }


    @Override
    protected boolean onDataChanged(String key) {
        // Only the stroke, style and mode keys return true. The colour key and every "fx_" key
        // except the shadow ones return false.
        if (key.startsWith("paint_")) {
            if (key.equals("paint_color")) {
                getPaintView().setColor(getColor(getString(key), Color.WHITE));
            } else if (key.equals("paint_stroke")) {
                getPaintView().setStrokeWidth(getSize(key));
                return true;
            } else if (key.equals("paint_style")) {
                getPaintView().setPaintStyle((PaintStyle) getEnum(PaintStyle.class, key));
                return true;
            } else if (key.equals("paint_mode")) {
                PaintMode mode = (PaintMode) getEnum(PaintMode.class, key);
                getPaintView().setPaintMode(mode);
                // Feature 2 is requested for any mode other than NORMAL and released for NORMAL.
                requestFeature(2, mode != PaintMode.NORMAL);
                return true;
            }
        } else if (key.startsWith("fx_")) {
            if (key.equals("fx_gradient")) {
                getPaintView().setGradient((Gradient) getEnum(Gradient.class, key));
                // The used flags are marked dirty because onFillUsedFlags adds FLAG_CONTENT_BITMAP
                // only for BITMAP gradients. Without this, switching to a bitmap would not
                // subscribe the module to bitmap content.
                markUsedFlagsAsDirty();
                invalidateContentRequest();
                refreshBgMask();
            } else if (key.equals("fx_gradient_color")) {
                // Gradient colour falls back to gray, unlike the white defaults elsewhere.
                getPaintView().setGradientColor(getColor(getString(key), Color.GRAY));
            } else if (key.equals("fx_gradient_width")) {
                getPaintView().setGradientWidth(getFloat(key));
            } else if (key.equals("fx_gradient_offset")) {
                getPaintView().setGradientOffset(getFloat(key));
            } else if (key.equals("fx_gradient_offset_x")) {
                getPaintView().setGradientXCenter(getFloat(key));
            } else if (key.equals("fx_gradient_offset_y")) {
                getPaintView().setGradientYCenter(getFloat(key));
            } else if (key.equals("fx_gradient_bitmap")) {
                // The formula flags are read from this key, so a new path expression changes which
                // flags are used.
                markUsedFlagsAsDirty();
                invalidateContentRequest();
            } else if (key.equals("fx_gradient_bitmap_mode")) {
                getPaintView().setBitmapTileMode((BitmapTileMode) getEnum(BitmapTileMode.class, key));
            } else if (key.equals("fx_gradient_bitmap_width")) {
                // The width goes into the request size whenever the tile mode has a width, so the
                // request is rebuilt.
                getPaintView().setBitmapWidth(getSize(key));
                invalidateContentRequest();
            } else if (key.equals("fx_bitmap_filter")) {
                getPaintView().setBitmapFilter((BitmapColorFilter) getEnum(BitmapColorFilter.class, key));
            } else if (key.equals("fx_bitmap_filter_amount")) {
                getPaintView().setBitmapFilterAmount(getFloat(key));
            } else if (key.equals("fx_bitmap_filter_color")) {
                getPaintView().setBitmapFilterColor(getColor(getString(key), Color.WHITE));
            } else if (key.equals("fx_bitmap_dim")) {
                getPaintView().setBitmapDim(getFloat(key));
            } else if (key.equals("fx_bitmap_blur")) {
                // Blur is read as a scaling-sensitive value. It feeds both the request key and the
                // builder, so the request and any background mask are refreshed.
                getPaintView().setBitmapBlur(getScalingSensitiveFloat(key));
                invalidateContentRequest();
                refreshBgMask();
            } else if (key.equals("fx_mask")) {
                getPaintView().setMaskFilter((MaskFilter) getEnum(MaskFilter.class, key));
                refreshBgMask();
            } else if (key.equals("fx_glass_refraction")) {
                // The setting is a percentage, for example 50 is passed on as 0.5. The specular
                // value below is converted the same way.
                getPaintView().setGlassRefraction(getFloat(key) / 100);
            } else if (key.equals("fx_glass_specular")) {
                getPaintView().setGlassSpecular(getFloat(key) / 100);
            } else if (key.equals("fx_glass_tint")) {
                getPaintView().setGlassTint(getColor(getString(key), 0x40FFFFFF));
            } else if (key.equals("fx_shadow")) {
                getPaintView().setShadow((Shadow) getEnum(Shadow.class, key));
                return true;
            } else if (key.equals("fx_shadow_color")) {
                getPaintView().setShadowColor(getColor(getString(key), Color.BLACK));
            } else if (key.equals("fx_shadow_direction")) {
                float direction = getFloat(key);
                // When the direction is unchanged the method returns false, so an identical value
                // is not reported as a change. Distance and blur use the same check.
                if (getPaintView().getShadowDirection() == direction) {
                    return false;
                }
                getPaintView().setShadowDirection(direction);
                return true;
            } else if (key.equals("fx_shadow_distance")) {
                float distance = getSize(key);
                if (getPaintView().getShadowDistance() == distance) {
                    return false;
                }
                getPaintView().setShadowDistance(distance);
                return true;
            } else if (key.equals("fx_shadow_blur")) {
                float blur = getScalingSensitiveFloat(key);
                if (getPaintView().getShadowBlur() == blur) {
                    return false;
                }
                getPaintView().setShadowBlur(blur);
                return true;
            }
        }
        // Unhandled keys and value-only changes report false.
        return false;
    }

    /**
     * Used flags
     */
    @Override
    protected void onFillUsedFlags(ContentFlags flags, FeatureFlags features, Set<String> fontFiles, PresetRequirements presetRequirements) {
        ((RotatingView) getView()).getRotationHelper().applyFlags(flags, features);
        usedFlags.clearFlags();
        // Takes the flags that the bitmap path formula depends on.
        usedFlags.addAll(getFormulaFlags("fx_gradient_bitmap"));
        // FLAG_CONTENT_BITMAP is only requested for bitmap gradients, and onUpdate's refresh depends on it.
        if (getEnum(Gradient.class, "fx_gradient") == Gradient.BITMAP) {
            usedFlags.addFlags(ContentFlags.FLAG_CONTENT_BITMAP);
        }
        // Merged into the caller's flags after the refill.
        flags.addAll(usedFlags);

        // Set requirements
        if (getEnum(MaskFilter.class, "fx_mask").hasGlass()) {
            // Glass masks are drawn by a shader, so they need AGSL hardware.
            presetRequirements.addRequirements(ValidationRequirementSet.empty().withAgslHardware(Collections.emptySet()));
        }
    }

    /**
     * On the first render, the gradient request is built and any background mask is refreshed once
     * the base update has run.
     */
    @Override
    protected void onFirstUpdate() {
        super.onFirstUpdate();
        invalidateContentRequest();
        refreshBgMask();
    }

    /**
     * Inspect for resources, adding existing file names to the {@link List}
     *
     * @param output   The list where to add collected resources names
     */
    @Override
    protected void onGetResources(List<KFile> output, boolean preWrite) {
        super.onGetResources(output, preWrite);
        Gradient gradient = getEnum(Gradient.class, "fx_gradient");
        // A bitmap file counts as a resource only while the gradient is BITMAP, and only when
        // KFile recognises the URI as its own URL.
        if (gradient == Gradient.BITMAP) {
            String uri = getString("fx_gradient_bitmap");
            if (KFile.isKfileUrl(uri)) {
                output.add(new KFile.Builder(uri).build());
            }
        }
    }

    /**
     * Cycle update
     */
    @Override
    @CallSuper
    protected boolean onUpdate(ContentFlags flags) {
        // Hands a request that finished loading after invalidateContentRequest to the view. It
        // runs only on cycles carrying FLAG_CONTENT_BITMAP and only when the request has newer
        // data. Subclasses must call this method because it is marked CallSuper.
        if (flags.hasFlags(ContentFlags.FLAG_CONTENT_BITMAP)
                && contentRequest != null
                && contentRequest.hasNewerData(getContext())
                && contentRequest.isAvailable(getContext())) {
            getPaintView().setContentRequest(contentRequest);
            return true;
        }
        return false;
    }

    @Override
    protected void onScalingChanged() {
        // Sizes from getSize depend on scaling, so the stroke, the shadow distance and the bitmap
        // width are re-read before the request is rebuilt.
        getPaintView().setStrokeWidth(getSize("paint_stroke"));
        getPaintView().setShadowDistance(getSize("fx_shadow_distance"));
        getPaintView().setBitmapWidth(getSize("fx_gradient_bitmap_width"));
        invalidateContentRequest();
        refreshBgMask();
    }

    @Override
    public void upgrade(int previousVersionCode) {
        super.upgrade(previousVersionCode);
        // Presets saved before version 4 get their shadow distance rewritten as d times (d divided
        // by the scaled size). For example, d = 4 with a scaled size of 8 gives 4 * (4 / 8) = 2.
        // Zero or negative distances are left unchanged.
        if (previousVersionCode < 4) {
            float distance = getFloat("fx_shadow_distance");
            if (distance > 0) {
                float scale = getSize("fx_shadow_distance");
                setValue("fx_shadow_distance", distance * ((1f / scale) * distance));
            }
        }
    }


}
