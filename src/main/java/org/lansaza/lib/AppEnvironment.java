package org.lansaza.lib;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.ChecksSdkIntAtLeast;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresPermission;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.jakewharton.threetenabp.AndroidThreeTen;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.Iconics;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;

import org.lansaza.config.AppSettings;
import org.lansaza.config.BuildEnv;
import org.lansaza.config.DebugLicenseProvider;
import org.lansaza.config.PresetSpace;
import org.lansaza.lib.brokers.BrokerManager;
import org.lansaza.lib.icons.KTypeface;
import org.lansaza.lib.serialization.JsonSerializer;
import org.lansaza.lib.utils.ServiceSetup;

import resources.R;

/**
 * This class can be used as a single reference for some basic information about the Application environment.
 */
public class AppEnvironment {

    private static final String APP_FOLDER_NAME = "Kustom";
    @Deprecated
    public static final String BITMAPS_DIR = "bitmaps";

    @Deprecated
    public static final String ICONS_DIR = "icons";
    public static final String KFILES_DIR = "kfiles";
    public static final String GENERIC_DIR = "generic";
    @Deprecated
    public static final String WEB_DIR = "web";
    public static final String EDITOR_PROCESS = "editor";
    @Deprecated
    public static final String HTTP_DIR = "http";

    public static final int MAX_BITMAP_WIDTH = 1024;
    public static final int MAX_BITMAP_HEIGHT = 1024;
    public static final int JPEG_QUALITY = 80;

    private static final String LOG_TAG = AppLogger.tagFor(AppEnvironment.class);
    private static boolean initialized = false;
    private static final Gson gson = JsonSerializer.INSTANCE.getGson();
    private static final Gson gsonPretty = gson.newBuilder().setPrettyPrinting().create();

    private static KEnvType envType = KEnvType.UNKNOWN;
    private static Boolean multiProcess = null;
    private static File externalDir = null;
    private static long externalDirCheckTime = 0;

    /**
     * Gets the main storage dir
     *
     * @return The {@link File} pointing to the dir.
     * @see Environment#getExternalStorageDirectory()
     */
    @SuppressLint("SdCardPath")
    @NonNull
    public static synchronized File getExternalStorageDir() {
        long now = System.currentTimeMillis();
        if (externalDir == null || now - externalDirCheckTime > 10000) {
            try {
                externalDir = Environment.getExternalStorageDirectory();
            } catch (Exception e) {
                AppLogger.warnWithException(LOG_TAG, "Unable to get external storage dir", e);
            }
            if (externalDir == null) {
                // /sdcard fallback
                return new File("/sdcard");
            }
            externalDirCheckTime = now;
        }
        return externalDir;
    }

    /**
     * Drops the cached storage dir, so the next getExternalStorageDir checks storage again.
     */
    public static synchronized void clearExternalStorageDir() {
        externalDir = null;
    }

    /**
     * The Material icons font path
     *
     * @param context the context.
     * @return the font path
     */
    public static String getIconsFontPath(Context context) {
        return new KFile.Builder()
                .setAuthority(AppSettings.DEFAULT.getInstance(context).getAuthority())
                .appendPath("icons/material.ttf")
                .build().getUrl();
    }

    /**
     * Returns the Roboto-Regular font path
     *
     * @param context the context
     * @return the font path
     */
    public static String getDefaultFontPath(Context context) {
        return new KFile.Builder()
                .setAuthority(AppSettings.DEFAULT.getInstance(context).getAuthority())
                .appendPath("fonts/Roboto-Regular.ttf")
                .build().getUrl();
    }

    /**
     * Returns the External App Storage Dir
     *
     * @return The File pointing to the dir
     */
    @Deprecated
    @RequiresPermission("android.permission.WRITE_EXTERNAL_STORAGE")
    public static File getOrCreateExternalDirectory(String subFolder) {
        File appDir = new File(AppEnvironment.getExternalStorageDir(), APP_FOLDER_NAME);
        if (subFolder != null) {
            appDir = new File(appDir, subFolder);
        }
        if (!appDir.exists()) {
            AppLogger.info(LOG_TAG, "Creating external directory");
            if (!appDir.mkdirs()) {
                AppLogger.error(LOG_TAG, "Unable to create external directory: " + appDir.getAbsolutePath());
            }
        }
        if (subFolder == null) {
            File noMedia = new File(appDir, ".nomedia");
            if (!noMedia.exists()) {
                try {
                    noMedia.createNewFile();
                } catch (IOException e) {
                    AppLogger.error(LOG_TAG, "Unable to create .nomedia file on root dir");
                }
            }
        }
        return appDir;
    }

