package org.lansaza.lib.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.mikepenz.iconics.typeface.IIcon;

import org.apache.commons.lang3.StringUtils;
import org.lansaza.config.PermissionRegistry;
import org.lansaza.lib.AppLogger;
import org.lansaza.lib.ContentFlags;
import org.lansaza.lib.extensions.ContextExtensionsKt;
import org.lansaza.lib.render.Preset;

import resources.R;

/**
 * Base class that is use to keep track of all the permissions required for this app to work
 */
public abstract class AppPermission {

    /**
     * Tag used for the request log lines below.
     */
    private static final String LOG_TAG = AppLogger.tagFor(AppPermission.class);

    /** Permision to access the external storage */
    public static final AppPermission STORAGE = new StoragePermission();

    /** Permission to access current location */
    public static final LocationPermission LOCATION = new LocationPermission();

    /** Permission to access current location in background */
    public static final BackgroundLocationPermission BACKGROUND_LOCATION = new BackgroundLocationPermission();

    /** Permission to access user calendar */
    public static final AppPermission CALENDAR = new CalendarPermission();

    /** Permission to post notifications */
    public static final AppPermission NOTIFICATION = new NotificationPermission();

    /** Permission to access bluetooth */
    public static final AppPermission BLUETOOTH = new BluetoothPermission();

    /** Permission to get unread emails */
    public static final AppPermission UNREAD_MAIL = new UnreadMailPermission();

    /** Permission to get phone information */
    public static final AppPermission PHONE_STATE = new PhoneStatePermission();

    /** Permision to call phone numbers */
    public static final AppPermission CALL_PHONE = new CallPhonePermission();

    /** Permission to read the Fingerprint sensor */
    public static final AppPermission FINGERPRINT = new FingerprintPermission();

    /** Permission to read app usage stats */
    public static final AppPermission USAGE_STATS = new UsageStatsPermission();

    /** Permission to record audio */
    public static final AppPermission RECORD_AUDIO = new RecordAudioPermission();

    /**
     * Protected so only subclasses can be created, such as the shared instances above.
     */
    protected AppPermission() {
    }

    /**
     * Starts an intent to allow the user to change permissions, generally used because a permission was denied
     * @param context the context to use
     */
    public static void openAppSettings(@NonNull Context context) {
        // The "package:<name>" URI selects this app's own details page in system settings.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        ContextExtensionsKt.startActivitySafely(context, intent);
    }

    /**
     * Checks if this permission is granted by the user
     * @param context the current context
     * @return true if the permission is granted, otherwise false
     */
    public boolean isGranted(@NonNull Context context) {
        // Every listed permission must pass. An empty array yields true, which is how subclasses
        // with nothing to ask count as granted.
        for (String permission : getPermissions()) {
            if (!isPermissionGranted(context, permission)) {
                return false;
            }
        }
        return true;
    }

    protected boolean isPermissionGranted(@NonNull Context context, @NonNull String permission) {
        // A permission that isPermissionAvailable marks unavailable counts as granted, so it never
        // blocks the group.
        return !isPermissionAvailable(context, permission) ||
                ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public String getRequestMessage(@NonNull Context context) {
        final String requestLabel = context.getString(R.string.permission_request);
        // The result looks like "<request label>: <rationale>". Subclasses may override it to
        // return the rationale alone.
        return String.format("%s: %s", requestLabel, getRationale(context));
    }

    /**
     * Returns the permission info required to use this
     * @return the permission strings
     */
    public abstract @NonNull String[] getPermissions();

    /**
     * Returns the visual icon related to this permission
     * @return the permission icon
     */
    @Deprecated
    public abstract IIcon getIcon();

    /**
     * Returns the visual icon related to this permission
     * @return the permission icon
     */
    @DrawableRes
    public abstract int getIconRes();

    /**
     * Returns the reason why this permission is required by the app
     * @return a descriptive string
     */
    public abstract String getRationale(@NonNull Context context);

    /**
     * Returns a unique permission code for requests
     */
    public abstract int getRequestCode();

    /**
     * Returns the permission title
     * @param context the current context
     * @return the permission title that can be display to the user
     */
    public abstract String getTitle(@NonNull Context context);

    /**
     * Tells this app something to do after this permission is granted
     */
    public abstract ContentFlags onGranted(@NonNull Context context);

    /**
     * Tell if this permission is relevant for a given preset
     * @param preset the preset to process
     */
    public abstract boolean isRelevantFor(@NonNull Preset preset);

    /**
     * Returns if this is part of the given permission array
     * @param permission the permission to check
     * @return true if found, otherwise false
     */
    public final boolean containsPermission(@Nullable String permission) {
        // A null argument returns false, because StringUtils.equals is null-safe and no listed
        // entry is null.
        for (String pe : getPermissions()) {
            if (StringUtils.equals(permission, pe)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns if this is containing the given permission array
     * @param permission the permission array to check
     * @return true if found, otherwise false
     */
    public final boolean containsAnyPermission(@Nullable String[] permission) {
        // A null array means no match. Otherwise the first shared entry returns true; for example,
        // [READ_CONTACTS] matches UnreadMailPermission.
        if (permission != null) {
            for (String pe : getPermissions()) {
                for (String pa : permission) {
                    if (StringUtils.equals(pa, pe)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Request permission variant for the given activity
     * @param activity the activity to use
     * @param requestCode the request code to use when calling back
     */
    public final void requestPermission(@NonNull Activity activity, int requestCode) {
        // The result comes back under the caller's requestCode, not getRequestCode().
        AppLogger.infoFormat(LOG_TAG, "Requesting permission: %s", this);
        ActivityCompat.requestPermissions(activity,
                getPermissions(),
                requestCode);
        // Each permission is marked as requested so shouldShowRationale can tell a first request
        // from a later one.
        if (activity != null) {
            for(String permission: getPermissions()) {
                PermissionRegistry.markRequested(activity, permission);
            }
        }
    }

    /**
     * Request permission variant for the given fragment
     * @param fragment the fragment to use
     * @param requestCode the request code to use when calling back
     */
    @Deprecated
    public final void requestPermissionFragment(@NonNull Fragment fragment, int requestCode) {
        // This variant goes through a fragment. Marking is skipped while the fragment has no
        // activity.
        AppLogger.infoFormat(LOG_TAG, "Requesting permission: %s", StringUtils.join(getPermissions(), ", "));
        fragment.requestPermissions(getPermissions(), requestCode);
        if (fragment.getActivity() != null) {
            for(String permission: getPermissions()) {
                PermissionRegistry.markRequested(fragment.getActivity(), permission);
            }
        }
    }

    /**
     * Override this function to negate the permission in some specific cases or android versions
     * @param permission the permission to check
     * @return true if this should be considered, otherwise false
     */
    protected boolean isPermissionAvailable(@NonNull Context context, @NonNull String permission) {
        // By default every permission applies. Overrides return false to exclude one from
        // isGranted.
        return true;
    }

    /**
     * Tells if the current permission should have a rationale
     * @param activity the activity to check
     * @return true if it that should be shown, otherwise false
     */
    public final boolean shouldShowRationale(@Nullable Activity activity) {
        // With no activity there is nothing to ask, so no rationale is shown.
        if (activity == null) {
            return false;
        }
        // Returns true as soon as the platform wants a rationale for any entry. Otherwise it
        // returns true if any entry was never requested, so first requests also get an
        // explanation.
        boolean firstRequest = false;
        for (String permission : getPermissions()) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
            if (PermissionRegistry.isNotRequested(activity, permission)) {
                firstRequest = true;
            }
        }
        return firstRequest;
    }
}
