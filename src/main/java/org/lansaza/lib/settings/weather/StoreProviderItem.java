/*
 * Represents a plugin listed in remote config whose package is not installed. Its title,
 * description and capabilities come from the plugin data parsed from that config. The store icon
 * it always returns makes the icon visible and clickable.
 */
package org.lansaza.lib.settings.weather;

import android.content.Context;

import b.h.c.d.a_2;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import org.lansaza.lib.weather.WeatherPlugin;

public class StoreProviderItem extends ProviderItem {

    private final String packageName;
    private final WeatherPlugin plugin;

    public StoreProviderItem(WeatherPlugin plugin, String packageName) {
        // Always unselected, since an uninstalled plugin cannot be the configured source.
        super(false);
        this.packageName = packageName;
        this.plugin = plugin;
    }

    @Override
    protected String getTitle(Context context) {
        return plugin.getTitle();
    }

    @Override
    protected String getDescription() {
        return plugin.getDescription();
    }

    @Override
    protected int getForecastDays() {
        return plugin.getForecastDays();
    }

    @Override
    protected int getHourlyCount() {
        return plugin.getHourlyCount();
    }

    @Override
    protected int getHourlyMax() {
        return plugin.getHourlyMax();
    }

    @Override
    protected a_2 getIcon() {
        // Never null, so the row's icon stays visible. Its click listener sends
        // WeatherProviderSettingItem down the store branch, which opens the plugins URL.
        return CommunityMaterial.a_2.cmd_google_play;
    }

    @Override
    protected boolean hasChanceOfRain() {
        return plugin.hasChanceOfRain();
    }

    @Override
    protected boolean hasPrecipitation() {
        return plugin.hasPrecipitation();
    }
}
