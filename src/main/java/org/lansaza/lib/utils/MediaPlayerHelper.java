/*
 * Finds which broadcast receiver in an installed package handles ACTION_MEDIA_BUTTON and caches
 * the answer per package name. It also decides whether a package counts as the media-button
 * target. A player configured in KConfig decides alone, and the receiver lookup is used only when
 * none is configured.
 */
package org.lansaza.lib.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.lansaza.lib.KConfig;
import org.lansaza.lib.KLog;

public class MediaPlayerHelper {

    private final static String TAG = KLog.makeLogTag(MediaPlayerHelper.class);
    /**
     * Maps a package name to its receiver class name, or to an empty string when none was found;
     * access is synchronized on the map itself, and entries are never removed, so each answer
     * lasts for the life of the process.
     */
    private final static HashMap<String, String> receiverCache = new HashMap<>();

    private MediaPlayerHelper() {

    }

    public static String findMediaButtonReceiver(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName) || !PackageHelper.isPackageInstalled(context, packageName)) {
            return "";
        }
        synchronized (receiverCache) {
            if (receiverCache.containsKey(packageName)) {
                return receiverCache.get(packageName);
            }
            String buttonComp = "";
            Intent i = new Intent(Intent.ACTION_MEDIA_BUTTON);
            List<ResolveInfo> infos = new ArrayList<>();
            // The query is retried once after a RuntimeException; if the retry fails too, the
            // error is logged and reported, and the empty list produces an empty result that is
            // still cached.
            try {
                infos = context.getPackageManager().queryBroadcastReceivers(i, 0);
            } catch (RuntimeException ex) {
                try {
                    infos = context.getPackageManager().queryBroadcastReceivers(i, 0);
                } catch (RuntimeException ex1) {
                    KLog.e(TAG, "Unable to get broadcast receivers list", ex1);
                    CrashHelper.instance.reportException(context, ex1);
                }
            }
            // The first matching receiver declared by the package wins.
            for (ResolveInfo info : infos) {
                if (packageName.equals(info.activityInfo.packageName)) {
                    buttonComp = info.activityInfo.name;
                    break;
                }
            }
            receiverCache.put(packageName, buttonComp);
            return buttonComp;
        }
    }

    public static boolean isMediaButtonReceiverSet(Context context, String packageName) {
        final String playerPackage = KConfig.getInstance(context).getPlayer();
        // When a player is configured, only an exact package-name match counts; otherwise the
        // package must be non-null and declare a media button receiver.
        return (!TextUtils.isEmpty(playerPackage)) ? playerPackage.equals(packageName) : (packageName != null && !TextUtils.isEmpty(findMediaButtonReceiver(context, packageName)));
    }
}
