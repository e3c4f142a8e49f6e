/*
 * Renders an image module: preset property changes either rebuild a bitmap content request, keyed
 * on the image URI, width, blur and background-removal settings, or adjust the BitmapView
 * directly. onCreateView must run before anything touches the view, and invalidateContentRequest
 * does nothing until the module is created, so onFirstUpdate builds the first request. On later
 * updates the same request goes to the view again only when it needs a reload and reports newer
 * data. The flags from the active image formula are reported so that updates reach this module.
 */
package org.lansaza.lib.render;

import res.R;
import android.graphics.Color;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.typeface.IIcon;

import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.lansaza.lib.ContentFlags;
import org.lansaza.lib.FeatureFlags;
import org.lansaza.lib.KContext;
import org.lansaza.lib.KFile;
import org.lansaza.lib.content.request.BitmapRequest;
import org.lansaza.lib.content.request.ContentRequestQueue;
import org.lansaza.lib.options.BitmapColorFilter;
import org.lansaza.lib.options.BitmapMode;
import org.lansaza.lib.options.BitmapScaleMode;
import org.lansaza.lib.options.Rotate;
import org.lansaza.lib.preset.validation.PresetRequirements;
import org.lansaza.lib.render.view.BitmapView;
import org.lansaza.lib.render.view.FxTarget;

/**
 * Bitmap image rendering class
 */
@Keep
public class BitmapModule extends RenderModule {

    private final ContentFlags mImageFlags;
    /**
     * Created in onCreateView; every method that reads it assumes that has already run.
     */
    private BitmapView mBitmapView;
    /**
     * Stays null until the first invalidateContentRequest after creation; getSummary and onUpdate
     * check for that.
     */
    private BitmapRequest mContentRequest;

    /**
     * @param ctx    the context
     * @param parent the parent module
     * @param obj    the preferences
     */
    public BitmapModule(@NonNull KContext ctx, RenderModule parent, JsonObject obj) {
        super(ctx, parent, obj);
        // One flag set, reused and refilled on each onFillUsedFlags call.
        mImageFlags = new ContentFlags();
    }

    /**
     * Get URI to image
     *
     * @param mode  current mode
     * @return image uri
     */
    private String getImageUri(@NonNull BitmapMode mode, boolean commitCommands) {
        // In bitmap mode only bitmap_bitmap is read; in vector mode an empty bitmap_svg falls back
        // to bitmap_bitmap, so a vector module that has only a bitmap still shows an image.
        String uri;
        if (mode == BitmapMode.BITMAP) {
            uri = getString("bitmap_bitmap", commitCommands);
        } else {
            uri = getString("bitmap_svg", commitCommands);
        }
        // Fall back to the bitmap property when the vector one is empty
        if (StringUtils.isEmpty(uri) && mode == BitmapMode.VECTOR)  {
            uri = getString("bitmap_bitmap", commitCommands);
        }
        return uri;
    }

    private void invalidateContentRequest() {
        // Does nothing before the module is created; onFirstUpdate calls this again afterwards, so
        // the first request is built then.
        if (!isModuleCreated()) {
            return;
        }
        BitmapMode mode = getEnum(BitmapMode.class, "bitmap_mode");
        String uri = getImageUri(mode, false);
        // The size is truncated to an int, so 200.7 becomes 200, and that whole number also goes
        // into the request key.
        int width = (int) getSize("bitmap_width");
        float blur = getScalingSensitiveFloat("bitmap_blur");
        float param = getFloat("bitmap_rmbg");

        // The key joins uri, width, blur and background removal, e.g. "a.png/200/2.5/0.0".
        mContentRequest = ContentRequestQueue.bitmapBuilder(
                String.format("%s/%s/%s/%s", uri, width, blur, param))
                .setVector(mode == BitmapMode.VECTOR)
                .setPrimaryUri(uri)
                .setFallbackUri(getImageUri(mode, true))
                .setContext(getKContext())
                .setBlur(blur)
                .setRemoveBackground(param)
                .setMaxWidth(width)
                .addParams(ContentFlags.CONTENT_BITMAP)
                .build(getContext());
        // The view only gets the request when it has newer data.
        if (mContentRequest.hasNewerData(getContext())) {
            mBitmapView.setContentRequest(mContentRequest);
        }
    }

    @Override
    protected String getDefaultTitle() {
        return getStringResource(R.string.module_bitmap_title);
    }

    @Override
    public String getDescription() {
        return getStringResource(R.string.module_bitmap_description);
    }

    @Override
    public IIcon getIcon() {
        return CommunityMaterial.Icon.cmd_image;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_image;
    }

    @NonNull
    @Override
    protected String getShortTypeId() {
        return "BM";
    }

    @Override
    public String getSummary() {
        // Once a request exists, reports the view's current size, for example "Image 200x150";
        // before that it reports "Not Set".
        if (mContentRequest != null) {
            return String.format(Locale.getDefault(), "Image %dx%d",
                    mBitmapView.getWidth(),
                    mBitmapView.getHeight()
            );
        } else {
            return "Not Set";
        }
    }

    @Override
    protected void onCreateView() {
        mBitmapView = new BitmapView(getKContext(), this.onRoot());
    }

