/*
 * Settings entry that logs the wallpaper manager's desired minimum width and height, then passes
 * the Activity to WpEnv.setWallpaper with 0. It stores no value and shows no summary.
 */
package org.lansaza.lib.settings.preference;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;

import org.lansaza.lib.KLog;
import org.lansaza.wallpaper.WpEnv;

public class SetWPSettingItem extends SettingItem {
    private static final String tag = KLog.getTag(SetWPSettingItem.class);

    public SetWPSettingItem(String key) {
        super(key);
    }

    @Override
    public boolean performAction(Context context) {
        WallpaperManager wpm = WallpaperManager.getInstance(context);
        KLog.logDebug(tag, "W:%d H:%d", wpm.getDesiredMinimumWidth(), wpm.getDesiredMinimumHeight());
        // The context must be an Activity, since it is cast directly.
        WpEnv.setWallpaper((Activity) context, 0);
        return true;
    }

    @Override
    protected String formatValue(Context ctx, String value) {
        return "";
    }

}
