/*
 * A static facade that answers each call by forwarding to AppEnvironment, BuildEnv, the generated
 * BuildConfig, AppSettings, the screen, network and package helpers, or the greenrobot default
 * bus; it holds no state of its own. Callers pick whichever alias name they know, and each alias
 * ends in one of a few real delegates, so a behavior change belongs in that delegate or in the
 * method the aliases call. The instance getters exist for code that reads per-app values through
 * an object, and all of them return one shared object.
 */
package org.lansaza.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.lansaza.app.BuildConfig;
import org.lansaza.config.AppSettings;
import org.lansaza.config.BuildEnv;
import org.lansaza.lib.utils.NetworkUtils;
import org.lansaza.lib.utils.PackageHelper;
import org.lansaza.lib.utils.ScreenUtils;

import java.io.File;
import java.util.Locale;

/**
 * The older environment facade. It answers from {@link AppEnvironment} (env type, Gson, versions,
 * folders, toasts, refresh broadcasts) and {@link BuildEnv} (build flags, processes).
 * {@link #getInstance()} gives the per-app values that older code reads from an instance.
 */
public final class KEnv {

    /**
     * Used only by logWarning below.
     */
    private static final String TAG = KLog.makeLogTag(KEnv.class);
    /**
     * Created eagerly when the class loads; with the private constructor this is the only KEnv
     * there is.
     */
    private static final KEnv INSTANCE = new KEnv();

    /**
     * The store this build is published on, from BuildConfig.FLAVOR_market.
     */
    public enum Market {
        /**
         * getMarket returns this for every flavor value except exactly "amazon".
         */
        GOOGLE,
        AMAZON
    }

    private KEnv() {
    }

    /**
     * Only forwards the context to AppEnvironment.init; none of the other methods here call it on
     * their own.
     */
    public static void init(@NonNull Context context) {
        AppEnvironment.init(context);
    }

    // Instance: per-app values

    public static KEnv getInstance() {
        // getInstance, getEnv, getConfig and getBuildEnv all return this same object, so values
        // read through any of them agree.
        return INSTANCE;
    }

    public static KEnv getEnv() {
        return INSTANCE;
    }

    public static KEnv getConfig() {
        return INSTANCE;
    }

    public static KEnv getBuildEnv() {
        return INSTANCE;
    }

    /**
     * Authority of the app's own content provider ("<package>.provider", as in AppSettings).
     */
    public String getProviderAuthority() {
        // Built from the compile-time application id: an id of "a.b" gives "a.b.provider".
        return BuildConfig.APPLICATION_ID + ".provider";
    }

    /**
     * GL textures for root modules: one per root module.
     */
    public int getMaxTextures() {
        // getMaxTextures, getTextureCount and getMaxModuleCount all read maxRootModules from the
        // env type, so the three limits always match.
        return getEnvType().maxRootModules();
    }

    public int getTextureCount() {
        return getMaxTextures();
    }

    public boolean hasScreens() {
        // Whether the screen count can vary comes from the env type, not from a build flag.
        return getEnvType().hasVariableScreenCount();
    }

    /**
     * The root module count is shown where the GL backend limits it.
     */
    public boolean isModuleCountVisible() {
        return getEnvType().hasOpenGLBackend();
    }

    public int getMaxModuleCount() {
        return getEnvType().maxRootModules();
    }

    /**
     * No build switch turns view rotation off.
     */
    public boolean isViewRotationDisabled() {
        return false;
    }

    /**
     * No build switch turns child clipping off.
     */
    public boolean isClipChildrenDisabled() {
        return false;
    }

    public boolean hasFeaturedList() {
        return BuildEnv.isFeaturedEnabled();
    }

    // Build

    @NonNull
    public static KEnvType getEnvType() {
        return AppEnvironment.getEnvType();
    }

    public static Market getMarket() {
        // Calling equals on the literal means a null flavor gives GOOGLE instead of throwing; the
        // match is case-sensitive, so "Amazon" also gives GOOGLE.
        return "amazon".equals(BuildConfig.FLAVOR_market) ? Market.AMAZON : Market.GOOGLE;
    }

