/*
 * Shows a warning dialog once when the editor preferences still ask for it and the package named
 * in the check is not installed. The handler passed to the builder calls
 * IntentHelper.openUnreadInfo.
 */
package org.lansaza.lib.utils;

import android.content.Context;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.MaterialDialog;

import org.lansaza.lib.AppResources;
import org.lansaza.lib.EditorPrefs;
import org.lansaza.lib.IntentHelper;

public class RequiredPluginChecker {
    public static void showRequiredPluginDialog(@NonNull Context context) {
        if (EditorPrefs.getInstance(context).shouldShowUnreadPluginWarn()) {
            if (!PackageUtils.isPackageInstalled(context, "org.lansaza.booster")) {
                // Recording the flag first means the warning counts as shown however the dialog is
                // later closed.
                EditorPrefs.getInstance(context).setUnreadPluginWarnShown(true);
                new MaterialDialog.Builder(context)
                        .i1(AppResources.StringIds.dialog_warning_title)
                        .z(AppResources.StringIds.required_plugin_desc)
                        .E0(android.R.string.cancel)
                        .W0(android.R.string.ok)
                        .Q0((dialog, which) -> IntentHelper.openUnreadInfo(context))
                        .d1();
            }
        }
    }

}
