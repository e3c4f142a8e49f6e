/*
 * A settings list for one entry in a module's animation list, chosen by the index in the fragment
 * arguments. createItems builds six rows: four enum choices and two numbers with fixed ranges.
 * Reads look each row's key up in that animation's JSON object and fall back to empty text,
 * AnimationModule's default, or zero. Writes go by index through the render module's
 * setAnimationValue. Global values are turned off.
 */
package org.lansaza.lib.editor.settings;

import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.ArrayList;
import java.util.List;

import org.lansaza.lib.R;
import org.lansaza.lib.editor.settings.items.EnumListItem;
import org.lansaza.lib.editor.settings.items.NumberItem;
import org.lansaza.lib.editor.settings.items.PrefItem;
import org.lansaza.lib.options.AnimationAction;
import org.lansaza.lib.options.AnimationEase;
import org.lansaza.lib.options.AnimationRule;
import org.lansaza.lib.options.AnimationType;
import org.lansaza.lib.render.AnimationModule;
import org.lansaza.lib.utils.JsonUtils;

/**
 * Settings of one animation of a module, the one at the ANIMATION_INDEX argument. Values are read
 * from and written into that animation's object in the module's animation list.
 */
public class AnimationPrefFragment extends StaticRListPrefFragment {

    public int getAnimationIndex() {
        // Missing arguments or a missing key both give -1.
        return getArguments() != null ? getArguments().getInt("org.lansaza.args.editor.ANIMATION_INDEX", -1) : -1;
    }

    @Nullable
    private JsonObject getAnimation() {
        // Null when no render module is attached; otherwise the module's lookup for the index,
        // which can itself be null.
        return getRenderModule() != null ? getRenderModule().getAnimationObject(getAnimationIndex()) : null;
    }

    @Override
    public @Nullable String getKeyFilter() {
        return null;
    }

    @Override
    protected boolean supportsGlobal() {
        return false;
    }

    @Override
    protected List<PrefItem> createItems() {
        List<PrefItem> items = new ArrayList<>();
        items.add(new EnumListItem(this, "type")
                .setTitle(R.string.editor_settings_anim_type)
                .setIcon(CommunityMaterial.Icon.cmd_animation)
                .setEnumClass(AnimationType.class));
        items.add(new EnumListItem(this, "action")
                .setTitle(R.string.editor_settings_anim_action)
                .setIcon(CommunityMaterial.Icon.cmd_gesture_tap)
                .setEnumClass(AnimationAction.class));
        items.add(new EnumListItem(this, "rule")
                .setTitle(R.string.editor_settings_anim_rule)
                .setIcon(CommunityMaterial.Icon.cmd_ray_start_arrow)
                .setEnumClass(AnimationRule.class));
        items.add(new EnumListItem(this, "ease")
                .setTitle(R.string.editor_settings_anim_ease)
                .setIcon(CommunityMaterial.Icon.cmd_vector_curve)
                .setEnumClass(AnimationEase.class));
        // Speed is limited to 1 through 1000 and moves in steps of 10.
        items.add(new NumberItem(this, "speed")
                .setTitle(R.string.editor_settings_anim_speed)
                .setIcon(CommunityMaterial.Icon.cmd_speedometer)
                .setMinValue(1)
                .setMaxValue(1000)
                .setStep(10));
        // Unlike speed, amount may be negative: it ranges from -1000 to 1000 in steps of 10.
        items.add(new NumberItem(this, "amount")
                .setTitle(R.string.editor_settings_anim_amount)
                .setIcon(CommunityMaterial.Icon.cmd_tune)
                .setMinValue(-1000)
                .setMaxValue(1000)
                .setStep(10));
        return items;
    }

    @Override
    public String getStringPref(String prefKey) {
        JsonObject animation = getAnimation();
        JsonElement value = animation != null ? animation.get(prefKey) : null;
        // Only primitives are read as text. A missing key, a JSON null, an object or an array all
        // give empty text.
        return value != null && value.isJsonPrimitive() ? value.getAsString() : "";
    }

    @Override
    public float getFloatPref(String prefKey) {
        JsonObject animation = getAnimation();
        // Passes AnimationModule's default for the key as the fallback. With no animation the
        // result is 0 rather than that default.
        return animation != null ? (float) JsonUtils.getDouble(animation, prefKey, AnimationModule.getDefaultValue(prefKey)) : 0f;
    }

    @Override
    public <T extends Enum<T>> T getEnumPref(Class<T> clazz, String key) {
        // The animation may be null here, and how a null object is handled is left to
        // JsonUtils.getEnum.
        return JsonUtils.getEnum(clazz, getAnimation(), key);
    }

    @Override
    public boolean setPrefValue(String prefKey, Object value) {
        // Returns false without writing anything when there is no module or the index finds no
        // animation.
        if (getRenderModule() == null || getAnimation() == null) {
            return false;
        }
        // Writes by index through the module, not into the JsonObject fetched for the check above.
        getRenderModule().setAnimationValue(getAnimationIndex(), prefKey, value);
        return true;
    }
}
