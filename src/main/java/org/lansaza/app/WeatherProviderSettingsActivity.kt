/*
 * Lists the weather sources as radio entries and saves the one the user picks. Built-in sources
 * are stored at once and the screen closes. Plugin sources go through verifyAndApplySource, where
 * WeatherSourceViewModel runs a licence check. If the check succeeds, the source is stored. If it
 * fails, the plugin's subscription screen opens, and its result comes back in onActivityResult,
 * which retries the same check. The view model's sourceData is observed so that the entries are
 * rebuilt whenever it changes. While sourceData holds a source, other plugin entries are disabled
 * and that source shows progress.
 */
package org.lansaza.app

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import kotlin.Result
import java.util.EnumSet
import org.lansaza.config.BuildEnv
import org.lansaza.config.ThemeSettings
import org.lansaza.config.WeatherPrefs
import org.lansaza.lib.Logger
import org.lansaza.lib.appsettings.data.AppSettingsEntry
import org.lansaza.lib.appsettings.data.AppSettingsEntryType
import org.lansaza.lib.appsettings.viewmodel.WeatherSourceViewModel
import org.lansaza.lib.brokers.BrokerManager
import org.lansaza.lib.brokers.BrokerType
import org.lansaza.lib.brokers.LocationBroker
import org.lansaza.lib.extensions.appendIf
import org.lansaza.lib.extensions.collapseSpaces
import org.lansaza.lib.extensions.getVersionCode
import org.lansaza.lib.extensions.isPackageInstalled
import org.lansaza.lib.extensions.themeColor
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.options.WeatherSource
import org.lansaza.lib.AppEnvironment
import org.lansaza.lib.utils.setupToolbar
import org.lansaza.lib.utils.RequestCodes
import app.marker.RuntimeRetainedMarker

/**
 * Settings screen for the weather provider.
 */
class WeatherProviderSettingsActivity : BaseSettingsActivity() {

    /**
     * Set in onCreate. Before that it is null, and every ?. use on it is skipped, so plugin
     * entries then count as having no licence check running.
     */
    private var viewModel: WeatherSourceViewModel? = null

    override val analyticsName = "weatherprovider"

    override fun getCategoryTitle() = getString(R.string.settings_weather)

    /**
     * Handles the return from launchWeatherPluginSettings. The service name comes back with the
     * "backend." prefix that was added there, and the prefix is stripped so valueOf sees the bare
     * enum name, for example "backend.X" becomes "X". A missing extra value becomes "", which
     * valueOf rejects with IllegalArgumentException. That error is only logged. super is called in
     * every case.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (requestCode == REQUEST_CODE &&
            resultCode == Activity.RESULT_OK &&
            intent?.hasExtra("org.lansaza.weather.extra.SERVICE_NAME") == true
        ) {
            try {
                val serviceName = intent
                    .getStringExtra("org.lansaza.weather.extra.SERVICE_NAME")
                    ?.replace("backend.", "") ?: ""
                verifyAndApplySource(WeatherSource.valueOf(serviceName))
            } catch (e: PackageManager.NameNotFoundException) {
                Logger.error(logTag, "Unable to get info for selected service", e)
                AppEnvironment.showErrorToast(this, e)
            } catch (e: IllegalArgumentException) {
                Logger.error(logTag, "Unknown service name", e)
            }
        }
        super.onActivityResult(requestCode, resultCode, intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The observer is bound to this activity's lifecycle, and every new sourceData value
        // triggers a full reload of the entries.
        viewModel = ViewModelProvider(this).get(WeatherSourceViewModel::class.java).also {
            it.sourceData.observe(this) { source -> handleSourceChanged(source) }
        }
        setupToolbar(getString(R.string.settings_weather_provider))
    }

    /**
     * Adds the built-in sources first. When plugin support exists, it then adds a divider, then
     * either an install prompt or an outdated-plugin warning, then the plugin sources. The plugin
     * sources are listed even when the plugin is missing, and configurePluginSourceEntry disables
     * them in that case.
     */
    override suspend fun loadSettingEntries(): List<AppSettingsEntry> {
        val result = ArrayList<AppSettingsEntry>()
        val weatherConfig = WeatherPrefs.Statics.get(this)
        val currentSource = weatherConfig.providerName

        val weatherPluginInstalled = isPackageInstalled("org.lansaza.weather")
        // Sources marked by isHiddenSource are shown only in dev builds. PLUGIN itself and sources
        // that need the plugin are left out here.
        val defaultSources = EnumSet.allOf(WeatherSource::class.java).filter {
            it != WeatherSource.PLUGIN && !it.requiresPlugin()
        }.filter { BuildEnv.isDevBuild() || !it.isHiddenSource() }
        for (source in defaultSources) {
            result.add(AppSettingsEntry.create {
                configureWeatherSourceEntry(source, this@WeatherProviderSettingsActivity, currentSource, this)
            })
        }
        // Weather Plugin
        if (BuildEnv.hasPluginSupport()) {
            result.add(AppSettingsEntry.create(type = AppSettingsEntryType.SETTINGS_DIVIDER))
            // The warning entry is added only when the installed plugin's version code is below
            // the required minimum. A current plugin adds no entry here.
            if (!weatherPluginInstalled) {
                result.add(AppSettingsEntry.create(type = AppSettingsEntryType.SETTINGS_WEATHER_PLUGIN))
            } else {
                @Suppress("DEPRECATION")
                if (getVersionCode("org.lansaza.weather") < 120019705) {
                    result.add(AppSettingsEntry.create {
                        configurePluginInvalidEntry(this@WeatherProviderSettingsActivity, this)
                    })
                }
            }

            val pluginSources = EnumSet.allOf(WeatherSource::class.java).filter {
                it.requiresPlugin()
            }.filter { BuildEnv.isDevBuild() || !it.isHiddenSource() }
            for (source in pluginSources) {
                result.add(AppSettingsEntry.create {
                    configurePluginSourceEntry(
                        source,
                        this@WeatherProviderSettingsActivity,
                        currentSource,
                        weatherPluginInstalled,
                        this
                    )
                })
            }
        }
        return result
    }