    public static boolean isDebug() {
        return BuildEnv.isDebug();
    }

    public static boolean isDebugEnabled() {
        return isDebug();
    }

    public static boolean isExperimentalEnabled() {
        return BuildEnv.isExperimentalEnabled();
    }

    public static boolean allowsExperimental() {
        return isExperimentalEnabled();
    }

    /**
     * The "always foreground" setting is a debug option.
     */
    public static boolean supportsAlwaysForeground() {
        // Follows isDebug, so it changes together with isDebugEnabled.
        return isDebug();
    }

    /**
     * The backend geocoder is forced only in debug builds.
     */
    public static boolean isRocksGeocoderAvailable() {
        // Uses BuildEnv.isDebugBuild, which is a separate BuildEnv check from the isDebug that
        // supportsAlwaysForeground follows.
        return BuildEnv.isDebugBuild();
    }

    public static boolean isEditor(Context context) {
        return BuildEnv.isEditorProcess(context);
    }

    public static String getAppFlavor() {
        // The full flavor name, unlike FLAVOR_market, which getMarket reads.
        return BuildConfig.FLAVOR;
    }

    public static String getAppVersion() {
        // The version name compiled into this build; the Context overloads below ask
        // AppEnvironment instead.
        return BuildConfig.VERSION_NAME;
    }

    public static String getAppVersion(Context context) {
        return AppEnvironment.getVersionName(context);
    }

    public static String getVersionName(Context context) {
        return AppEnvironment.getVersionName(context);
    }

    public static int getAppVersionCode(Context context) {
        return AppEnvironment.getVersionCode(context);
    }

    public static int getVersionCode(Context context) {
        return AppEnvironment.getVersionCode(context);
    }

    /**
     * The installed version, as shown under the app name ("v3.82").
     */
    public static String getAppDescription(Context context) {
        // Locale.US keeps the formatting independent of the device language.
        return String.format(Locale.US, "v%s", getVersionName(context));
    }

    // API level

    public static boolean isSdkAtLeast(int api) {
        // hasApi, hasApiLevel, isApiAtLeast, isApiLevelAtLeast, sdkAtLeast and at all end here, so
        // they answer the same for any api.
        return AppEnvironment.isSdkAtLeast(api);
    }

    public static boolean hasApi(int api) {
        return isSdkAtLeast(api);
    }

    public static boolean hasApiLevel(int api) {
        return isSdkAtLeast(api);
    }

    public static boolean isApiAtLeast(int api) {
        return isSdkAtLeast(api);
    }

    public static boolean isApiLevelAtLeast(int api) {
        return isSdkAtLeast(api);
    }

    public static boolean sdkAtLeast(int api) {
        return isSdkAtLeast(api);
    }

    public static boolean at(int api) {
        return isSdkAtLeast(api);
    }

    // Gson

    public static Gson getGson() {
        // getSerializer returns this same Gson; getOutputGson gives the pretty-printing one
        // instead.
        return AppEnvironment.getGson();
    }

    public static Gson getSerializer() {
        return getGson();
    }

    /**
     * Pretty-printed, for files written out.
     */
    public static Gson getOutputGson() {
        return AppEnvironment.getGsonPretty();
    }

    public static Gson getWriterGson() {
        return getOutputGson();
    }

    // Folders

    public static File getExternalStorageDir() {
        return AppEnvironment.getExternalStorageDir();
    }

    /**
     * A folder under the public "Kustom" folder; null gives the folder itself.
     */
    @SuppressWarnings("deprecation")
    public static File getPublicDir(@Nullable String folder) {
        // getStorageDir, getStorageFolder, getFolder, getDirectory and getExternalDir all forward
        // here with their folder unchanged.
        return AppEnvironment.getOrCreateExternalDirectory(folder);
    }

    public static File getStorageDir(String folder) {
        return getPublicDir(folder);
    }

