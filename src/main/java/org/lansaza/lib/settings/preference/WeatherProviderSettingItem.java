/*
 * Builds and runs the weather provider picker. buildProviderList fills an adapter in a fixed
 * order: four built-in sources, then the services of the KWeather app (only when it is installed
 * and its signature checks out), then other installed services for the same provider action, then
 * remote-config entries whose package is not already listed. performAction shows that list in a
 * dialog and keeps the dialog in a field that onItemSelected later dismisses. Choosing a plugin
 * that has a settings activity starts that activity. Its result returns through onActivityResult,
 * which either saves the chosen service or reopens the picker.
 */
package org.lansaza.lib.settings.preference;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import b.a.a.l;
import b.h.a.b.a.a_2;
import b.h.a.e.h_2;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

import org.lansaza.lib.KConfig;
import org.lansaza.lib.KEditorEnv;
import org.lansaza.lib.KEnv;
import org.lansaza.lib.KLog;
import org.lansaza.lib.firebase.RemoteConfigHelper;
import org.lansaza.lib.options.WeatherSource;
import org.lansaza.lib.settings.weather.BuiltinProviderItem;
import org.lansaza.lib.settings.weather.PluginProviderItem;
import org.lansaza.lib.settings.weather.ProviderItem;
import org.lansaza.lib.settings.weather.StoreProviderItem;
import org.lansaza.lib.utils.CrashHelper;
import org.lansaza.lib.utils.PackageHelper;
import org.lansaza.lib.weather.WeatherPlugin;

public class WeatherProviderSettingItem extends EnumListSettingItem implements l.g_2 {

    private static final String TAG = KLog.makeLogTag(WeatherProviderSettingItem.class);
    /**
     * Set by performAction and read by onItemSelected, so a selection can close the dialog that is
     * currently open.
     */
    private l dialog;

    public WeatherProviderSettingItem(String key) {
        super(key);
    }

    /**
     * selectedSource is the configured source name. Each item compares it with its own id to
     * decide whether its radio button is checked.
     */
    private a_2<ProviderItem> buildProviderList(Context context, String selectedSource) {
        final a_2<ProviderItem> adapter = new a_2<>();

        // Holds the package names of installed plugins already added. The remote-config step below
        // uses it to skip store entries for packages that are already installed.
        List<String> checkedProviders = new ArrayList<>();
        PackageManager pm = context.getPackageManager();

        // Built-in rows always come first, in this order, whatever is installed.
        adapter.c(new BuiltinProviderItem(WeatherSource.OWM, selectedSource));
        adapter.c(new BuiltinProviderItem(WeatherSource.YAHOO, selectedSource));
        adapter.c(new BuiltinProviderItem(WeatherSource.YRNO, selectedSource));
        adapter.c(new BuiltinProviderItem(WeatherSource.WEATHERCOM, selectedSource));

        // Services of the KWeather app are only listed when its signature is valid
        if (PackageHelper.isInstalled(context, "org.lansaza.weather")) {
            if (PackageHelper.hasValidSignature(context, "org.lansaza.weather")) {
                Intent kintent = new Intent("org.lansaza.api.weather.PROVIDER");
                kintent.setPackage("org.lansaza.weather");
                // GET_META_DATA makes each ResolveInfo carry its service meta-data, which is then
                // handed to WeatherPlugin.fromResolveInfo.
                List<ResolveInfo> services = pm.queryIntentServices(kintent, PackageManager.GET_META_DATA);
                if (services.size() == 0) {
                    KLog.warn(TAG, "KWeather has no services!");
                }
                for (ResolveInfo resolveInfo : services) {
                    WeatherPlugin plugin = WeatherPlugin.fromResolveInfo(pm, resolveInfo);
                    // Experimental KWeather services are hidden unless KEnv allows experimental
                    // features. The general pass below has no such check.
                    if (plugin.isExperimental() && !KEnv.allowsExperimental()) {
                        continue;
                    }
                    checkedProviders.add(plugin.getPackageName());
                    adapter.c(new PluginProviderItem(plugin, selectedSource));
                }
            } else {
                KLog.warn(TAG, "KWeather signature not valid, skipping!");
            }
        }

        // Any other installed provider, KWeather was handled above
        Intent intent = new Intent("org.lansaza.api.weather.PROVIDER");
        // This intent has no package set, so KWeather's services come back again here; the check
        // below skips them so they are not listed twice.
        List<ResolveInfo> services = pm.queryIntentServices(intent, PackageManager.GET_META_DATA);
        for (ResolveInfo resolveInfo : services) {
            WeatherPlugin plugin = WeatherPlugin.fromResolveInfo(pm, resolveInfo);
            if ("org.lansaza.weather".equals(plugin.getPackageName())) {
                continue;
            }
            checkedProviders.add(plugin.getPackageName());
            adapter.c(new PluginProviderItem(plugin, selectedSource));
        }

        // Remotely configured providers that are not installed yet
        try {
            Gson gson = KEnv.getGson();
            // Only a JsonSyntaxException is caught. Rows added before the failing entry stay in
            // the adapter, and the dialog still opens with the installed providers.
            JsonArray pluginList = gson.fromJson(
                    RemoteConfigHelper.getString("weather_providers"),
                    JsonArray.class);

            for (int i = 0; i < pluginList.size(); i++) {
                JsonObject item = pluginList.get(i).getAsJsonObject();
                WeatherPlugin plugin = gson.fromJson(item, WeatherPlugin.class);
                // The package name is read from the raw "pkg" field rather than from the mapped
                // plugin, and it is lower-cased before being compared with the installed names.
                String pkgName = item.get("pkg").getAsString();

                if (!checkedProviders.contains(pkgName.toLowerCase())) {
                    adapter.c(new StoreProviderItem(plugin, pkgName));
                }
            }
        } catch (JsonSyntaxException je) {
            CrashHelper.instance.report(context, je);
            KLog.warn(TAG, "Invalid Weather Provider Json");
        }

        // Selecting a row goes through this lambda with forceDialog false. A null view is ignored,
        // and the lambda always returns true.
        adapter.a((h_2<ProviderItem>) (view, itemAdapter, item, pos) -> {
            if (view != null) {
                onItemSelected(view.getContext(), item, false);
            }
            return true;
        });

        // Every item also gets a click listener. ProviderItem attaches it to the row's icon, and
        // this path passes forceDialog true.
        for (ProviderItem item : adapter.q()) {
            item.setOnClickListener(v -> onItemSelected(v.getContext(), item, true));
        }
        return adapter;
    }

