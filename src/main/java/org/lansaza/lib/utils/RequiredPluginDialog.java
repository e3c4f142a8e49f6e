package org.lansaza.lib.utils;

import android.content.Context;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.MaterialDialog;

import org.lansaza.lib.AppPrefs;
import org.lansaza.lib.AppResourceIds;
import org.lansaza.lib.PluginInstaller;

/**
 * Required plugin dialog
 */
public class RequiredPluginDialog {

    /**
     * Shows the dialog explaining there are components needing an external plugin
     * and offers to install the Booster Pack
     *
     * @param context The {@link Context}
     */
    public static void showRequiredBoosterDialog(@NonNull Context context) {
         // Shown only while the plugin-required flag is set and the org.lansaza.booster package is
         // not installed. The registered click callback starts the booster install through
         // PluginInstaller.
         if (AppPrefs.getInstance(context).isPluginRequired() && !PackageUtils.isPackageInstalled(context, "org.lansaza.booster")) {
            AppPrefs.getInstance(context).setPluginRequired(false);
            new MaterialDialog.Builder(context)
                    .i1(AppResourceIds.StringIds.dialog_warning_title)
                    .z(AppResourceIds.StringIds.required_plugin_desc)
                    .E0(android.R.string.cancel)
                    .W0(android.R.string.ok)
                    .Q0((dialog, which) -> PluginInstaller.installBooster(context))
                    .d1();
        }
    }
}
