/*
 * Adapts one of the WeatherSource constants to a provider list row, reading its title and
 * capabilities from the enum. It has no description and no icon, so it can only be chosen by
 * selecting the row.
 */
package org.lansaza.lib.settings.weather;

import android.content.Context;

import b.h.c.d.a_2;

import org.lansaza.lib.options.WeatherSource;

public class BuiltinProviderItem extends ProviderItem {

    private final WeatherSource source;

    public BuiltinProviderItem(WeatherSource source, String selectedSource) {
        // The match ignores case, so a stored name that differs only in letter case still checks
        // this row.
        super(source.toString().equalsIgnoreCase(selectedSource));
        this.source = source;
    }

    @Override
    protected String getTitle(Context context) {
        return source.getLabel(context);
    }

    @Override
    protected String getDescription() {
        // An empty description adds nothing to the summary details.
        return "";
    }

    @Override
    protected int getForecastDays() {
        return source.getForecastDays();
    }

    @Override
    protected int getHourlyCount() {
        return source.getHourlyCount();
    }

    @Override
    protected int getHourlyMax() {
        return source.getHourlyMax();
    }

    @Override
    protected a_2 getIcon() {
        // With a null icon, ProviderItem hides the icon view and clears its click listener.
        return null;
    }

    @Override
    protected boolean hasChanceOfRain() {
        return source.hasChanceOfRain();
    }

    @Override
    protected boolean hasPrecipitation() {
        return source.hasPrecipitation();
    }

    public WeatherSource getSource() {
        return source;
    }
}
