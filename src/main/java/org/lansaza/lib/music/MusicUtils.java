package org.lansaza.lib.music;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import java.util.List;

import org.lansaza.config.AppSettings;

public class MusicUtils {

    /**
     * Returns true if the given package is the configured music player or, when none is
     * configured, if it has a media button receiver.
     */
    public static boolean isMusicPlayer(Context context, String musicPlayer) {
        String current = AppSettings.DEFAULT.get(context).getString(AppSettings.PLAYER_KEY, "");
        if (!TextUtils.isEmpty(current)) {
            // A configured player excludes every other package, even ones that have their own
            // media button receiver.
            return current.equals(musicPlayer);
        }
        return !TextUtils.isEmpty(getMediaButtonReceiver(context, musicPlayer));
    }

    /**
     * Returns the class name of the media button receiver of the given package, or an empty
     * string if there is none.
     */
    public static String getMediaButtonReceiver(Context context, String musicPlayer) {
        if (!TextUtils.isEmpty(musicPlayer)) {
            PackageManager pm = context.getPackageManager();
            Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            // This lists all media button receivers on the device, and the first one whose package
            // matches wins.
            List<ResolveInfo> infos = pm.queryBroadcastReceivers(intent, 0);

            for (ResolveInfo resolveInfo : infos) {
                if (musicPlayer.equals(resolveInfo.activityInfo.packageName)) {
                    return resolveInfo.activityInfo.name;
                }
            }
        }
        // A null or empty package name also ends up here.
        return "";
    }
}
