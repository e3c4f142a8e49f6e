/*
 * What a click triggers, from nothing to opening the editor, toggling a switch or launching an
 * app, each with a localized label.
 */
package org.lansaza.lib.options;

import android.content.Context;

import org.lansaza.lib.serialization.Labeled;
import org.lansaza.lib.utils.EnumOptions;

public enum ClickAction implements Labeled {
    NONE, OPEN_EDITOR, TOGGLE_SWITCH, LAUNCH_APP;

    @Override
    public String label(Context ctx) {
        return EnumOptions.getLocalizedLabel(ctx, this);
    }

}
