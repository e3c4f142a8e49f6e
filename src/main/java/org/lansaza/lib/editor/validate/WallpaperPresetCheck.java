/*
 * Requires a wallpaper to be set, checked through WpEnv.isWallpaperSet, and resolved by opening
 * the wallpaper picker with getId as the request code. It applies only when fullCheck is true, so
 * the snackbar path, which passes false, never lists it.
 */
package org.lansaza.lib.editor.validate;

import android.app.Activity;
import android.content.Context;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import org.lansaza.lib.KLog;
import org.lansaza.lib.KUpdateFlags;
import org.lansaza.lib.R;
import org.lansaza.lib.render.Preset;
import org.lansaza.lib.utils.UniqueStaticID;
import org.lansaza.wallpaper.WpEnv;

public class WallpaperPresetCheck extends PresetCheck {

    private static final String TAG = KLog.makeLogTag(WallpaperPresetCheck.class);
    /**
     * Set once at class initialization and used as the picker's request code.
     */
    private static final int typeId = UniqueStaticID.nextId();

    public WallpaperPresetCheck(Context context) {
        super(context,
                R.string.settings_wallpaper_picker,
                R.string.dialog_wallpaper_not_set,
                CommunityMaterial.a_2.cmd_panorama);
    }

    @Override
    public KUpdateFlags onResult(Context context, int resultCode, Object result) {
        // No follow-up work happens on return: every result code yields NONE.
        return KUpdateFlags.NONE;
    }

    @Override
    public int getId() {
        return typeId;
    }

    @Override
    public boolean isSatisfied(Context context) {
        return WpEnv.isWallpaperSet(context);
    }

    @Override
    public void resolve(Activity activity) {
        WpEnv.showWallpaperPicker(activity, getId());
    }

    @Override
    public boolean appliesTo(Context context, Preset preset, boolean fullCheck) {
        return fullCheck;
    }
}
