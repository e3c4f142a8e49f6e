package org.lansaza.lib.options;

import android.content.Context;

import org.lansaza.lib.KEnvType;
import org.lansaza.lib.annotation.Env;
import org.lansaza.lib.serialization.Labeled;
import org.lansaza.lib.utils.EnumOptions;

/**
 * The action to execute on touch
 */
public enum TouchAction implements Labeled {
    NONE,
    KUSTOM_ACTION,
    LAUNCH_APP,
    LAUNCH_SHORTCUT,
    LAUNCH_ACTIVITY,
    MUSIC,
    SWITCH_GLOBAL,
    OPEN_LINK,
    @Env(KEnvType.WATCHFACE) OPEN_COMPLICATION,
    TRIGGER_FLOW,
    CHANGE_VOLUME,
    DISABLED;

    /**
     * returns true if the type has a target
     *
     * @return the boolean
     */
    public boolean hasTarget() {
        // Launch intents plus OPEN_LINK, MUSIC and CHANGE_VOLUME carry a target; NONE,
        // KUSTOM_ACTION, SWITCH_GLOBAL, OPEN_COMPLICATION, TRIGGER_FLOW and DISABLED do not.
        return isIntent() || (this == OPEN_LINK || this == MUSIC || this == CHANGE_VOLUME);
    }

    /**
     * Returns true if the type is an intent
     *
     * @return the boolean
     */
    public boolean isIntent() {
        // A subset of hasTarget.
        return this == LAUNCH_APP || this == LAUNCH_ACTIVITY || this == LAUNCH_SHORTCUT;
    }

    /* (non-Javadoc)
     * @see org.lansaza.lib.serialization.Labeled#label(android.content.Context)
     */
    @Override
    public String label(Context context) {
        return EnumOptions.getLocalizedLabel(context, this);
    }
}
