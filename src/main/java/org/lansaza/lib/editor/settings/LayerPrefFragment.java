/*
 * Builds the settings list for one layer. Every preference key starts with "config_", and which
 * items appear depends on the render module's type, on whether the layer is the root, and on what
 * the environment supports. The visibility predicates read the current effect and filter values,
 * so dependent items show only when the chosen LayerFx or BitmapColorFilter uses them. Changing
 * the time zone or the location posts a content-flags event and forces a network update.
 */
package org.lansaza.lib.editor.settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.ArrayList;
import java.util.List;

import org.lansaza.lib.AppEnvironment;
import org.lansaza.lib.ContentFlags;
import org.lansaza.lib.EventBus;
import org.lansaza.lib.R;
import org.lansaza.lib.editor.settings.items.AnglePrefItem;
import org.lansaza.lib.editor.settings.items.EnumListItem;
import org.lansaza.lib.editor.settings.items.NumberItem;
import org.lansaza.lib.editor.settings.items.PrefItem;
import org.lansaza.lib.editor.settings.items.SimpleSettingItem;
import org.lansaza.lib.editor.settings.items.TimeZonePreferenceItem;
import org.lansaza.lib.options.BitmapColorFilter;
import org.lansaza.lib.options.LayerFx;
import org.lansaza.lib.options.LayerStacking;
import org.lansaza.lib.options.LayerTileMode;
import org.lansaza.lib.options.Location;
import org.lansaza.lib.options.VisibleMode;
import org.lansaza.lib.render.LayerModule;
import org.lansaza.lib.render.OverlapLayerModule;
import org.lansaza.lib.render.StackLayerModule;
import org.lansaza.lib.scheduler.NetworkUpdateJob;

public class LayerPrefFragment extends StaticRListPrefFragment {

    @Override
    @Nullable
    public String getKeyFilter() {
        // Prefix shared by every key this fragment creates.
        return "config_";
    }

