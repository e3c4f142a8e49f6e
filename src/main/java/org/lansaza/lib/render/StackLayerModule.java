package org.lansaza.lib.render;

import android.view.View;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.typeface.IIcon;

import org.lansaza.lib.ApiUtils;
import org.lansaza.lib.KContext;
import org.lansaza.lib.Logger;
import org.lansaza.lib.options.LayerStacking;
import org.lansaza.lib.render.view.StackLayout;
import resources.R;

/**
 * Module that stacks its child layers
 */
public class StackLayerModule extends LayerModule {
    private static final String TAG = Logger.makeLogTag(StackLayerModule.class);

    private StackLayout stackView;

    public StackLayerModule(KContext ctx, RenderModule parent, JsonObject templateModule) {
        super(ctx, parent, templateModule);
    }

    @Override
    public boolean isCacheable() {
        // Stack layers always report themselves as not cacheable, whatever their children are.
        return false;
    }

    @Override
    protected String getDefaultTitle() {
        return getStringResource(R.string.module_stack_layer_title);
    }

    @Override
    public String getDescription() {
        return getStringResource(R.string.module_stack_layer_description);
    }

    @Override
    public IIcon getIcon() {
        return CommunityMaterial.Icon.cmd_server;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_stack_folder;
    }

    @Override
    protected @NonNull String getShortTypeId() {
        return "SL";
    }

    @Override
    protected void onCreateView() {
        super.onCreateView();
        // onDataChanged and requestFeature use stackView without a null check, so this must run
        // before either of them.
        stackView = new StackLayout(this);
    }

    @Override
    protected boolean onDataChanged(String key) {
        if (key.equals("config_stacking")) {
            LayerStacking stacking = getEnum(LayerStacking.class, key);
            stackView.setStacking(stacking);
        } else if (key.equals("config_margin")) {
            // The size is truncated to whole pixels, so 12.7 becomes 12.
            int margin = (int) getSize(key);
            stackView.setMargin(margin);
        } else {
            return super.onDataChanged(key);
        }
        // Only the stacking and margin keys are handled here; every other key goes to the parent.
        return true;
    }

    @Override
    public boolean allowsChildOffset() {
        return false;
    }

    @Override
    protected View onGetView() {
        return stackView;
    }

    @Override
    public void requestFeature(int feature, boolean status) {
        super.requestFeature(feature, status);
        // The status argument is ignored, and this method only ever turns the own canvas on and
        // never back off.
        if (feature == 2) {
            // In previews without a unique bitmap the root stack draws its children on its own canvas
            if (!ApiUtils.getEnvType().hasUniqueBitmap() && getKContext().isPreview() && onRoot()) {
                stackView.setOwnDrawingCanvas(true);
            }
        }
    }

}
