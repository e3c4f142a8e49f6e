/*
 * Live wallpaper service whose engine links rendering events to a notification presenter and to
 * the system's wallpaper colour API. onCreate fetches the NotifyPresenter that engine callbacks
 * and onDestroy then use. When a preset loads, the engine renders a half-size bitmap of its root
 * module, derives WallpaperColors from it on O_MR1 and later, and saves it as a JPEG thumbnail;
 * onComputeColors later hands those colours to the system. Commands with a nonzero z go to the
 * presenter instead of the base engine.
 */
package org.lansaza.wallpaper;

import android.app.WallpaperColors;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.lansaza.config.WallpaperSettings;
import org.lansaza.lib.ApiUtils;
import org.lansaza.lib.Logger;
import android.content.Intent;

import org.lansaza.lib.ContentFlags;
import org.lansaza.lib.notify.NotifyPresenter;
import org.lansaza.lib.render.Preset;
import org.lansaza.lib.utils.DiagnosticsInfoProvider;

public class WpGLService extends KustomWallpaperService {

    private static final String logTag  = Logger.makeLogTag(WpGLService.class);

    static String getLogTag() {
        return logTag;
    }

    /**
     * Assigned in onCreate; the engine and onDestroy use it without a null check, so they rely on
     * onCreate having run.
     */
    NotifyPresenter notifyPresenter;

    @NonNull
    @Override
    public KustomEngine createEngine() {
        return new WallpaperEngine();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notifyPresenter = NotifyPresenter.PresenterFactory.getInstance(this);
    }

    @Override
    public void onDestroy() {
        Logger.log(logTag, "Destroyed");
        notifyPresenter.setForeground(notifyPresenter.getNotificationId(), false);
        super.onDestroy();
    }

    public class WallpaperEngine extends KustomWallpaperService.KustomEngine {

        /**
         * Null until a preset has loaded on O_MR1 or later; onComputeColors returns it as is.
         */
        @RequiresApi(Build.VERSION_CODES.O_MR1)
        private WallpaperColors wallpaperColors = null;

        @Override
        public void onFlagsDrawn(@NonNull ContentFlags renderFlags) {
            // The boolean is true if FLAG_TICK_MINUTE or FLAG_VISIBILITY is set; other flags alone
            // give false.
            notifyPresenter.updateFlags(renderFlags, WpGLService.this, 0,
                    renderFlags.hasFlags(ContentFlags.FLAG_TICK_MINUTE) || renderFlags.hasFlags(ContentFlags.FLAG_VISIBILITY));
        }

        @Override
        public void onPresetLoaded(@Nullable Preset preset) {
            Logger.log(getLogTag(), "Generating wallpaper preview for launcher palette");
            // A null preset, or one without a root module, leaves colours and thumbnail untouched.
            if (preset != null && preset.getRootModule() != null) {
                try {
                    Point screenSize = getScreenSize(true);
                    // Half the screen size, e.g. a 1080 by 2400 screen asks for 540 by 1200.
                    Bitmap thumb = preset.getRootModule().createBitmap(screenSize.x / 2f, screenSize.y / 2f);
                    if (ApiUtils.isAtLeast(Build.VERSION_CODES.O_MR1)) {
                        wallpaperColors = WallpaperColors.fromBitmap(thumb);
                        // Goes through the override below; unless the Samsung check stops it, the
                        // system then calls onComputeColors to read the colours just stored.
                        this.notifyColorsChanged();
                    }
                    File thumbFile = WallpaperHelper.getThumbnailFile(WpGLService.this);
                    // A failed write is only logged by the inner catch, so the bitmap is still
                    // recycled; JPEG quality is 100.
                    try (OutputStream stream = new BufferedOutputStream(new FileOutputStream(thumbFile))) {
                        thumb.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    } catch (Exception e) {
                        Logger.logError(getLogTag(), "Unable to export thumb bitmap", e);
                    }
                    thumb.recycle();
                } catch (Exception e) {
                    // Any failure while rendering or reading colours is logged and also reported
                    // through DiagnosticsInfoProvider.
                    Logger.logError(getLogTag(), "Unable to generate preset palette changes", e);
                    DiagnosticsInfoProvider.INSTANCE.reportException(WpGLService.this, e);
                }
            }
        }

        @Override
        public Bundle onCommand(@Nullable String action, int x, int y, int z, @Nullable Bundle extras, boolean resultRequested) {
            // A nonzero z (a notification id; the system's taps send 0) goes to the notification
            // manager. Only zero reaches the base engine.
            if (z != 0) {
                // The action becomes the intent action and z travels as the notificationId extra;
                // null is returned even when a result was requested.
                notifyPresenter.onClick(new Intent(action).putExtra("org.lansaza.extra.notificationId", z));
                return null;
            } else {
                return super.onCommand(action, x, y, z, extras, resultRequested);
            }

        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            // After the base setup, the presenter is told the visibility flag with the boolean
            // set.
            notifyPresenter.updateFlags(ContentFlags.VISIBILITY, WpGLService.this, 0, true);
        }

        @Override
        public void notifyColorsChanged() {
            // On API S Samsung devices the colour change notice is dropped and never reaches the
            // system from here.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.S &&
                    Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
                return;
            }
            Logger.log(getLogTag(), "Wallpaper colors changed, notifying WP");
            super.notifyColorsChanged();
        }

        @RequiresApi(api = Build.VERSION_CODES.O_MR1)
        @Override
        public WallpaperColors onComputeColors() {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.S &&
                    Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
                // The same device check runs ColorsWorkaround.apply and returns null, so no
                // colours are given there.
                ColorsWorkaround.apply();
                return null;
            }
            return wallpaperColors;
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            // Each visibility change, shown or hidden, calls lazySet(true) on the first-launch
            // flag.
            WallpaperSettings.Companion.getInstance(getContext()).getFirstLaunchFlag().lazySet(true);
        }


        @Override
        public boolean isAdvancedRenderer() {
            // Advanced rendering is on exactly when the isNoParallelRender setting is true.
            return WallpaperSettings.Companion.getInstance(getApplicationContext()).isNoParallelRender();
        }
    }
}