    @Override
    protected boolean onDataChanged(@NonNull String id) {
        // Only bitmap_ properties are handled. True is returned for the source, scale, size and
        // rotation properties; alpha, filter, blur, background removal and dim are applied but
        // return false, as does any other id.
        if (id.startsWith("bitmap_")) {
            if (id.equals("bitmap_mode")
                || id.equals("bitmap_svg")
                || id.equals("bitmap_bitmap")) {
                invalidateContentRequest();
                return true;
            }
            if (id.equals("bitmap_scale_mode")) {
                mBitmapView.setBitmapScaleMode(getEnum(BitmapScaleMode.class, "bitmap_scale_mode"));
                invalidateContentRequest();
                return true;
            }
            if (id.equals("bitmap_width")) {
                // Width feeds the request's key and max width, so the request is rebuilt along
                // with the view size.
                mBitmapView.setWidth(getSize(id));
                invalidateContentRequest();
                return true;
            }
            if (id.equals("bitmap_height")) {
                mBitmapView.setHeight(getSize(id));
                invalidateContentRequest();
                return true;
            }

            if (id.equals("bitmap_rmode")) {
                mBitmapView.setRotateMode(getEnum(Rotate.class, id));
                return true;
            }
            if (id.equals("bitmap_rotate")) {
                mBitmapView.setRotateOffset(getFloat(id));
                return true;
            }
            if (id.equals("bitmap_rradius")) {
                mBitmapView.setRotateRadius(getFloat(id));
                return true;
            }

            // These properties fall through to the final false; blur and bitmap_rmbg rebuild the
            // request because both are part of its key.
            if (id.equals("bitmap_alpha")) {
                mBitmapView.setBitmapAlpha(getFloat(id));
            } else if (id.equals("bitmap_filter")) {
                mBitmapView.setColorFilter(getEnum(BitmapColorFilter.class, id));
            } else if (id.equals("bitmap_filter_amount")) {
                mBitmapView.setColorFilterAmount(getFloat(id));
            } else if (id.equals("bitmap_filter_color")) {
                mBitmapView.setColorFilterColor(getColor(getString(id), Color.WHITE));
            } else if (id.equals("bitmap_blur")) {
                invalidateContentRequest();
            } else if (id.equals("bitmap_rmbg")) {
                invalidateContentRequest();
            } else if (id.equals("bitmap_dim")) {
                mBitmapView.setDim(getFloat(id));
            }
        }
        return false;
    }

    @Override
    protected void onFillUsedFlags(@NonNull ContentFlags flags, @NonNull FeatureFlags features, @NonNull Set<String> variables,
                                   @NonNull PresetRequirements requirements) {
        ((FxTarget) getView()).getRotationHelper().applyFlags(flags, features);
        // Clearing first drops the flags of a formula used before a mode change; only the active
        // mode's formula, plus the bitmap content flag, is merged into the caller's set.
        mImageFlags.clearFlags();
        if (getEnum(BitmapMode.class, "bitmap_mode") == BitmapMode.BITMAP) {
            mImageFlags.addAll(getFormulaFlags("bitmap_bitmap"));
        } else {
            mImageFlags.addAll(getFormulaFlags("bitmap_svg"));
        }
        mImageFlags.addFlags(ContentFlags.FLAG_CONTENT_BITMAP);
        flags.addAll(mImageFlags);
    }

    @Override
    protected void onFirstUpdate() {
        super.onFirstUpdate();
        invalidateContentRequest();
    }

    @Override
    protected void onGetResources(@NonNull List<KFile> data, boolean update) {
        super.onGetResources(data, update);
        BitmapMode mode = getEnum(BitmapMode.class, "bitmap_mode");
        String uri = getString(mode == BitmapMode.VECTOR
                ? "bitmap_svg" : "bitmap_bitmap");

        // Only the property for the current mode is read here, with no vector-to-bitmap fallback,
        // and a value is added only when KFile recognises it as one of its URLs.
        if (KFile.isKfileUrl(uri)) {
            data.add(new KFile.Builder(uri).build());
        }
    }

    @NonNull
    @Override
    protected View onGetView() {
        return mBitmapView;
    }

    @Override
    protected void onScalingChanged() {
        // The single | evaluates both setters even when the width one already reports a change, so
        // the height is always applied; the request is rebuilt if either setter reported a change.
        if (mBitmapView.setWidth(getSize("bitmap_width"))
            | mBitmapView.setHeight(getSize("bitmap_height"))) {
            invalidateContentRequest();
        }
        mBitmapView.setRotateRadius(getSize("bitmap_rradius"));
    }

    @Override
    protected boolean onUpdate(@NonNull ContentFlags flags) {
        // A rotation change is handled first: it invalidates bitmap_rmode and returns true, which
        // skips the bitmap reload check for this update.
        if (((FxTarget) getView()).getRotationHelper().checkNeedsUpdate(flags)) {
            invalidate("bitmap_rmode");
            return true;
        }
        // The existing request is reused rather than rebuilt, so a reload keeps the URI and sizes
        // chosen at the last invalidation.
        if (flags.hasFlags(ContentFlags.FLAG_CONTENT_BITMAP)) {
            // needsReload filters first; hasNewerData must still report a change before the view is
            // handed the request.
            if (mContentRequest != null && mContentRequest.needsReload(getContext())) {
                if (mContentRequest.hasNewerData(getContext())) {
                    mBitmapView.setContentRequest(mContentRequest);
                    return true;
                }
            }
        }
        return false;
    }
}
