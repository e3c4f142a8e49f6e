/*
 * Turns an installed weather plugin service into a provider list row. The row is selected when the
 * plugin's source id matches the configured name, ignoring case. launchSettings starts the
 * plugin's settings activity for a result, passing the service name, theme, accent colour and how
 * it was opened. WeatherProviderSettingItem recognises the result by the shared static request
 * code.
 */
package org.lansaza.lib.settings.weather;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import b.h.c.d.a_2;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import org.lansaza.lib.KEditorConfig;
import org.lansaza.lib.KLog;
import org.lansaza.lib.R;
import org.lansaza.lib.utils.ThemeUtils;
import org.lansaza.lib.utils.UniqueStaticID;
import org.lansaza.lib.weather.WeatherPlugin;

public class PluginProviderItem extends ProviderItem {
    private static final String TAG = KLog.makeLogTag(PluginProviderItem.class);
    /**
     * Generated once when the class loads and shared by all instances; onActivityResult compares
     * against this same value.
     */
    public static final int requestCode = UniqueStaticID.generate();

    private final WeatherPlugin plugin;

    public PluginProviderItem(WeatherPlugin plugin, String selectedSource) {
        super(plugin.getSourceId().equalsIgnoreCase(selectedSource));
        this.plugin = plugin;
    }

    public void launchSettings(Context context, boolean forceDialog) {
        ComponentName component = plugin.getSettingsActivity();
        // A plugin without a settings activity launches nothing.
        if (component != null) {
            // startActivityForResult needs an Activity. From any other context only a warning is
            // logged and nothing starts.
            if (context instanceof Activity) {
                KEditorConfig editorConfig = KEditorConfig.getInstance(context);
                ComponentName sourceComponent = plugin.getServiceComponent();
                Intent pluginIntent = new Intent();
                pluginIntent.setComponent(component);
                pluginIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // Short flattened form of the service component, which onActivityResult turns back
                // into a ComponentName.
                pluginIntent.putExtra("org.lansaza.weather.extra.SERVICE_NAME", sourceComponent.flattenToShortString());
                // Passes the editor's dark or light theme and its accent colour to the plugin's
                // screen.
                pluginIntent.putExtra("org.lansaza.weather.extra.THEME", editorConfig.isDarkTheme() ? "DARK" : "LIGHT");
                pluginIntent.putExtra("org.lansaza.weather.extra.ACCENT_COLOR", ThemeUtils.instance.getAttrColor(context, R.attr.colorAccent));
                // True when the settings icon was clicked and false when the row was selected, as
                // passed by WeatherProviderSettingItem.
                pluginIntent.putExtra("org.lansaza.weather.extra.EXPLICIT", forceDialog);
                ((Activity) context).startActivityForResult(pluginIntent, requestCode);
            } else {
                KLog.warn(TAG, "Trying to launch settings from a non activity context!");
            }
        }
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
        // The settings icon appears only when d() returns true. Otherwise null hides the icon and
        // clears its listener.
        return (d()) ? CommunityMaterial.a_2.cmd_settings : null;
    }

    @Override
    protected boolean hasChanceOfRain() {
        return plugin.hasChanceOfRain();
    }

    @Override
    protected boolean hasPrecipitation() {
        return plugin.hasPrecipitation();
    }

    public WeatherPlugin getPlugin() {
        return plugin;
    }
}