    public static Intent createEditorIntent(@NonNull Context context, @NonNull KContext.RenderState renderState) {
        Intent intent;
        if (renderState.getVariantId() == 0) {
            intent = new Intent("org.lansaza.PRESET_EDITOR");
            if (renderState.getInstanceId() != 0) {
                intent.putExtra("org.lansaza.extra.widgetId", renderState.getInstanceId());
            }
        } else {
            intent = new Intent("org.lansaza.NOTIFICATION_EDITOR");
            intent.putExtra("org.lansaza.extra.notificationId", renderState.getVariantId());
        }
        PresetSpace space = PresetSpace.fromIntent(intent);
        if (space != null) {
            intent.putExtra("kustom.extra.SPACE_ID", space.toUri().toString());
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setPackage(context.getPackageName());
        return intent;
    }

    @NonNull
    public static KEnvType getEnvType() {
        return envType;
    }

    /**
     * Returns a directory for generic/common Configurations. Common data across all kinds of
     * {@link org.lansaza.config.variants.PresetVariant}.
     *
     * @param context The context to reference the {@link AppSettings}.
     * @return A non-null File
     */
    @NonNull
    public static File getGenericDir(@NonNull Context context) {
        return AppSettings.DEFAULT.getInstance(context)
                .getStorageDir(GENERIC_DIR, isEditorProcess(context));
    }

    /**
     * Returns a static Gson instance configured properly
     *
     * @return Gson instance
     */
    public static Gson getGson() {
        return gson;
    }

    /**
     * Returns a directory dedicated to save Web Content
     *
     * @param context The context to reference the {@link AppSettings}.
     * @return A non-null File
     */
    @NonNull
    public static File getWebDir(@NonNull Context context) {
        return AppSettings.DEFAULT.getInstance(context)
                .getStorageDir(WEB_DIR, isEditorProcess(context));
    }

    /**
     * Returns a directory dedicated to saved KFiles.
     *
     * @param context The context to reference the {@link AppSettings}.
     * @return A non-null File
     */
    @NonNull
    public static File getKFilesDir(@NonNull Context context) {
        return AppSettings.DEFAULT.getInstance(context)
                .getStorageDir(KFILES_DIR, isEditorProcess(context));
    }

    /**
     * Returns a pretty printed Gson instance.
     */
    public static Gson getGsonPretty() {
        return gsonPretty;
    }

    /**
     * Gets the current application version code
     *
     * @param context the context
     * @return int with version code
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (pinfo != null) {
                versionCode = pinfo.versionCode;
            }
        } catch (Exception e) {
            AppLogger.warnWithException(LOG_TAG, "Unable to read version info", e);
        }
        return versionCode;
    }

    /**
     * Gets the current application version name
     *
     * @param context the context
     * @return String with version name
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (pinfo != null) {
                versionName = pinfo.versionName;
            }
        } catch (Exception e) {
            AppLogger.warnWithException(LOG_TAG, "Unable to read version info", e);
        }
        return versionName;
    }

    /**
     * Whether the device SDK level is at least the given minimum
     *
     * @param minimumApiVersion Minimum API version needed
     * @return True if the device SDK level is at least the given one
     */
    @ChecksSdkIntAtLeast(
            parameter = 0
    )
    public static boolean isSdkAtLeast(int minimumApiVersion) {
        return Build.VERSION.SDK_INT >= minimumApiVersion;
    }

    /**
     * Initializes the App Environment support logging, crash reporting and other global libs.
     *
     * @param context app context
     */
    public static void init(@NonNull Context context) {
        // Ensures initialization only runs once
        synchronized (LOG_TAG) {
            if (initialized) {
                return;
            }
            initialized = true;
        }
        String pkgName = context.getPackageName();
        if (pkgName.contains("widget") || pkgName.contains("test")) {
            envType = KEnvType.WIDGET;
        } else if (pkgName.contains("lock")) {
            envType = KEnvType.LOCKSCREEN;
        } else if (pkgName.contains("wall")) {
            envType = KEnvType.WALLPAPER;
        } else if (pkgName.contains("watch")) {
            envType = KEnvType.WATCHFACE;
        } else {
            throw new RuntimeException("Unknown App Environment!");
        }

        // Whether we are running in multi process mode, with a separate editor process
        multiProcess = !context.getString(R.string.process_editor).equals(context.getString(R.string.process_service));

        String shortName = context.getString(R.string.app_name_short);
        AppLogger.configure("KLOG", shortName + (isEditorProcess(context) ? "A" : "S"), BuildEnv.isLoggingEnabled() ? Log.DEBUG : Log.INFO);
        AppLogger.infoFormat(LOG_TAG, "Init %s [pid:%d:%s] multi-process:%b",
                envType, android.os.Process.myPid(), isEditorProcess(context) ? EDITOR_PROCESS : "service",
                multiProcess);

        Single.fromCallable(() -> {
            if (!BuildEnv.isEditorProcess(context)) {
                com.google.firebase.FirebaseApp.initializeApp(context);
            }
            if (BuildEnv.isCrashlyticsEnabled()) {
                FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
            }
            return true;
        })
                .subscribeOn(Schedulers.io()).subscribe();

        // Init ThreeTen
        if (context instanceof Application) {
            AndroidThreeTen.init((Application) context);
        }

        Single.fromCallable(() -> DebugLicenseProvider.Companion.getInstance(context).isDebugLicenseActive())
                .subscribeOn(Schedulers.io()).subscribe();

        // Load the fonts
        Iconics.init(context);
        Iconics.registerFont(KTypeface.Icon.kst_logo.getTypeface());
        Iconics.registerFont(CommunityMaterial.Icon.cmd_format_font.getTypeface());

        // Not on the editor process
        if (!isEditorProcess(context)) {
            ServiceSetup.init(context);
        }

        if (isEditorProcess(context)) {
            Single.fromCallable(() -> {
                AppSettings.DEFAULT.getInstance(context).ensureDirectories();
                return true;
            })
                    .subscribeOn(Schedulers.io()).subscribe();
        }
        BrokerManager.getInstance(context).scheduleNetworkUpdate();

        if (BuildEnv.isStrictModeEnabled()) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectAll()
                    .penaltyLog()
                    .build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectAll()
                    .penaltyLog()
                    .build());
        }
    }

    /**
     * Whether we are running on editor process
     *
     * @param context the context.
     * @return true if running on the editor process.
     */
    @Deprecated
    public static boolean isEditorProcess(Context context) {
        return BuildEnv.isEditorProcess(context);
    }

    /**
     * Whether we are running with a multi process (editor and service)
     *
     * @return true if running on multi process mode
     */
    public static boolean isMultiProcess() {
        return multiProcess != null && multiProcess;
    }

    /**
     * Sends a REFRESH broadcast.
     *
     * @param context the context
     * @param tag     the optional tag
     * @param flags   the update flags
     */
    public static void sendRefreshBroadcast(Context context, String tag, ContentFlags flags) {
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setAction("org.lansaza.actions.REFRESH");
        intent.putExtra("org.lansaza.extra.UPDATE_FLAGS", flags.getFlags());
        if (tag != null) {
            intent.putExtra("org.lansaza.extra.UPDATE_TAG", String.format("%s [%s]", tag, flags));
        }
        ContentUpdater.getInstance().dispatchUpdate(flags);
        try {
            // On failure, try again once
            context.sendBroadcast(intent);
        } catch (RuntimeException ex) {
            AppLogger.warnWithException(LOG_TAG, "Unable to send broadcast", ex);
            try {
                context.sendBroadcast(intent);
            } catch (RuntimeException ex2) {

            }

        }
    }

    public static void showErrorToast(Context context, Throwable throwable) {
        if (context != null) {
            try {
                new Handler(Looper.getMainLooper()).post(() -> {
                    Toast.makeText(context, "Error: " + throwable.getMessage(),
                            Toast.LENGTH_LONG).show();
                });
            } catch (Exception ex) {
                AppLogger.warnWithException(LOG_TAG, "Unable to show Toast", ex);
            }
        }
    }

    /**
     * Shows a base Toast.
     *
     * @param context The context.
     * @param resId   The string resource to show.
     */
    public static void showToast(Context context, int resId) {
        if (context != null) {
            try {
                showToastText(context, context.getString(resId));
            } catch (Exception e) {
                AppLogger.warnWithException(LOG_TAG, "Unable to show Toast", e);
            }
        }
    }

    /**
     * Shows a base Toast.
     *
     * @param context The context.
     * @param text    The text to display.
     */
    public static void showToastText(Context context, String text) {
        if (context != null) {
            try {
                new Handler(Looper.getMainLooper()).post(() -> {
                    Toast.makeText(context, text,
                            Toast.LENGTH_SHORT).show();
                });
            } catch (Exception e) {
                AppLogger.warnWithException(LOG_TAG, "Unable to show Toast", e);
            }
        }
    }
}
