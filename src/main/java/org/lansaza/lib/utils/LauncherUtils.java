/*
 * Starts activities for the app and deals with the home launcher's start-delay after a home press.
 * resolveHomeActivity finds the current home app, and clearLauncherDelay matches its package
 * against a fixed table of launchers. For a match it asks that launcher's content provider,
 * through a delete call, to reset the delay. launchIntent chooses between a plain startActivity
 * and a start through ActivityManagerReflection, depending on platform level, the MIUI setting and
 * the result code. launchIntentProxied adds task flags and wraps implicit non-MAIN intents for
 * KProxyActivity first.
 */
package org.lansaza.lib.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import org.apache.commons.lang3.StringUtils;

import org.lansaza.engine.R;
import org.lansaza.config.AppSettings;
import org.lansaza.config.WallpaperSettings;
import org.lansaza.lib.KEnv;
import org.lansaza.lib.KLog;
import org.lansaza.lib.KProxyActivity;

public class LauncherUtils {

    private static final String logTag = KLog.makeLogTag(LauncherUtils.class);

    /**
     * packageName must be non-null; when no home activity resolves, the result is false.
     */
    public static boolean isHomeLauncher(PackageManager pm, String packageName) {
        ComponentName componentName= resolveHomeActivity(pm);
        return componentName != null && packageName.equals(componentName.getPackageName());
    }

    /**
     * Returns true only when the matched launcher's provider reports more than zero deleted rows.
     * A package outside the table, including "unknown", returns false without any call.
     */
    public static boolean clearLauncherDelay(Context context) {
        String packageName = getHomeLauncherPackage(context);
        if (StringUtils.equals(packageName, "com.teslacoilsw.launcher")) {
            return context.getContentResolver().delete(Uri.parse(
                    "content://com.teslacoilsw.launcher.api/5secondrule"), null, null) > 0;
        } else if (StringUtils.equals(packageName, "com.actionlauncher.playstore")) {
            return context.getContentResolver().delete(Uri.parse(
                    "content://com.actionlauncher.playstore.api/reset5secs"), null, null) > 0;
        } else if (StringUtils.equals(packageName, "net.pierrox.lightning_launcher_extreme")) {
            return context.getContentResolver().delete(Uri.parse(
                    "content://net.pierrox.lightning_launcher_extreme.api/reset5secs"), null, null) > 0;
        } else if (StringUtils.equals(packageName, "com.powerpoint45.launcher")) {
            return context.getContentResolver().delete(Uri.parse(
                    "content://com.powerpoint45.launcher.fivesecdelaycp/reset5secs"), null, null) > 0;
        } else if (StringUtils.equals(packageName, "com.powerpoint45.launcherpro")) {
            return context.getContentResolver().delete(Uri.parse(
                    "content://com.powerpoint45.launcherpro.fivesecdelaycp/reset5secs"), null, null) > 0;
        } else if (StringUtils.equals(packageName, "com.universallauncher.universallauncher")) {
            return context.getContentResolver().delete(Uri.parse(
                    "content://com.universallauncher.universallauncher/reset5secs"), null, null) > 0;
        } else if (StringUtils.equals(packageName, "fr.neamar.kiss")) {
            return context.getContentResolver().delete(Uri.parse(
                    "content://fr.neamar.kiss/reset5secs"), null, null) > 0;
        } else if (StringUtils.equals(packageName, "projekt.launcher")) {
            return context.getContentResolver().delete(Uri.parse(
                    "content://projekt.launcher.reset5secs/reset5secs"), null, null) > 0;
        } else if (StringUtils.startsWith(packageName, "ch.deletescape.lawnchair")) {
            return context.getContentResolver().delete(Uri.parse(
                    String.format("content://%s.fivesecsprovider/reset5secs", packageName)
                    ), null, null) > 0;
        } else if (StringUtils.startsWith(packageName, "ginlemon.flower")) {
            return context.getContentResolver().delete(Uri.parse(
                    String.format("content://%s.kustomprovider/reset5secs", packageName)
                    ), null, null) > 0;
        }
        return false;
    }


