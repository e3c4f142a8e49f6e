/*
 * Provides static helpers for the editor UI that open web pages and market listings, find
 * activities that handle the EDIT_KODE action, and show short messages. Each launch goes through
 * startActivitySafely, which logs and shows an error toast instead of throwing when no app handles
 * the intent. Market link formats follow KEnv.getMarket. Messages prefer a snackbar in the
 * activity's snackbar view and fall back to a toast.
 */
package org.lansaza.lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import java.util.List;

import org.lansaza.lib.firebase.RemoteConfigHelper;
import org.lansaza.lib.utils.PackageHelper;

public class KEditorEnv {

    private static final String TAG = KLog.makeLogTag(KEditorEnv.class);

    /**
     * Never required for the GOOGLE market. Otherwise it compares this package's version code with
     * the minimum release that RemoteConfigHelper returns for the lowercase market name. Example:
     * release 120 with minimum 125 returns true.
     */
    public static boolean isUpdateRequired(Context context) {
        KEnv.Market market = KEnv.getMarket();
        if (market == KEnv.Market.GOOGLE) {
            return false;
        }
        int minRelease = RemoteConfigHelper.getMinRelease(market.toString().toLowerCase());
        int release = PackageHelper.getVersionCode(context, context.getPackageName(), true);

        KLog.info(TAG, "Release for market '%s' current %d min %d", market, release, minRelease);
        return release < minRelease;
    }

    public static void openOwnMarketPage(Context context) {
        KEditorEnv.openMarketPage(context, context.getPackageName());
    }

    public static void openUrl(Context context, String url) {
        startActivitySafely(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void openWebsite(Context context) {
        KEditorEnv.openUrl(context, "http://app-site.example/");
    }

    public static void openUnreadInfo(Context context) {
        KEditorEnv.openUrl(context, "https://app-site.example/unread/info");
    }

    /**
     * Uses the AMAZON link format for that market and a market: scheme URI otherwise; the package
     * name fills %s unencoded.
     */
    public static void openMarketPage(Context context, String packageName) {
        String url;
        if (KEnv.getMarket() == KEnv.Market.AMAZON) {
            url = "http://www.amazon.com/gp/mas/dl/android?p=%s";
        } else {
            url = "market://details?id=%s";
        }
        Uri marketUri = Uri.parse(String.format(url, packageName));
        startActivitySafely(context, new Intent(Intent.ACTION_VIEW, marketUri));
    }

    public static void openReddit(Context context) {
        KEditorEnv.openUrl(context, "http://www.reddit.com/r/appcommunity/");
    }

    public static String buildResUri(String packageName, int resId) {
        return String.format("res://%s/%s", packageName, resId);
    }

    /**
     * The query is URI-encoded before insertion, so clock widget becomes clock%20widget.
     */
    public static void openMarketSearch(Context context, String query) {
        String url;
        if (KEnv.getMarket() == KEnv.Market.AMAZON) {
            url = "http://www.amazon.com/gp/mas/dl/android?s=%s";
        } else {
            url = "market://search?q=%s";
        }
        Uri marketUri = Uri.parse(String.format(url, Uri.encode(query)));
        startActivitySafely(context, new Intent(Intent.ACTION_VIEW, marketUri));
    }

    /**
     * Lists activities that handle the EDIT_KODE action; any exception is logged and gives an
     * empty array rather than null.
     */
    public static ResolveInfo[] queryKodeEditors(PackageManager pm) {
        Intent intent = new Intent("org.lansaza.intent.action.EDIT_KODE");
        try {
            List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intent, 0);
            return resolveInfoList.toArray(new ResolveInfo[resolveInfoList.size()]);
        } catch (Exception e) {
            KLog.info(TAG, "Unable to list Kode Editors", e);
            return new ResolveInfo[0];
        }
    }

    /**
     * Without complete resolve info, the intent stays implicit and the system picks the handler;
     * otherwise it targets that activity by package and class name.
     */
    public static Intent buildKodeEditorIntent(ResolveInfo ri) {
        Intent intent = new Intent("org.lansaza.intent.action.EDIT_KODE");
        if (ri != null && ri.activityInfo != null && ri.activityInfo.applicationInfo != null) {
            intent.setComponent(new ComponentName(
                    ri.activityInfo.applicationInfo.packageName,
                    ri.activityInfo.name
            ));
        }
        return intent;
    }

    /**
     * Needs a view with id snackbar in the activity. The snackbar is posted to the UI thread; if
     * the view is missing or posting throws, a toast shows the text instead.
     */
    public static void showSnackbar(final Activity activity, final String text) {
        View view = activity.findViewById(R.id.snackbar);
        if (view != null) {
            try {
                activity.runOnUiThread(() -> Snackbar
                        .make(view, text, Snackbar.LENGTH_SHORT)
                        .show());
                return;
            } catch (Exception e) {
                KLog.warning(TAG, "Unable to create snakbar: " + e.getMessage());
            }
        }
        KEnv.showToast(activity, text);
    }

    /**
     * A null activity is ignored without showing anything.
     */
    public static void showSnackbarFromResource(Activity activity, int resId) {
        if (activity != null) {
            String text = activity.getString(resId);
            showSnackbar(activity, text);
        }
    }

    /**
     * Shows the throwable's localized message prefixed with Error:, and ignores a null activity.
     */
    public static void showError(Activity activity, Throwable e) {
        if (activity != null) {
            showSnackbar(activity, "Error: " + e.getLocalizedMessage());
        }
    }

    /**
     * Only ActivityNotFoundException is caught; it is logged and shown as an error toast.
     */
    private static void startActivitySafely(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            KLog.error(TAG, "Unable to start activity", e);
            KEnv.showErrorToast(context, e);
        }

    }
}
