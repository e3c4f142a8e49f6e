/*
 * Adds the wallpaper-specific entries to the shared settings screen. A picker entry gets order -1,
 * and the switches for direct touch, hide5secs and no-parallel-render get one shared order value
 * taken from the debug dump entry. The last switch is added only on newer Android versions.
 */
package org.lansaza.lib.settings;

import android.os.Build;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import org.lansaza.lib.KEnv;
import org.lansaza.lib.settings.items.SwitchSettingItem;
import org.lansaza.lib.settings.items.WallpaperSettingItem;
import org.lansaza.lib.settings.items.SettingItem;
import org.lansaza.wallpaper.R;

public class WpSettingsActivity extends SettingsBaseActivity {

    @Override
    protected void addSettings() {
        // Runs the base class's registration before the wallpaper entries are added on top of it.
        super.addSettings();

        SettingItem wpIntent = new WallpaperSettingItem("setwp");
        wpIntent.setIcon(CommunityMaterial.Icon.cmd_panorama_wide_angle);
        wpIntent.setTitle(R.string.settings_wallpaper_picker);
        wpIntent.setDescription(R.string.settings_wallpaper_picker_desc);
        // -1 is lower than every other order value set in this method.
        wpIntent.setOrder(-1);
        addSetting(wpIntent);

        // Wallpaper options go right before the debug dump entry
        int order = getInt("settings_debug_dump") - 1;

        SettingItem directTouch = new SwitchSettingItem("settings_direct_touch");
        directTouch.setIcon(CommunityMaterial.Icon.cmd_mouse_variant_off);
        directTouch.setTitle(R.string.settings_wp_use_direct_touch);
        directTouch.setDescription(R.string.settings_wp_use_direct_touch_desc);
        // Each switch gets the same order: if getInt returns 10, all three use 9, so their
        // relative placement rests on how the base class handles equal orders.
        directTouch.setOrder(order);
        addSetting(directTouch);

        SettingItem hideAfter5Sec = new SwitchSettingItem("settings_hide5secs");
        hideAfter5Sec.setIcon(CommunityMaterial.Icon.cmd_comment_remove_outline);
        hideAfter5Sec.setTitle(R.string.settings_hide5secs);
        hideAfter5Sec.setDescription(R.string.settings_hide5secs_desc);
        hideAfter5Sec.setOrder(order);
        addSetting(hideAfter5Sec);

        // Android N is API level 24, so on older devices this switch is never added.
        if (KEnv.isApiAtLeast(Build.VERSION_CODES.N)) {
            SettingItem noParallelRender = new SwitchSettingItem("settings_no_parallel_render");
            noParallelRender.setIcon(CommunityMaterial.Icon.cmd_view_parallel);
            noParallelRender.setTitle(R.string.settings_noparallelrender);
            noParallelRender.setDescription(R.string.settings_noparallelrender_desc);
            noParallelRender.setOrder(order);
            addSetting(noParallelRender);
        }
    }
}
