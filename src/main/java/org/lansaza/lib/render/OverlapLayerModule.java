/*
 * Extends LayerModule with a TileLayerView, which adds tiling, opacity and colour-filter settings
 * for the layer. Keys that set only filter values update the view and then go on to LayerModule's
 * own handling. A request for feature 2 can switch the view to drawing on its own canvas while
 * previewing at the root.
 */
package org.lansaza.lib.render;

import android.graphics.Color;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.typeface.IIcon;

import org.lansaza.lib.ApiUtils;
import org.lansaza.lib.KContext;
import org.lansaza.lib.options.BitmapColorFilter;
import org.lansaza.lib.options.LayerTileMode;
import org.lansaza.lib.render.view.TileLayerView;

import resources.R;

public class OverlapLayerModule extends LayerModule {

    /**
     * Created in onCreateView after the base view. Every setter call below depends on it.
     */
    private TileLayerView overlapView;

    public OverlapLayerModule(KContext ctx, RenderModule parent, JsonObject moduleObject) {
        super(ctx, parent, moduleObject);
    }

    @Override
    protected String getDefaultTitle() {
        return getStringResource(R.string.module_overlap_layer_title);
    }

    @Override
    public String getDescription() {
        return getStringResource(R.string.module_overlap_layer_description);
    }

    @Override
    public IIcon getIcon() {
        return CommunityMaterial.Icon.cmd_inbox;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_folder;
    }

    @Override
    protected void onCreateView() {
        super.onCreateView();
        overlapView = new TileLayerView(this, onRoot());
    }

    /**
     * Called when the module gets data changed
     */
    @Override
    protected boolean onDataChanged(String key) {
        // A tiling change returns true straight away, so LayerModule never sees this key. The
        // other config keys update the view and then also pass to super.
        if (key.equals("config_tiling")) {
            overlapView.setTileMode((LayerTileMode) getEnum(LayerTileMode.class, key));
            return true;
        } else if (key.equals("config_alpha")) {
            overlapView.setFilterOpacity(getFloat("config_alpha"));
        } else if (key.equals("config_filter")) {
            overlapView.setColorFilter((BitmapColorFilter) getEnum(BitmapColorFilter.class, key));
        } else if (key.equals("config_filter_amount")) {
            overlapView.setColorFilterAmount(getFloat(key));
        } else if (key.equals("config_filter_color")) {
            // An unparsable colour string falls back to white.
            overlapView.setColorFilterColor(getColor(getString(key), Color.WHITE));
        }

        return super.onDataChanged(key);
    }

    /**
     * Return the module view
     *
     * @return RenderModule View
     */
    @Override
    protected View onGetView() {
        return overlapView;
    }

    @Override
    public boolean isPlainLayer() {
        // Reports that this layer is not a plain layer.
        return false;
    }

    @Override
    public void requestFeature(int featureFlag, boolean state) {
        super.requestFeature(featureFlag, state);
        // All three conditions must hold for the own-canvas mode: ApiUtils reports no unique
        // bitmap, the context is a preview, and the module is at the root. The state argument is
        // not read here.
        if (featureFlag == 2) {
            if (!ApiUtils.get().hasUniqueBitmap() && getKContext().isPreview() && onRoot()) {
                overlapView.setOwnDrawingCanvas(true);
            }
        }
    }

    /**
     * Gets the short type ID of the module
     *
     * @return String
     */
    @NonNull
    @Override
    protected String getShortTypeId() {
        return "OL";
    }
}