    @Override
    protected List<PrefItem> createItems() {
        List<PrefItem> prefs = new ArrayList<>();

        // Shown only when canToggleVisible allows it, meaning a non-root layer or a root whose
        // preset style has root visibility.
        prefs.add(new EnumListItem(this, "config_visible")
                .setTitle(R.string.editor_settings_layer_visible)
                .setIcon(CommunityMaterial.Icon.cmd_eye)
                .setEnumClass(VisibleMode.class)
                .setVisibleIf(this::canToggleVisible)
        );

        // Stacking and margin apply only to stack layers.
        if (getRenderModule() instanceof StackLayerModule) {
            prefs.add(new EnumListItem(this, "config_stacking")
                    .setTitle(R.string.editor_settings_layer_stacking)
                    .setIcon(CommunityMaterial.Icon.cmd_sort_variant)
                    .setEnumClass(LayerStacking.class)
            );

            prefs.add(new NumberItem(this, "config_margin")
                    .setTitle(R.string.editor_settings_layer_margin)
                    .setIcon(CommunityMaterial.Icon.cmd_format_line_spacing)
            );
        }

        // Rotation settings are added only for layer modules that report a rotation view.
        if (getRenderModule() instanceof LayerModule && ((LayerModule)getRenderModule()).hasRotationView()) {
            addRotateItems(prefs, "config_rotate_mode", "config_rotate_offset", "config_rotate_radius");
        }

        // Scale ranges from 5 to 10000 in steps of 25.
        prefs.add(new NumberItem(this, "config_scale_value")
                .setTitle(R.string.editor_settings_scale_value)
                .setIcon(CommunityMaterial.Icon.cmd_relative_scale)
                .setMinValue(5)
                .setMaxValue(10000)
                .setStep(25)
        );

        // Location cannot be bound to a global.
        prefs.add(new EnumListItem(this, "config_location")
                .setTitle(R.string.editor_settings_layer_location)
                .setIcon(CommunityMaterial.Icon.cmd_map_marker)
                .setEnumClass(Location.class)
                .setGlobalEnabled(false)
        );

        prefs.add(new TimeZonePreferenceItem(this, "config_tz")
                .setTitle(R.string.editor_settings_layer_timezone)
                .setIcon(CommunityMaterial.Icon.cmd_calendar_clock)
        );

        if (getRenderModule() instanceof OverlapLayerModule) {
            // Effect, shadow, alpha and filter settings exist only for overlap layers. On the root
            // layer, the drop-shadow entry is enabled only when the environment has a unique
            // bitmap.
            prefs.add(new EnumListItem(this, "config_fx")
                    .setTitle(R.string.editor_settings_layer_fx)
                    .setIcon(CommunityMaterial.Icon.cmd_blur_linear)
                    .setEnumClass(LayerFx.class)
                    .setEntryEnabled(LayerFx.DROP_SHADOW, !isOnRoot() || AppEnvironment.getEnvType().hasUniqueBitmap())
            );

            prefs.add(new SimpleSettingItem(this, "config_fx_fcolor")
                    .setTitle(R.string.editor_settings_layer_fx_fcolor)
                    .setIcon(CommunityMaterial.Icon.cmd_hololens)
                    .setVisibleIf(this::isFxFgColorEnabled)
            );

            prefs.add(new SimpleSettingItem(this, "config_fx_bcolor")
                    .setTitle(R.string.editor_settings_layer_fx_bcolor)
                    .setIcon(CommunityMaterial.Icon.cmd_format_color_fill)
                    .setVisibleIf(this::isFxBgColorEnabled)
            );

            prefs.add(new NumberItem(this, "config_fx_radius")
                    .setTitle(R.string.editor_settings_fx_shadow_blur)
                    .setIcon(CommunityMaterial.Icon.cmd_blur)
                    .setMinValue(0)
                    .setMaxValue(100)
                    .setStep(10)
                    .setVisibleIf(this::isFxRadiusEnabled)
            );

            // Direction is shown under the same condition as distance, since both predicates check
            // hasDistance.
            prefs.add(new AnglePrefItem(this, "config_fx_angle")
                    .setTitle(R.string.editor_settings_fx_shadow_direction)
                    .setIcon(CommunityMaterial.Icon.cmd_navigation)
                    .setMinValue(0)
                    .setMaxValue(360)
                    .setVisibleIf(this::isFxAngleEnabled)
            );

            prefs.add(new NumberItem(this, "config_fx_dist")
                    .setTitle(R.string.editor_settings_fx_shadow_distance)
                    .setIcon(CommunityMaterial.Icon.cmd_arrow_expand)
                    .setMinValue(0)
                    .setMaxValue(100)
                    .setStep(10)
                    .setVisibleIf(this::isFxDistanceEnabled)
            );

            prefs.add(new AnglePrefItem(this, "config_alpha")
                    .setTitle(R.string.editor_settings_bmp_alpha)
                    .setIcon(CommunityMaterial.Icon.cmd_contrast_box)
                    .setMinValue(0)
                    .setMaxValue(100)

            );

            // The filter choice cannot take a formula.
            prefs.add((new EnumListItem(this, "config_filter")
                    .setEnumClass(BitmapColorFilter.class)
                    .setTitle(R.string.editor_settings_bmp_filter))
                    .setIcon(CommunityMaterial.Icon.cmd_image_filter_black_white)
                    .setEnumClass(BitmapColorFilter.class)
                    .setFormulaEnabled(false)
            );

            prefs.add(new AnglePrefItem(this, "config_filter_amount")
                    .setTitle(R.string.editor_settings_bmp_filter_amount)
                    .setIcon(CommunityMaterial.Icon.cmd_tune)
                    .setMinValue(0)
                    .setMaxValue(100)
                    .setVisibleIf(this::isFilterAmountEnabled)
            );

            prefs.add(new SimpleSettingItem(this, "config_filter_color")
                    .setTitle(R.string.editor_settings_bmp_filter_color)
                    .setIcon(CommunityMaterial.Icon.cmd_image_filter_black_white)
                    .setVisibleIf(this::isFilterColorEnabled)
            );

        }

        // Tiling is offered only on the root overlap layer, and only when the environment supports
        // tiling.
        if (isOnRoot() && AppEnvironment.getEnvType().hasTiling() && getRenderModule() instanceof OverlapLayerModule) {
            prefs.add(new EnumListItem(this, "config_tiling")
                    .setTitle(R.string.editor_settings_layer_tiling)
                    .setIcon(CommunityMaterial.Icon.cmd_view_grid)
                    .setEnumClass(LayerTileMode.class)
            );
        }

        return prefs;
    }

    @Override
    protected void onRenderValueChanged(@NonNull String key) {
        // Only time zone and location changes trigger the event and the network update; other keys
        // do nothing here.
        if ("config_tz".equals(key) || "config_location".equals(key)) {
            EventBus.getInstance().post(new ContentFlags(268435536L));
            NetworkUpdateJob.Companion.forceUpdate(getEditorActivity(), true, false, false, false);
        }
    }

    private boolean canToggleVisible(PrefItem pref) {
        // Non-root layers can always toggle visibility; the root can only when its preset style
        // allows it.
        return getRenderModule().getParent() !=null || getRenderModule().getPresetStyle().hasRootVisibility();
    }

    private boolean isFxFgColorEnabled(PrefItem pref) {
        // Each predicate below rereads the current enum through getEnumPref, so visibility follows
        // the latest selection.
        return getEnumPref(LayerFx.class, "config_fx").hasFgColor();
    }

    private boolean isFxBgColorEnabled(PrefItem pref) {
        return getEnumPref(LayerFx.class, "config_fx").hasBgColor();
    }

    private boolean isFxRadiusEnabled(PrefItem pref) {
        return getEnumPref(LayerFx.class, "config_fx").hasRadius();
    }

    private boolean isFxAngleEnabled(PrefItem pref) {
        return getEnumPref(LayerFx.class, "config_fx").hasDistance();
    }

    private boolean isFxDistanceEnabled(PrefItem pref) {
        return getEnumPref(LayerFx.class, "config_fx").hasDistance();
    }

    private boolean isFilterAmountEnabled(PrefItem pref) {
        return getEnumPref(BitmapColorFilter.class, "config_filter").hasAmount();
    }

    private boolean isFilterColorEnabled(PrefItem pref) {
        return getEnumPref(BitmapColorFilter.class, "config_filter").hasColor();
    }

}
