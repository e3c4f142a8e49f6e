/*
 * Wraps one Permission as a preset check. Its title, message and icon come from the permission. It
 * applies when the permission is enabled for the preset, and it is satisfied when all of its
 * permissions are held. The permission's own id serves as the request code, so results come back
 * to onResult here.
 */
package org.lansaza.lib.editor.validate;

import android.app.Activity;
import android.content.Context;

import org.lansaza.lib.KEnv;
import org.lansaza.lib.KLog;
import org.lansaza.lib.KUpdateFlags;
import org.lansaza.lib.permission.Permission;
import org.lansaza.lib.render.Preset;
import org.lansaza.lib.utils.Dialogs;

class PermissionPresetCheck extends PresetCheck {

    private static final String TAG = KLog.makeLogTag(PermissionPresetCheck.class);
    private final Permission permission;

    protected PermissionPresetCheck(Context context, Permission permission1) {
        super(context, permission1.getTitle(context), permission1.getRequestMessage(context), permission1.getIcon());
        this.permission = permission1;
    }

    @Override
    public boolean isSatisfied(Context context) {
        return permission.hasAllPermissions(context);
    }

    @Override
    public int getId() {
        return permission.getId();
    }

    @Override
    public boolean appliesTo(Context context, Preset preset, boolean fullCheck) {
        return permission.isEnabled(preset);
    }

    @Override
    public KUpdateFlags onResult(Context context, int resultCode, Object result) {
        // Ignores results that are not a String naming this permission. A resultCode of 0 is
        // treated as granted, and anything else is logged as a denial.
        if ((result instanceof String) && permission.matchesPermission((String) result)) {
            if (resultCode == 0) {
                KUpdateFlags extraFlags = permission.onGranted(context);
                // An update is requested with the flags from onGranted, and the same flags are
                // returned to the caller.
                KEnv.requestUpdate(context, TAG, extraFlags);
                return extraFlags;
            }
            KLog.w(TAG, "Denied access to permission: " + permission.getTitle(context));
        }
        return KUpdateFlags.NONE;
    }

    @Override
    public void resolve(Activity activity) {
        Dialogs.requestPermissionWithRequestCode(activity, permission, Integer.valueOf(getId()));
    }
}