    @Override
    protected String formatValue(Context context, String value) {
        // The stored value is ignored; the summary is always the label that KConfig currently
        // reports.
        return KConfig.getInstance(context).getWeatherLabel();
    }

    @Override
    public boolean performAction(final Context context) {
        KConfig config = KConfig.getInstance(context);

        l.a_2 builder = new l.a_2(context);
        builder.e(getTitle().getString(context));
        builder.c(android.R.string.cancel);
        // Builds the list with the configured source name so that the current provider's radio
        // button starts checked.
        builder.a(buildProviderList(context, config.getWeatherSourceName()), null);
        // Kept so that onItemSelected can dismiss the dialog once a choice is made.
        this.dialog = builder.d();
        return true;
    }

    @Override
    public boolean onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        // Only results for PluginProviderItem's shared request code are handled here; any other
        // result goes straight to super.
        if (requestCode == PluginProviderItem.requestCode) {
            if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("org.lansaza.weather.extra.SERVICE_NAME")) {
                try {
                    PackageManager pm = context.getPackageManager();
                    // SERVICE_NAME holds the string written by flattenToShortString in
                    // PluginProviderItem. An unparsable value gives null, which is handled like an
                    // unknown component: it is logged and nothing is saved, but the result still
                    // counts as handled.
                    ComponentName component = ComponentName.unflattenFromString(data.getStringExtra("org.lansaza.weather.extra.SERVICE_NAME"));
                    if (component == null) throw new PackageManager.NameNotFoundException();
                    WeatherPlugin plugin = WeatherPlugin.fromComponent(pm, component);
                    savePlugin(context, plugin);
                } catch (PackageManager.NameNotFoundException e) {
                    KLog.error(TAG, "Unable to get info for selected service", e);
                }
                return true;
            }
            // A cancelled result, or one without the extra, reopens the picker so the user can
            // choose again; the call then still falls through to super.
            performAction(context);
        }
        return super.onActivityResult(context, requestCode, resultCode, data);
    }

    /**
     * forceDialog is only forwarded to launchSettings. Whatever the item type, the open dialog is
     * dismissed afterwards.
     */
    private void onItemSelected(Context context, ProviderItem item, boolean forceDialog) {
        if (item instanceof BuiltinProviderItem) {
            setValue(context, ((BuiltinProviderItem) item).getSource().toString());
        } else if (item instanceof PluginProviderItem) {
            PluginProviderItem pItem = ((PluginProviderItem) item);
            WeatherPlugin plugin = pItem.getPlugin();
            // A plugin without a settings activity is saved at once. Otherwise nothing is saved
            // until onActivityResult receives the activity's result.
            if (plugin.getSettingsActivity() == null) {
                savePlugin(context, plugin);
            } else {
                pItem.launchSettings(context, forceDialog);
            }
        } else if (item instanceof StoreProviderItem) {
            KEditorEnv.openUrl(context, "https://plugins.example/weather");
        }

        if (this.dialog != null) {
            this.dialog.dismiss();
        }
    }

    private void savePlugin(Context context, WeatherPlugin plugin) {
        // Stores the PLUGIN marker as the setting's value and the chosen plugin in KConfig. Both
        // are needed for the plugin choice to be recorded.
        setValue(context, WeatherSource.PLUGIN.toString());
        KConfig.getInstance(context).setWeatherPlugin(plugin);
    }
}
