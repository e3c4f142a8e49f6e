/*
 * Debug setting named "CRASH" with an empty value text; its action always throws
 * RuntimeException("Debug Crash") and never returns.
 */
package org.lansaza.lib.settings.preference;

import android.content.Context;

public class CrashSettingItem extends SettingItem {

    public CrashSettingItem() {
        super("CRASH");
    }

    @Override
    public boolean performAction(Context context) {
        throw new RuntimeException("Debug Crash");
    }

    @Override
    protected String formatValue(Context ctx, String value) {
        return "";
    }

}
