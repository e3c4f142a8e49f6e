/*
 * Keyless settings entry that calls openGoPro when tapped inside a DrawerActivity. In any other
 * context the tap does nothing, but it still returns true.
 */
package org.lansaza.lib.settings.preference;

import android.content.Context;

import org.lansaza.lib.editor.DrawerActivity;

public class GoProSettingItem extends SettingItem {

    protected GoProSettingItem() {
        super(null);
    }

    @Override
    public boolean performAction(Context context) {
        if (context instanceof DrawerActivity) {
            DrawerActivity da = (DrawerActivity) context;
            da.openGoPro();
        }
        return true;
    }

    @Override
    protected String formatValue(Context context, String value) {
        // Shows no summary value.
        return "";
    }
}
