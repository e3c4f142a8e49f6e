/*
 * Describes notification posting for the AppPermission flow: POST_NOTIFICATIONS on Android 13 (API
 * 33) and newer, and nothing on older releases. It supplies an icon, strings and a request code,
 * and changes nothing on grant. It is offered only under version, build and battery-setting
 * conditions.
 */
package org.lansaza.lib.permission;

import static android.Manifest.permission.POST_NOTIFICATIONS;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.typeface.IIcon;

import java.util.Locale;

import org.lansaza.config.BuildEnv;
import org.lansaza.config.NotificationSettings;
import org.lansaza.lib.ContentFlags;
import org.lansaza.lib.render.Preset;
import org.lansaza.lib.utils.RequestCodes;

import resources.R;

public class NotificationPermission extends AppPermission {

    private final static int requestCode = RequestCodes.next();

    @Override
    public @NonNull String[] getPermissions() {
        // Below Android 13 the list is empty, since there is no runtime notification permission to
        // request there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[] { POST_NOTIFICATIONS };
        } else {
            return new String[] { };
        }
    }

    @Override
    public IIcon getIcon() {
        return CommunityMaterial.Icon.cmd_notification_clear_all;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_permission_notification;
    }

    @Override
    public String getRationale(@NonNull Context context) {
        // Lowercased with Locale.ROOT so the result does not depend on the device locale's casing
        // rules.
        return context.getString(R.string.permission_notification_rationale)
                .toLowerCase(Locale.ROOT);
    }

    @Override
    public int getRequestCode() {
        return requestCode;
    }

    @Override
    public String getTitle(@NonNull Context context) {
        return context.getString(R.string.permission_notification);
    }

    @Override
    public ContentFlags onGranted(@NonNull Context context) {
        // Granting triggers no broker or content change.
        return ContentFlags.NONE;
    }

    @Override
    public boolean isRelevantFor(@NonNull Preset preset) {
        Context context = preset.getRootModule().getKContext().getContext();
        // All three must hold: Android 13 or newer, a full build, and battery optimization not
        // enabled according to NotificationSettings.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                BuildEnv.isFullBuild() &&
                !NotificationSettings.isBatteryOptimizationEnabled(context);
    }

}