    /**
     * Modifies the caller's intent by adding NEW_TASK and REORDER_TO_FRONT. An intent that is not
     * ACTION_MAIN and has no explicit component is serialized as an intent: URI into an extra of
     * an explicit KProxyActivity intent. Any exception while launching is logged and swallowed.
     */
    public static void launchIntentProxied(Context context, Intent intent) {
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            if (!Intent.ACTION_MAIN.equals(intent.getAction()) && intent.getComponent() == null) {
                Intent proxyIntent = new Intent(context, KProxyActivity.class);
                proxyIntent.putExtra("org.lansaza.lib.extra.INTENT_URI", intent.toUri(Intent.URI_INTENT_SCHEME));
                launchIntent(context, proxyIntent, false);
            } else {
                launchIntent(context, intent, false);
            }
        } catch (Exception e) {
            KLog.warning(logTag, "Unable to launch proxy activity", e);
        }
    }

    public static void launchIntent(Context context, Intent intent, boolean isContinuing) {
        KLog.debug(logTag, "Launching %s", intent.toUri(Intent.URI_INTENT_SCHEME));
        // Created on every call; the MIUI branch never uses it.
        ActivityManagerReflection amReflection = new ActivityManagerReflection();
        // On N and later, for MIUI devices, the reflective start is
        // skipped. The delay is cleared first unless the target is the home app itself. A
        // component-less intent has destPkg "", which never equals a resolved package or
        // "unknown".
        if (KEnv.sdkAtLeast(Build.VERSION_CODES.N) && AppSettings.DEFAULT.get(context).isMiui()) {
            KLog.warning(logTag, "Touch on XIAOMI %s %s %s", Build.BRAND, Build.PRODUCT, Build.MODEL);
            String destPkg = intent.getComponent() != null ? intent.getComponent().getPackageName() : "";
            if (!getHomeLauncherPackage(context).equalsIgnoreCase(destPkg)) {
                clearLauncherDelay(context);
            }
            context.startActivity(intent);
        } else if (!amReflection.isAvailable()) {
            context.startActivity(intent);
        } else {
            int res = amReflection.startIntent(intent, context);
            // Only these results of the reflective start lead to a second, regular start
            if (res == 4
                || (KEnv.sdkAtLeast(Build.VERSION_CODES.O) && res == 100)) {
                // The environment type decides whether to try clearing the delay. If clearing
                // fails, a toast is shown unless this launch is a continuation or the wallpaper
                // setting hides it after five seconds.
                if (KEnv.getEnvType().requires5SecsResetOnLauncher()) {
                    if (clearLauncherDelay(context)) {
                        KLog.debug(logTag, "Launcher 5 second cleared, restarting activity");
                    } else {
                        KLog.debug(logTag, "Launcher doesn't support clearing the delay");
                        if (!isContinuing && !WallpaperSettings.Companion.get(context).isHideAfterFiveSeconds()) {
                            KEnv.showToast(context, R.string.touch_start_delay);
                        }
                    }
                }
                // For any other result code the reflective start stands and no regular start
                // follows.
                context.startActivity(intent);
            }
        }
    }

    /**
     * Returns the literal "unknown" when no home activity resolves, so callers can compare without
     * a null check.
     */
    public static String getHomeLauncherPackage(Context context) {
        ComponentName componentName = resolveHomeActivity(context.getPackageManager());
        return  componentName != null ? componentName.getPackageName() : "unknown";
    }

    private static ComponentName resolveHomeActivity(PackageManager pm) {
        // A MAIN intent with CATEGORY_HOME resolves to whichever activity the package manager
        // would open for the home button.
        Intent homeIntent  = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        return homeIntent.resolveActivity(pm);
    }

}
