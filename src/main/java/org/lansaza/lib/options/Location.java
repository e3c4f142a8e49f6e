/*
 * Picks one of four stored weather locations and labels each choice with the saved location's
 * name.
 */
package org.lansaza.lib.options;

import android.content.Context;

import org.lansaza.config.WeatherPrefs;
import org.lansaza.lib.serialization.Labeled;
import org.lansaza.lib.utils.EnumOptions;

public enum Location implements Labeled {
    DEFAULT,
    PRIMARY,
    ALT1,
    ALT2,
    ALT3;

    /**
     * DEFAULT shares slot 0 with PRIMARY, so both read the same stored location.
     */
    public int index() {
        switch (this) {
            case PRIMARY:
                return 0;
            case ALT1:
                return 1;
            case ALT2:
                return 2;
            case ALT3:
                return 3;
            default:
                return 0;
        }
    }

    @Override
    public String label(Context context) {
        final LocationPreference location = WeatherPrefs.Statics.get(context).getLocation(index());
        // A location without a saved name shows as GPS; for example, an unnamed ALT2 gives its
        // localized label followed by (GPS).
        String locationDesc = location.getName() != null ? location.getName() : "GPS";
        return String.format("%s (%s)", EnumOptions.getLocalizedLabel(context, this), locationDesc);
    }
}
