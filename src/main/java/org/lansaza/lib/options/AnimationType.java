package org.lansaza.lib.options;

import android.content.Context;

import androidx.annotation.NonNull;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.typeface.IIcon;

import org.lansaza.lib.serialization.Labeled;
import org.lansaza.lib.utils.EnumOptions;

/**
 * What drives an animation: the screen scroll (horizontal or vertical), the gyroscope, the music
 * visualizer, or a timed run started by a loop, a switch global, visibility, unlock or a formula.
 * Stored by name in the animation's "type".
 */
public enum AnimationType implements Labeled {
    DISABLED, SCROLL, SCROLL_Y, LOOP_2W, LOOP_FW, SWITCH, VISIBILITY, UNLOCK, FORMULA, GYRO, VISUALIZER;

    /**
     * Scroll animations follow the screen position, so they go to the marquee list.
     */
    public boolean isScroll() {
        return this == SCROLL || this == SCROLL_Y;
    }

    /**
     * LOOP_2W runs forth and back, LOOP_FW restarts forward.
     */
    public boolean isLoop() {
        return this == LOOP_2W || this == LOOP_FW;
    }

    /**
     * The types that run on a clock (AnimationModule.applyTimed), which the editor can play.
     */
    public boolean isTimeBased() {
        return isLoop() || this == SWITCH || this == VISIBILITY || this == UNLOCK || this == FORMULA;
    }

    @NonNull
    public IIcon getIcon() {
        switch (this) {
            case SCROLL: return CommunityMaterial.Icon.cmd_swap_horizontal;
            case SCROLL_Y: return CommunityMaterial.Icon.cmd_swap_vertical;
            case LOOP_2W: return CommunityMaterial.Icon.cmd_repeat;
            case LOOP_FW: return CommunityMaterial.Icon.cmd_repeat_once;
            case SWITCH: return CommunityMaterial.Icon.cmd_toggle_switch;
            case VISIBILITY: return CommunityMaterial.Icon.cmd_eye;
            case UNLOCK: return CommunityMaterial.Icon.cmd_lock_open;
            case FORMULA: return CommunityMaterial.Icon.cmd_function;
            case GYRO: return CommunityMaterial.Icon.cmd_rotate_3d;
            case VISUALIZER: return CommunityMaterial.Icon.cmd_chart_bar;
            default: return CommunityMaterial.Icon.cmd_block_helper;
        }
    }

    @Override
    public String label(Context context) {
        return EnumOptions.getLocalizedLabel(context, this);
    }
}
