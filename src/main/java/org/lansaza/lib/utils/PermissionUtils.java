/*
 * Shows a warning dialog when the configuration says a plugin warning is due and the required
 * package is not installed, and marks the warning as shown before the dialog appears.
 */
package org.lansaza.lib.utils;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

import org.lansaza.lib.KEditorConfig;
import org.lansaza.lib.KEditorEnv;
import org.lansaza.lib.R;

public class PermissionUtils {

    public static void checkRequiredPlugin(final Context context) {
        // Shown only when the warning is due and the org.lansaza.unread package is absent.
        if (KEditorConfig.getInstance(context).shouldShowPluginWarning()
                && !PackageHelper.isPackageInstalled(context, "org.lansaza.unread")) {
            // The flag is stored before the dialog is shown, so it is recorded even when the user
            // cancels.
            KEditorConfig.getInstance(context).setPluginWarnShown(true);
            MaterialDialog.Builder b = new MaterialDialog.Builder(context);
            b.title(R.string.dialog_warning_title);
            b.content(R.string.required_plugin_desc);
            b.negativeText(android.R.string.cancel);
            b.positiveText(android.R.string.ok);
            // Only the OK button opens the plugin information; Cancel just dismisses the dialog.
            b.onPositive((dialog, which) -> KEditorEnv.openUnreadInfo(context));
            b.show();
        }
    }
}
