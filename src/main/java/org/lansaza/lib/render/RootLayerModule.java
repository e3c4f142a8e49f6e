package org.lansaza.lib.render;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.typeface.IIcon;

import org.lansaza.api.preset.PresetInfo;
import org.lansaza.lib.ContentFlags;
import org.lansaza.lib.KContext;
import org.lansaza.lib.content.request.BitmapRequest;
import org.lansaza.lib.content.request.ContentRequestQueue;
import org.lansaza.lib.options.BackgroundType;
import org.lansaza.lib.render.view.RootLayout;

import render.RenderHelper;
import resources.R;

/**
 * The top layer of a preset: it holds the preset info, the preset style and the root view every
 * other module draws into.
 */
public class RootLayerModule extends FlowsLayerModule {

    public static final String PREF_STYLE = "internal_style";

    @Nullable
    private PresetInfo presetInfo;
    private RootLayout rootLayout;

    public RootLayerModule(KContext context, @Nullable RenderModule parent, JsonObject json, @Nullable PresetInfo info) {
        super(context, parent, json);
        this.presetInfo = info;
    }

    public RootLayerModule(KContext context, @Nullable RenderModule parent, JsonObject json) {
        this(context, parent, json, null);
    }

    /**
     * @return the info of the preset this root was loaded from, an empty one if none was given
     */
    @NonNull
    /**
     * A read only preset keeps its items compressed in "internal_readonly", as a Komponent does.
     */
    public boolean isReadOnly() {
        return !TextUtils.isEmpty(getString(KomponentModule.PREF_READONLY, true));
    }

    public PresetInfo getPresetInfo() {
        return presetInfo != null ? presetInfo : new PresetInfo();
    }

    public void setPresetInfo(@Nullable PresetInfo presetInfo) {
        this.presetInfo = presetInfo;
    }

    /**
     * The root answers for its own style, the modules below ask the root
     */
    @Override
    public PresetStyle getPresetStyle() {
        return getEnum(PresetStyle.class, PREF_STYLE);
    }

    public void setPresetStyle(PresetStyle style) {
        setValue(PREF_STYLE, style);
    }

    @NonNull
    public RootLayout getRootLayout() {
        return rootLayout;
    }

    @Override
    protected void onCreateView() {
        super.onCreateView();
        rootLayout = new RootLayout(this, getKContext().isPreview());
    }

    @Override
    protected View onGetView() {
        return rootLayout;
    }

    /**
     * The background colour and type go to the root view, which fills with the colour unless it
     * draws an image.
     */
    @Override
    protected boolean onDataChanged(String key) {
        if (key.equals("background_color")) {
            rootLayout.setMainColor(getColor(getString(key), Color.GRAY));
        } else if (key.equals("background_type")) {
            rootLayout.setBackgroundType(getEnum(BackgroundType.class, key));
        }
        return super.onDataChanged(key);
    }

    /**
     * A child's content changed: the root view is laid out again when the change asked for it
     * (the GL sprites read the views' bounds).
     */
    public void onChildUpdated() {
        RenderHelper.layoutRoot(this);
    }

    /**
     * Builds the background image request again, at the screen size, and hands it to the root
     * view; modules with a background mask draw from the same request.
     */
    public void invalidateContentRequest() {
        if (!isModuleCreated()) {
            return;
        }
        BitmapRequest request = null;
        String path = getString("background_bitmap");
        if (getEnum(BackgroundType.class, "background_type") == BackgroundType.IMAGE && !TextUtils.isEmpty(path)) {
            KContext.RenderState state = getKContext().getRenderState();
            float blur = getFloat("background_blur");
            request = ContentRequestQueue.bitmapBuilder(String.format("%s/%sx%s/%s", path, state.getWidth(), state.getHeight(), blur))
                    .setPrimaryUri(path)
                    .setFallbackUri(getString("background_bitmap", true))
                    .setContext(getKContext())
                    .setBlur(blur)
                    .setMaxWidth(state.getWidth())
                    .setMaxHeight(state.getHeight())
                    .addParams(ContentFlags.CONTENT_BITMAP)
                    .build(getContext());
        }
        rootLayout.setContentRequests(request, request);
    }

    /**
     * Called when the render size or options change (editor preview): the background request is
     * built again at the new size and the whole tree lays out and redraws.
     */
    public void refreshDisplay() {
        if (!isModuleCreated()) {
            return;
        }
        invalidateContentRequest();
        rootLayout.requestLayout();
        update(ContentFlags.ALL);
    }

    @Override
    protected String getDefaultTitle() {
        return getStringResource(R.string.module_root_title);
    }

    @Override
    public String getDescription() {
        return getStringResource(R.string.module_root_description);
    }

    @Override
    public IIcon getIcon() {
        return CommunityMaterial.Icon.cmd_home;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_folder;
    }

    @NonNull
    @Override
    protected String getShortTypeId() {
        return "RL";
    }
}
