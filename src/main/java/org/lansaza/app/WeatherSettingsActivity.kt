package org.lansaza.app

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import kotlin.math.roundToInt
import org.joda.time.DateTimeZone
import org.lansaza.app.settings.R
import org.lansaza.config.LocaleConfig
import org.lansaza.lib.appsettings.data.AppSettingsEntry
import org.lansaza.lib.appsettings.viewmodel.WeatherSettingsViewModel
import org.lansaza.lib.brokers.BrokerManager
import org.lansaza.lib.brokers.BrokerType
import org.lansaza.lib.brokers.LocationBroker
import org.lansaza.lib.extensions.capitalizeWords
import org.lansaza.lib.extensions.linkify
import org.lansaza.lib.extensions.toFahrenheit
import org.lansaza.lib.options.WeatherSource
import org.ocpsoft.prettytime.PrettyTime

/**
 * Settings screen for weather: the provider entry plus a manual refresh entry whose text and icon
 * follow the view model's state.
 */
class WeatherSettingsActivity : BaseSettingsActivity() {

    override val analyticsName: String
        get() = "settings_weather"

    private var viewModel: WeatherSettingsViewModel? = null

    override suspend fun loadSettingEntries(): List<AppSettingsEntry> {
        return listOf(
                AppSettingsEntry("settings_weather_provider") {
                    titleRes = R.string.settings_weather_provider
                    textPrefixRes = R.string.settings_weather_provider_desc
                    value = configClient.getEnum(key, WeatherSource::class)
                    iconDrawableRes = R.drawable.ic_settings_icon_weather_provider
                    clickCallback = {
                        startActivity(Intent(applicationContext, WeatherProviderSettingsActivity::class.java))
                    }
                },
                AppSettingsEntry {
                    // Uses plain let, not ?.let, so the block also runs when the view model or its
                    // state is null and falls through to the idle text. updatingIndex is
                    // zero-based against a fixed total of 4, so index 2 shows "3/4".
                    textPrefix = viewModel?.viewState?.value.let {
                        if (it != null && it.updating) {
                            String.format("%s %d/%d",
                                    applicationContext.getString(R.string.action_updating),
                                    it.updatingIndex + 1,
                                    4)
                        } else {
                            applicationContext.getString(R.string.settings_weather_update)
                        }
                    }
                    // Branch order matters: the background-location warning wins even while an
                    // update is running.
                    descriptionText = viewModel?.viewState?.value.let {
                        when {
                            // Waiting for BG location permission, show message
                            it != null && it.requiresBackgroundLocation ->
                                it.getWarningText(applicationContext).linkify(this@WeatherSettingsActivity)
                            // Updating, show progress
                            it != null && it.updating -> it.getUpdateProgress(applicationContext)
                            // Update not done yet, show progress
                            it != null && !it.updateDone -> it.getUpdateProgress(applicationContext)
                            // Normal, just show what was the last update
                            else -> String.format("%s %s",
                                    applicationContext.getString(R.string.settings_weather_update_desc),
                                    getWeatherSummary(applicationContext))
                        }
                    }
                    // Same precedence as the description. No icon is set while updating or while
                    // the update is not yet done.
                    iconDrawableRes = viewModel?.viewState?.value.let {
                        when {
                            // Waiting for BG location permission, use warning icon
                            it != null && it.requiresBackgroundLocation -> R.drawable.ic_action_warning

                            // Updating or update not done yet
                            it != null && (it.updating || !it.updateDone) -> null

                            // Just display default icon
                            else -> R.drawable.ic_settings_icon_weather_force_update
                        }

                    }
                    placeholder = value == null
                    clickCallback = {
                        viewModel?.refreshWeather(applicationContext)
                    }
                }
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupToolbarTitle(getString(R.string.settings_weather))
        // The observer is tied to this activity's lifecycle. Every state change rebuilds the
        // entries, which re-runs the summary, description and icon blocks above.
        viewModel = ViewModelProvider(this).get(WeatherSettingsViewModel::class.java).apply {
            viewState.observe(this@WeatherSettingsActivity, Observer {
                refreshEntries()
            })
        }
    }

    companion object {
        /**
         * String.format and toLowerCase() use the default locale, hence the lint suppression.
         */
        @SuppressLint("DefaultLocale")
        fun getWeatherSummary(context: Context): String {
            val locationBroker = BrokerManager.getInstance(context)[BrokerType.LOCATION] as LocationBroker
            // Refreshes the broker before reading, then always reads the location at index 0.
            locationBroker.update()
            val location = locationBroker.getLocation(0)
            val weather = location.weatherData
            val config = LocaleConfig[context]
            // Formats as "(locationName) Condition temperature", then the unit and a degree sign.
            // The temperature is converted only when the config is not metric, then rounded: 21.5
            // becomes 22.
            val forecastStr = weather.current?.condition?.capitalizeWords()?.let { condition ->
                String.format("(%s) %s %s%s°",
                        weather.locationName,
                        condition,
                        weather.current?.temperature?.let { temperature ->
                            (if (!config.isMetric) temperature.toFahrenheit() else temperature).roundToInt()
                        },
                        config.unit)
            }
            // A timestamp of zero or less means there is no weather data, so a lowercase localized
            // "none" is shown instead.
            return if (weather.timestamp > 0) {
                val zone = DateTimeZone.getDefault()
                val then = weather.getDateTime(zone).toDate()
                // The relative time of the last update, measured in the device's default zone,
                // comes before the forecast. trim() drops surrounding whitespace.
                String.format("%s %s", PrettyTime().format(then), forecastStr).trim()
            } else {
                context.getString(R.string.action_none).toLowerCase()
            }
        }
    }

}
