/*
 * Helpers for the live wallpaper: a fixed thumbnail location, a check that this package's
 * wallpaper is active, and a launch of the system picker with the service preselected.
 */
package org.lansaza.wallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import java.io.File;

import org.lansaza.lib.extensions.DialogExtensionsKtKt;

public class WallpaperHelper {

    public static File getThumbnailFile(@NonNull Context context) {
        // Same path on every call, in app-private storage; creating the File object does not
        // create the file.
        return new File(context.getFilesDir(), "wpthumb.jpg");
    }

    public static boolean isActiveWallpaper(Context context) {
        WallpaperManager manager = WallpaperManager.getInstance(context);
        // getWallpaperInfo returns null for a static image, so the null check must precede the
        // package comparison.
        return manager.getWallpaperInfo() != null && context.getPackageName().equals(manager.getWallpaperInfo().getPackageName());
    }

    public static void openLiveWallpaperPicker(Activity activity, int requestCode) {
        try {
            Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            // The service class is loaded by name; if loading fails, the catch only prints the
            // trace and no picker opens.
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                    new ComponentName(activity, Class.forName("org.lansaza.wallpaper.WpGLService")));
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException ex) {
            // Shows an error dialog when no activity handles the intent.
            DialogExtensionsKtKt.createAlertDialogBuilder(activity)
                    .setTitle(R.string.error)
                    .setMessage(R.string.error_no_wp_support)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                    .show();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
}
