/*
 * How a global switch is driven. MANUAL_TIMER alone reports a timer, and MANUAL_FORMULA alone
 * supports expressions; labels come from EnumOptions.getLocalizedLabel.
 */
package org.lansaza.lib.options;

import android.content.Context;

import org.lansaza.lib.serialization.Labeled;
import org.lansaza.lib.utils.EnumOptions;

public enum GlobalSwitchMode implements Labeled {
    MANUAL, MANUAL_TIMER, MANUAL_FORMULA;

    public boolean hasTimer() {
        return this == MANUAL_TIMER;
    }

    public boolean expressionSupported() {
        return this == MANUAL_FORMULA;
    }

    @Override
    public String label(Context ctx) {
        return EnumOptions.getLocalizedLabel(ctx, this);
    }
}