    private fun configureWeatherSourceEntry(
        source: WeatherSource,
        activity: WeatherProviderSettingsActivity,
        currentSource: String,
        entry: AppSettingsEntry
    ) {
        entry.titleString = source.label(activity.applicationContext)
        // Both built-in and plugin entries use the same summary built from the source's forecast
        // capabilities.
        entry.textPrefix = activity.buildForecastSummary(
            source.forecastDays,
            source.hourlyForecast,
            source.hourlyStep,
            source.hasChanceOfRain(),
            source.hasPrecipitations(),
            source.getExtraInfo(activity)
        )
        entry.isRadioButton = true
        // The stored provider name is matched against the enum name without regard to case.
        entry.isRadioButtonChecked = currentSource.equals(source.toString(), ignoreCase = true)
        // Built-in sources skip the licence check and are saved directly, which also closes the
        // screen.
        entry.clickCallback = { selectWeatherSource(activity, source, it) }
    }

    private fun selectWeatherSource(
        activity: WeatherProviderSettingsActivity,
        source: WeatherSource,
        entry: AppSettingsEntry
    ) {
        WeatherPrefs.Statics.get(activity.applicationContext).setWeatherProvider(source)
        activity.finish()
    }

    private fun configurePluginInvalidEntry(
        activity: WeatherProviderSettingsActivity,
        entry: AppSettingsEntry
    ) {
        entry.titleRes = R.string.settings_weather_plugin_invalid
        entry.textPrefixRes = R.string.settings_weather_plugin_outdated
        // The outdated warning opens the plugin's store listing, so the user can update the plugin
        // there.
        entry.clickCallback = { openWeatherPluginStore(activity, it) }
        entry.iconDrawableRes = R.drawable.ic_action_warning
    }

    private fun openWeatherPluginStore(
        activity: WeatherProviderSettingsActivity,
        entry: AppSettingsEntry
    ) {
        BuildEnv.openStoreListing(activity.applicationContext, "org.lansaza.weather")
    }

    private fun configurePluginSourceEntry(
        source: WeatherSource,
        activity: WeatherProviderSettingsActivity,
        currentSource: String,
        weatherPluginInstalled: Boolean,
        entry: AppSettingsEntry
    ) {
        entry.titleString = source.label(activity.applicationContext)
        entry.textPrefix = activity.buildForecastSummary(
            source.forecastDays,
            source.hourlyForecast,
            source.hourlyStep,
            source.hasChanceOfRain(),
            source.hasPrecipitations(),
            source.getExtraInfo(activity)
        )
        entry.isRadioButton = true
        entry.isRadioButtonChecked = currentSource.equals(source.toString(), ignoreCase = true)
        // Enabled only if the plugin is installed and no licence check runs for another source. A
        // null value (no check running) counts as a match.
        entry.entryEnabled = weatherPluginInstalled && viewModel?.sourceData?.value.let {
            it == null || it == source
        }
        // Shows progress only while the licence check runs for exactly this source.
        entry.isLoading = viewModel?.sourceData?.value == source
        // Plugin sources are not saved here. The click starts the licence check, and the source is
        // saved only if the check succeeds.
        entry.clickCallback =
            { applySourceSelection(activity, source, it) }
    }

