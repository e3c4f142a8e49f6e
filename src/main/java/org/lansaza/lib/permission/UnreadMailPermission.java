/*
 * Represents the unread-mail permission group: three platform permissions plus the Gmail
 * content-provider permission, mapping a grant to the CALENDAR content flag. isPermissionAvailable
 * reports the provider string as unavailable when the Gmail package is missing, and the other
 * strings defer to the superclass check.
 */
package org.lansaza.lib.permission;

import android.Manifest;
import android.content.Context;

import androidx.annotation.NonNull;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.typeface.IIcon;

import org.lansaza.lib.ContentFlags;
import org.lansaza.lib.render.Preset;
import org.lansaza.lib.utils.PackageUtils;
import org.lansaza.lib.utils.RequestCodes;

import res.R;

public class UnreadMailPermission extends AppPermission {
    private static final int REQUEST_CODE = RequestCodes.next();

    /**
     * Package whose installation decides whether the provider permission is considered at all.
     */
    private static final String GMAIL_PACKAGE = "com.google.android.gm";
    /**
     * Matches the string checked in isPermissionAvailable, so keep the two in sync.
     */
    private static final String GMAIL_PROVIDER_PERMISSION = "com.google.android.gm" +
            ".permission.READ_CONTENT_PROVIDER";

    @Override
    @NonNull
    public String[] getPermissions() {
        // The provider string sits beside three platform permissions, so the whole set is
        // requested in a single call.
        return new String[] {
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.GET_ACCOUNTS,
                GMAIL_PROVIDER_PERMISSION
        };
    }

    @Override
    public int getRequestCode() {
        return REQUEST_CODE;
    }

    @Override
    public String getTitle(@NonNull Context context) {
        return context.getString(R.string.permission_unread_state);
    }

    @Override
    public String getRationale(@NonNull Context context) {
        return context.getString(R.string.permission_unread_rationale);
    }

    @Override
    public ContentFlags onGranted(@NonNull Context context) {
        // A grant maps to the CALENDAR content flag.
        return ContentFlags.CALENDAR;
    }
    @Override
    public IIcon getIcon() {
        return CommunityMaterial.Icon.cmd_email_open;
    }
    @Override
    public int getIconRes() {
        return R.drawable.ic_permission_unread;
    }

    @Override
    public boolean isRelevantFor(@NonNull Preset preset) {
        // Only presets whose update flags include 32768 need this permission.
        return preset.getUpdateFlags().hasFlags(32768);
    }

    @Override
    protected boolean isPermissionAvailable(@NonNull Context context, @NonNull String myPerm) {
        // The provider string is reported unavailable only when the Gmail package is absent; every
        // other case, including the installed one, defers to the superclass.
        if (GMAIL_PROVIDER_PERMISSION.equals(myPerm)
                &&  !PackageUtils.isPackageInstalled(context, GMAIL_PACKAGE)) {
            return false;
        }
        return super.isPermissionAvailable(context, myPerm);
    }
}
