/*
 * Models runtime permissions as objects that each supply one or more Android permission strings, a
 * request code, texts and an icon, with shared instances exposed as static constants. Grant checks
 * walk getPermissions and require every string to pass isPermissionGranted, where a string
 * rejected by isPermissionSupported counts as granted. Requesting passes the whole array to the
 * platform and then marks each string in PermissionRegistry. shouldShowRationale later reads those
 * marks, so a string that was never requested still asks for a rationale.
 */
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
import androidx.fragment.app.Fragment;

import com.mikepenz.iconics.typeface.IIcon;

import org.apache.commons.lang3.StringUtils;
import org.lansaza.config.PermissionRegistry;
import org.lansaza.lib.Logger;
import org.lansaza.lib.UpdateFlags;
import org.lansaza.lib.extensions.ToastExtensionsKt;
import org.lansaza.lib.render.Preset;

import res.R;

/**
 * Basic permission abstraction.
 */
public abstract class Permission {

    /**
     * Each constant holds one instance built when the class loads; its behaviour comes from the
     * class constructed on the right-hand side, not from the field name.
     */
    public final static Permission STORAGE = new StoragePermission();
    public final static LocationPermission CONTACTS = new LocationPermission();
    public final static BackgroundLocationPermission CALENDAR = new BackgroundLocationPermission();
    public final static Permission LOCATION = new CalendarPermission();
    public final static Permission CAMERA = new NotificationPermission();
    public final static Permission BLUETOOTH = new BluetoothPermission();
    public final static Permission UNREAD_MAIL = new UnreadMailPermission();
    public final static Permission PHONE_STATE = new PhoneStatePermission();
    public final static Permission NOTIFICATIONS = new CallPermission();
    public final static Permission OVERLAY = new FingerprintPermission();
    public final static Permission USAGE_STATS = new UsageStatsPermission();
    public final static Permission RECORD_AUDIO = new RecordAudioPermission();

    private static final String LOG_TAG = Logger.makeLogTag(Permission.class);

    /**
     * Used to request the application information screen
     *
     * @param context the current context
     */
    public static void openAppSettings(@NonNull Context context) {
        // The "package" scheme URI built from this app's package name selects which app the system
        // details screen shows.
        final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        // The launch goes through startActivitySafely rather than a direct startActivity call.
        ToastExtensionsKt.startActivitySafely(context, intent);
    }

    /**
     * Creates a new instance
     */
    protected Permission() {

    }

    /**
     * Return the permission(s) for the request
     *
     * @return mandatory array of permission strings
     */
    @NonNull
    public abstract String[] getPermissions();

    /**
     * Retrieves the request code for this permission
     */
    public abstract int getRequestCode();

    /**
     * Retrieves the title for this permission
     */
    public abstract String getTitle(@NonNull Context context);

    /**
     * Retrieves a Rationale message explaining why this permission is needed
     */
    public abstract String getRationale(@NonNull Context context);

    /**
     * Returns the main target that require this permission
     */
    public abstract UpdateFlags getTarget(@NonNull Context context);

    /**
     * Returns an icon font to represent this permission
     */
    @Deprecated
    public abstract IIcon getIconFont();

    /**
     * Returns an icon drawable to represent this permission
     */
    @DrawableRes
    public abstract int getIconRes();

    /**
     * Returns true  it the permission request is available for the current preset
     */
    public abstract boolean isAvailableFor(@NonNull Preset preset);

    /**
     * Returns the message to be displayed when requesting this permission
     */
    public String getRequestMessage(@NonNull Context context) {
        // Produces "label: rationale", for example the permission_request string, a colon and
        // space, then the subclass rationale.
        return String.format(
                "%s: %s",
                context.getString(R.string.permission_request),
                getRationale(context)
                );
    }

    /**
     * Checks if this permission class matches a requested (Android) permission
     */
    public final boolean matchesPermission(@Nullable String soughtPermission) {
        // Returns true at the first own string for which StringUtils.R with the sought string is
        // true; false if none is, including for an empty array.
        for (String permission: getPermissions()) {
            if (StringUtils.R(soughtPermission, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null array returns false before getPermissions is called.
     */
    public final boolean containsAnyPermission(@Nullable String[] grantedPerms) {
        if (grantedPerms == null) {
            return false;
        }
        for (String myPerm : getPermissions()) {
            for (String soughtPermission : grantedPerms) {
                // Any pairing of an own string with a granted string that passes StringUtils.R is
                // enough.
                if (StringUtils.R(soughtPermission, myPerm)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * All-of rule: one ungranted string makes the whole permission ungranted, while an empty array
     * yields true.
     */
    public boolean isGranted(@NonNull Context context) {
        for (String myPerm : getPermissions()) {
            if (!isPermissionGranted(context, myPerm)) {
                return false;
            }

        }
        return true;
    }

    protected boolean isPermissionGranted(@NonNull Context context, @NonNull String myPerm) {
        // An unsupported string counts as granted so it never blocks isGranted; otherwise the
        // d_2.a result must equal PERMISSION_GRANTED.
        return !isPermissionSupported(context, myPerm)
                || androidx.core.content.d_2.a(context, myPerm)
                == PackageManager.PERMISSION_GRANTED;
    }

    protected boolean isPermissionSupported(@NonNull Context context, @NonNull String myPerm) {
        // By default every string is supported; subclasses override this to exempt strings.
        return true;
    }

    public final boolean shouldShowRationale(@Nullable Activity activity) {
        if (activity == null) {
            // Without an activity no rationale can be queried, so the answer is false.
            return false;
        }
        boolean firstRun = false;
        for (String perm : getPermissions()) {
            // A platform rationale request for any string returns true at once.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                return true;
            }
            // For example, with two strings where neither needs a platform rationale but the
            // second was never requested, the result is true.
            firstRun |= PermissionRegistry.isNotRequested(activity, perm);
        }
        return firstRun;
    }

    public final void requestPermission(@NonNull Activity activity, int requestCode) {
        Logger.log(LOG_TAG, "Requesting permission: %s", this);
        // The passed requestCode is used here, not getRequestCode.
        ActivityCompat.requestPermissions(activity, getPermissions(), requestCode);
        if (activity != null) {
            for (String perm : getPermissions()) {
                // Marking each string as requested means later shouldShowRationale calls no longer
                // treat it as first-run.
                PermissionRegistry.markRequested(activity, perm);
            }
        }
    }

    /**
     * Same flow for a fragment; registry marking happens only when fragment.a0() is non-null, and
     * the log shows the joined strings instead of the object.
     */
    @Deprecated
    public final void requestPermissionFromFragment(@NonNull Fragment fragment, int requestCode) {
        Logger.log(LOG_TAG, "Requesting permission: %s", StringUtils.join(getPermissions(), ", "));
        fragment.requestPermissions(getPermissions(), requestCode);
        if (fragment.a0() != null) {
            for (String perm : getPermissions()) {
                PermissionRegistry.markRequested(fragment.a0(), perm);
            }
        }
    }


}
