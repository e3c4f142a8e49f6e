/*
 * Builds the settings list for a drawn shape: type, width, height, corners, angle, a path text
 * with its scale mode, and the shared rotation entries. Every predicate reads only the stored
 * shape_type. Changing the type therefore decides which of height, corners, angle and the two path
 * entries appear. Width and the rotation entries stay visible for any type.
 */
package org.lansaza.lib.editor.settings;

import androidx.annotation.Nullable;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.ArrayList;
import java.util.List;

import org.lansaza.lib.R;
import org.lansaza.lib.editor.settings.items.AnglePrefItem;
import org.lansaza.lib.editor.settings.items.EnumListItem;
import org.lansaza.lib.editor.settings.items.NumberItem;
import org.lansaza.lib.editor.settings.items.PrefItem;
import org.lansaza.lib.editor.settings.items.TextPrefItem;
import org.lansaza.lib.options.PathScaleMode;
import org.lansaza.lib.options.Shape;

public class ShapePrefFragment extends StaticRListPrefFragment {

    /**
     * Height is shown only for non-symmetric types; for a symmetric type, width is the only size
     * entry left visible.
     */
    private boolean isAsymmetricEnabled(PrefItem item) {
        return !this.getEnumPref(Shape.class, "shape_type").isSymmetric();
    }

    private boolean isCornersEnabled(PrefItem item) {
        return this.getEnumPref(Shape.class, "shape_type").hasRoundedCorners();
    }

    private boolean isAngleEnabled(PrefItem item) {
        return this.getEnumPref(Shape.class, "shape_type").hasAngle();
    }

    /**
     * isPathShape and isPathScaleEnabled test the same condition, so the path text and its scale
     * mode appear and disappear together.
     */
    private boolean isPathShape(PrefItem item) {
        return this.getEnumPref(Shape.class, "shape_type") == Shape.PATH;
    }

    private boolean isPathScaleEnabled(PrefItem item) {
        return this.getEnumPref(Shape.class, "shape_type") == Shape.PATH;
    }

    @Override
    protected @Nullable
    String getKeyFilter() {
        return "shape_";
    }

    @Override
    protected List<PrefItem> createItems() {
        List<PrefItem> items = new ArrayList<>();

        items.add(new EnumListItem(this, "shape_type")
                .setTitle(R.string.editor_settings_shape_type)
                .setIcon(CommunityMaterial.Icon.cmd_shape_plus)
                .setEnumClass(Shape.class));

        // Width and height share the range 1–10000 with a step of 20.
        items.add(new NumberItem(this, "shape_width")
                .setTitle(R.string.editor_settings_shape_width)
                .setIcon(CommunityMaterial.Icon.cmd_ruler)
                .setMinValue(1)
                .setMaxValue(10000)
                .setStep(20));

        items.add(new NumberItem(this, "shape_height")
                .setTitle(R.string.editor_settings_shape_height)
                .setIcon(CommunityMaterial.Icon.cmd_ruler)
                .setMinValue(1)
                .setMaxValue(10000)
                .setStep(20)
                .setVisibleIf(this::isAsymmetricEnabled));

        // Corners use an angle item with a 0–360 range, the same as the angle entry below.
        items.add(new AnglePrefItem(this, "shape_corners")
                .setTitle(R.string.editor_settings_shape_corners)
                .setIcon(CommunityMaterial.Icon.cmd_rounded_corner)
                .setMinValue(0)
                .setMaxValue(360)
                .setVisibleIf(this::isCornersEnabled));

        items.add(new AnglePrefItem(this, "shape_angle")
                .setTitle(R.string.editor_settings_shape_angle)
                .setIcon(CommunityMaterial.Icon.cmd_vector_triangle)
                .setMinValue(0)
                .setMaxValue(360)
                .setVisibleIf(this::isAngleEnabled));

        // The path text carries a hint resource for the path formula and, unlike the series
        // formula, is not set to multiline.
        items.add(new TextPrefItem(this, "shape_path")
                .setTitle(R.string.option_shape_path)
                .setHintRes(R.string.editor_settings_shape_path_formula_tip)
                .setIcon(CommunityMaterial.Icon.cmd_vector_curve)
                .setVisibleIf(this::isPathShape));

        items.add(new EnumListItem(this, "shape_path_scale")
                .setTitle(R.string.editor_settings_scale_mode)
                .setIcon(CommunityMaterial.Icon.cmd_relative_scale)
                .setEnumClass(PathScaleMode.class)
                .setVisibleIf(this::isPathScaleEnabled));

        // Rotation entries follow the path scale entry and use shape_ keys, within the prefix from
        // getKeyFilter.
        addRotateItems(items, "shape_rotate_mode", "shape_rotate_offset", "shape_rotate_radius");

        return items;
    }


}
