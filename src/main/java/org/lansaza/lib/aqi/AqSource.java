package org.lansaza.lib.aqi;

import android.content.Context;

import org.lansaza.lib.serialization.Labeled;
import org.lansaza.lib.utils.EnumOptions;

/**
 * Where air quality data comes from; the settings keep it by name.
 */
public enum AqSource implements Labeled {
    WAQI;

    @Override
    public String label(Context context) {
        return EnumOptions.getLocalizedLabel(context, this);
    }
}