    public static File getStorageFolder(String folder) {
        return getPublicDir(folder);
    }

    public static File getFolder(String folder) {
        return getPublicDir(folder);
    }

    public static File getDirectory(String folder) {
        return getPublicDir(folder);
    }

    public static File getExternalDir(String folder) {
        return getPublicDir(folder);
    }

    public static File getKFileServiceCache(Context context) {
        // Both cache getters ask AppSettings for the KFILES_DIR cache folder; only the boolean
        // differs, false here for the service and true for the editor.
        return AppSettings.DEFAULT.get(context).getCacheFolder(AppEnvironment.KFILES_DIR, false);
    }

    public static File getKFileEditorCache(Context context) {
        return AppSettings.DEFAULT.get(context).getCacheFolder(AppEnvironment.KFILES_DIR, true);
    }

    public static File getContentCacheDir(Context context) {
        // Content cache is AppEnvironment's web folder.
        return AppEnvironment.getWebDir(context);
    }

    public static Point getScreenSize(Context context) {
        return ScreenUtils.getScreenSize(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkConnected(context);
    }

    public static boolean isPackageAvailable(Context context, String packageName) {
        return PackageHelper.isPackageInstalled(context, packageName);
    }

    // Refresh broadcasts

    public static void requestUpdate(Context context, String tag, ContentFlags flags) {
        // requestUpdate, sendUpdate and fillUpdateFlags route through here, and
        // sendUpdateBroadcast and broadcastUpdate reach the same AppEnvironment call directly, so
        // all five send the same broadcast for the same arguments.
        AppEnvironment.sendRefreshBroadcast(context, tag, flags);
    }

    public static void sendUpdate(Context context, String tag, ContentFlags flags) {
        requestUpdate(context, tag, flags);
    }

    public static void fillUpdateFlags(Context context, String tag, ContentFlags flags) {
        requestUpdate(context, tag, flags);
    }

    public static void sendUpdateBroadcast(Context context, String tag, ContentFlags flags) {
        AppEnvironment.sendRefreshBroadcast(context, tag, flags);
    }

    public static void broadcastUpdate(Context context, String tag, ContentFlags flags) {
        sendUpdateBroadcast(context, tag, flags);
    }

    // Event bus

    public static void registerOnBus(Object subscriber) {
        // EventBus here is the imported greenrobot class, which shadows org.lansaza.lib.EventBus
        // in this package; events posted through postOnBus reach subscribers at once and are not
        // held until a frame is drawn.
        EventBus.getDefault().register(subscriber);
    }

    public static void unregisterFromBus(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public static void postOnBus(Object event) {
        EventBus.getDefault().post(event);
    }

    // Messages

    public static void showToast(Context context, String text) {
        // Java picks this overload for a String and the next one for an int resource id.
        AppEnvironment.showToastText(context, text);
    }

    public static void showToast(Context context, int resId) {
        AppEnvironment.showToast(context, resId);
    }

    public static void showMessage(Context context, String text) {
        showToast(context, text);
    }

    public static void showErrorToast(Context context, Throwable error) {
        AppEnvironment.showErrorToast(context, error);
    }

    /**
     * In an activity as a snackbar, elsewhere as a toast.
     */
    public static void showError(Context context, Throwable error) {
        // Only an Activity context gets the snackbar through KEditorEnv; an Application or Service
        // context falls back to the toast.
        if (context instanceof Activity) {
            KEditorEnv.showError((Activity) context, error);
        } else {
            showErrorToast(context, error);
        }
    }

    public static void showSnackbarFromResource(Activity activity, int resId) {
        KEditorEnv.showSnackbarFromResource(activity, resId);
    }

    public static void handleException(Context context, Throwable error) {
        // Shows the error toast only; it writes nothing to the log.
        showErrorToast(context, error);
    }

    public static void logWarning(Context context, String message) {
        // The context is not used; the warning goes out under this class's TAG.
        KLog.warning(TAG, message);
    }
}
