/*
 * Static helpers for launching activities and showing messages. They find and target activities
 * for the custom edit action, open URLs, and start the preset loader inside this app's own
 * package. Messages go through a Snackbar anchored to the activity's snackbar view, with a toast
 * when that view is absent or creating the Snackbar fails.
 */
package org.lansaza.lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

import org.lansaza.config.variants.PresetVariant;

public class IntentHelper {

    private static final String EDIT_KODE_ACTION = "org.lansaza.intent.action.EDIT_KODE";
    private static final String TAG = KLog.tagFor(IntentHelper.class);

    public static ResolveInfo[] queryKodeEditors(PackageManager pm) {
        Intent intent = new Intent(EDIT_KODE_ACTION);
        try {
            // Flags 0 lists every matching activity; any exception from the package manager gives
            // an empty array.
            return  pm.queryIntentActivities(intent, 0)
                    .toArray(new ResolveInfo[0]);
        } catch (Exception e) {
            KLog.warnWithException(TAG, "Unable to list Kode Editors", e);
            return new ResolveInfo[0];
        }
    }

    public static Intent createEditorIntent(ResolveInfo info) {
        Intent intent = new Intent(EDIT_KODE_ACTION);
        // With activity and application info, the intent targets that exact component. Otherwise
        // it stays implicit, carrying only the action.
        if (info != null) {
            ActivityInfo activityInfo = info.activityInfo;
            if (activityInfo != null && activityInfo.applicationInfo != null) {
                intent.setComponent(new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name));
            }
        }
        return intent;
    }

    public static void openUrl(Context context, String url) {
        // Failures to find a handler are absorbed by startActivitySafe.
        IntentHelper.startActivitySafe(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void openUnreadInfo(Context context) {
        openUrl(context, "https://vendor.example/unread/info");
    }

    private static void startActivitySafe(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException anf) {
            KLog.errorWithException(TAG, "Unable to start activity", anf);
            AppEnvironment.showErrorToast(context, anf);
        }
    }


    public static void showSnackbarResource(Activity activity, int msgId) {
        // A null activity is ignored silently.
        if (activity != null) {
            showSnackbar(activity, activity.getString(msgId));
        }
    }
    public static void showSnackbar(@NonNull Activity activity, String msg) {
        // The view with id snackbar anchors the message; without it a toast is shown instead.
        View snack = activity.findViewById(R.id.snackbar);
        if (snack != null) {
            try {
                // Posted with runOnUiThread so callers on any thread can use it; an exception
                // thrown while posting or building falls back to a toast.
                activity.runOnUiThread(() -> Snackbar
                        .make(snack, msg, Snackbar.LENGTH_SHORT)
                        .show());
            } catch (Exception e) {
                KLog.warn(TAG, "Unable to create snakbar: " + e.getMessage());
                AppEnvironment.showToastText(activity, msg);
            }
        } else {
            AppEnvironment.showToastText(activity, msg);
        }
    }

    public static void showError(Activity activity, Throwable e) {
        // The error is logged even when activity is null; only the on-screen message needs an
        // activity.
        KLog.warnWithException(TAG, "Error: " + e.getLocalizedMessage(), e);
        if (activity != null) {
            showSnackbar(activity, "Error: " + e.getLocalizedMessage());
        }
    }

    public static void startPresetLoader(@NonNull Activity activity, PresetVariant variant, Integer requestCode) {
        Intent loaderIntent = new Intent("org.lansaza.APP_LOADER");
        // setPackage limits resolution to this app, so only its own loader activity can handle the
        // intent.
        loaderIntent.setPackage(activity.getPackageName());
        loaderIntent.putExtra("kustom.loader.extra.PRESET_EXTENSION", variant.getFileExtension());
        // requestCode is unboxed to int here, so it must not be null.
        activity.startActivityForResult(loaderIntent, requestCode);
    }

    /**
     * Same as startPresetLoader, with the package taken from the fragment's context and the result delivered
     * to the fragment.
     */
    public static void startPresetLoaderForFragment(@NonNull Fragment fragment, PresetVariant variant, Integer requestCode) {
        Intent loaderIntent = new Intent("org.lansaza.APP_LOADER");
        // requireContext throws if the fragment is not attached, so this must be called while
        // attached.
        loaderIntent.setPackage(fragment.requireContext().getPackageName());
        loaderIntent.putExtra("kustom.loader.extra.PRESET_EXTENSION", variant.getFileExtension());
        fragment.startActivityForResult(loaderIntent, requestCode);
    }
}
