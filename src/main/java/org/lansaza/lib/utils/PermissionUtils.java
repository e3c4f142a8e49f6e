package org.lansaza.lib.utils;

import android.content.Context;

import b.a.a.l;

import org.lansaza.lib.KEditorConfig;
import org.lansaza.lib.KEditorEnv;
import org.lansaza.lib.R;

public class PermissionUtils {

    public static void checkRequiredPlugin(final Context context) {
        // Shown only when the warning is due and the org.lansaza.unread package is absent.
        if (KEditorConfig.getInstance(context).shouldShowPluginWarning()
                && !PackageHelper.isPackageInstalled(context, "org.lansaza.unread")) {
            // The flag is set before the dialog opens, whichever button is pressed.
            KEditorConfig.getInstance(context).setPluginWarnShown(true);
            l.a_2 b = new l.a_2(context);
            b.f(R.string.dialog_warning_title);
            b.a(R.string.required_plugin_desc);
            b.c(android.R.string.cancel);
            b.e(android.R.string.ok);
            b.d((dialog, which) -> KEditorEnv.openUnreadInfo(context));
            b.d();
        }
    }
}