    private fun applySourceSelection(
        activity: WeatherProviderSettingsActivity,
        source: WeatherSource,
        entry: AppSettingsEntry
    ) {
        activity.verifyAndApplySource(source)
    }

    /**
     * Builds dash-prefixed lines, then turns newlines into spaces and runs collapseSpaces. For 7
     * days, hourly 48 with step 3, and only chance of rain, the result is "- F: 7 D - H: 48/3 Hr -
     * R", where F, D, H, Hr and R are the resource texts. The hourly line appears only when
     * hourlyForecast is above 0. A non-blank extra is added as " (extra)" after the last item.
     */
    @SuppressLint("DefaultLocale")
    private fun buildForecastSummary(
        forecastDays: Int,
        hourlyForecast: Int,
        hourlyStep: Int,
        hasPrecipitationsProb: Boolean,
        hasPrecipitationsInfo: Boolean,
        extra: String = ""
    ): String {
        val summary = StringBuilder()
        summary.append("- ").append(getString(R.string.settings_weather_forecast)).append(": ")
            .append(forecastDays).append(" ").append(getString(R.string.settings_weather_days))
            .append("\n")
        summary.appendIf(
            hourlyForecast > 0,
            "- %s: %d/%d %s\n".format(
                getString(R.string.settings_weather_forecast_hourly),
                hourlyForecast,
                hourlyStep,
                getString(R.string.settings_weather_hours)
            )
        )
        summary.appendIf(
            hasPrecipitationsProb,
            "- %s\n".format(getString(R.string.settings_weather_chance_of_rain))
        )
        summary.appendIf(
            hasPrecipitationsInfo,
            "- %s\n".format(getString(R.string.settings_weather_precipitations))
        )
        summary.appendIf(extra.isNotBlank(), " ($extra)")
        return summary
            .toString()
            .replace('\n', ' ')
            .collapseSpaces()
    }

    /**
     * The value itself is not used. A reload recomputes entryEnabled and isLoading for every entry
     * from the view model's current value.
     */
    private fun handleSourceChanged(source: WeatherSource?) {
        reloadSettings()
    }

    /**
     * Opens the plugin's subscription screen by explicit component. It passes the source with a
     * "backend." prefix, the current theme as DARK or LIGHT, the accent colour and whether this is
     * a dev build. The result returns to onActivityResult under REQUEST_CODE.
     */
    private fun launchWeatherPluginSettings(source: WeatherSource) {
        val intent = Intent()
        intent.component = ComponentName(
            "org.lansaza.weather",
            "org.lansaza.weather.SubscriptionSettingsActivity"
        )
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        intent.putExtra(
            "org.lansaza.weather.extra.SERVICE_NAME",
            "backend.$source"
        )
        intent.putExtra(
            "org.lansaza.weather.extra.THEME",
            ThemeSettings.getInstance(this).getTheme(true).let { if (it.isDark) "DARK" else "LIGHT" }
        )
        intent.putExtra(
            "org.lansaza.weather.extra.ACCENT_COLOR",
            themeColor(R.attr.colorAccent)
        )
        intent.putExtra("org.lansaza.weather.extra.EXPLICIT", BuildEnv.isDevBuild())
        startActivityForResult(intent, REQUEST_CODE)
    }

    private fun verifyAndApplySource(source: WeatherSource) {
        val locationBroker =
            BrokerManager.getInstance(applicationContext).getBroker(BrokerType.LOCATION) as LocationBroker
        // The plugin subscriptions are sent to the core service before the license check is requested.
        locationBroker.notifySubsChanged()
        // On success, the source is stored and the screen closes. On failure, the error is logged
        // and the plugin's subscription screen opens for this source, which can lead back into
        // this method through onActivityResult.
        viewModel?.setSource(this, source) { result: Result<Boolean> ->
            if (result.isSuccess) {
                WeatherPrefs.Statics.get(applicationContext).setWeatherProvider(source)
                finish()
            } else {
                Logger.error(logTag, "License invalid", result.exceptionOrNull())
                launchWeatherPluginSettings(source)
            }
        }

        // Runs right after setSource is called, without waiting for its callback, so the list is
        // rebuilt while the check is still pending.
        reloadSettings()
    }

    /**
     * Finds the enum constant's own field by name through reflection. The constant counts as
     * hidden when that field carries the RuntimeRetainedMarker annotation.
     */
    private fun WeatherSource.isHiddenSource(): Boolean {
        return WeatherSource::class.java.getField(name).getAnnotation(RuntimeRetainedMarker::class.java) != null
    }

    companion object {
        /**
         * Assigned once when the class is initialised. onActivityResult compares against it to
         * pick out results from the plugin's subscription screen.
         */
        val REQUEST_CODE = RequestCodes.next()
    }
}
