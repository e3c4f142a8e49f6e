/*
 * Weather settings screen with two rows: the weather provider, which opens its own screen, and a
 * status row that shows and triggers the location and weather update. The status row reads the
 * current value of the view model's statuses each time the entries are built. onCreate observes
 * statuses and calls reloadSettings on every change. The companion's getWeatherSummary turns the
 * cached weather of location 0 into a relative update time plus the current conditions.
 */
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
import org.lansaza.config.LocaleSettings
import org.lansaza.lib.appsettings.data.AppSettingsEntry
import org.lansaza.lib.appsettings.viewmodel.LocationStatusViewModel
import org.lansaza.lib.brokers.BrokerManager
import org.lansaza.lib.brokers.BrokerType
import org.lansaza.lib.brokers.LocationBroker
import org.lansaza.lib.extensions.capitalizeWords
import org.lansaza.lib.extensions.celsiusToFahrenheitFloat
import org.lansaza.lib.extensions.linkify
import org.lansaza.lib.options.WeatherSource
import org.lansaza.lib.utils.setupToolbar
import org.ocpsoft.prettytime.PrettyTime

class WeatherSettingsActivity : BaseSettingsActivity() {

    override val analyticsName: String
        get() = "settings_weather"

    /**
     * Stays null until onCreate assigns it. While it is null, every status lookup below yields
     * null, and the status row gets its default prefix, the summary suffix and the default icon.
     */
    private var viewModel: LocationStatusViewModel? = null

    override suspend fun loadSettingEntries(): List<AppSettingsEntry> {
        return listOf(
                AppSettingsEntry.create("settings_weather_provider") {
                    titleRes = R.string.settings_weather_provider
                    textPrefixRes = R.string.settings_weather_provider_desc
                    value = configProvider.getEnum(key, WeatherSource::class)
                    iconDrawableRes = R.drawable.ic_settings_icon_weather_provider
                    clickCallback = {
                        startActivity(Intent(applicationContext, WeatherProviderSettingsActivity::class.java))
                    }
                },
                AppSettingsEntry.create {
                    // let is called without a safe call, so it receives null whenever the view
                    // model or its value is missing. While an update is pending, the zero-based
                    // index is shown one-based: index 2 gives the updating label followed by 3/4.
                    textPrefix = viewModel?.statuses?.value.let {
                        if (it != null && it.isPending()) {
                            String.format("%s %d/%d",
                                    applicationContext.getString(R.string.action_updating),
                                    it.index + 1,
                                    4)
                        } else {
                            applicationContext.getString(R.string.settings_weather_update)
                        }
                    }
                    // The branches are checked in order, so a pending background location request
                    // wins over progress, and progress wins over the error text.
                    textSuffix = viewModel?.statuses?.value.let {
                        when {
                            // Waiting for BG location permission, show message
                            it != null && it.requiresBackgroundLocation ->
                                it.getWarningText(applicationContext).linkify(this@WeatherSettingsActivity)
                            // Updating, show progress
                            it != null && it.isPending() -> it.getLocationText(applicationContext)
                            // Update ended without success, show the error
                            it != null && !it.hasSuccess() -> it.getStatusText(applicationContext)
                            // Normal, just show what was the last update
                            else -> String.format("%s %s",
                                    applicationContext.getString(R.string.settings_weather_update_desc),
                                    getWeatherSummary(applicationContext))
                        }
                    }
                    // Same precedence as the description. No icon is set while updating or while
                    // the update failed.
                    iconDrawableRes = viewModel?.statuses?.value.let {
                        when {
                            // Waiting for BG location permission, use warning icon
                            it != null && it.requiresBackgroundLocation -> R.drawable.ic_action_warning

                            // Updating or update failed
                            it != null && (it.isPending() || !it.hasSuccess()) -> null

                            // Just display default icon
                            else -> R.drawable.ic_settings_icon_weather_force_update
                        }

                    }
                    // With no icon the row shows its progress bar instead.
                    isLoading = iconDrawableRes == null
                    // Tapping asks the view model to refresh; the new statuses then come back
                    // through the observer set in onCreate.
                    clickCallback = {
                        viewModel?.refresh(applicationContext)
                    }
                }
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupToolbar(getString(R.string.settings_weather))
        // ViewModelProvider scopes the view model to this activity, so it survives configuration
        // changes. The observer follows the activity's lifecycle and calls reloadSettings on each
        // change of statuses.
        viewModel = ViewModelProvider(this).get(LocationStatusViewModel::class.java).apply {
            statuses.observe(this@WeatherSettingsActivity, Observer {
                reloadSettings()
            })
        }
    }

    companion object {
        /**
         * The lint suppression covers String.format and toLowerCase here, which both use the
         * device's default locale.
         */
        @SuppressLint("DefaultLocale")
        fun getWeatherSummary(context: Context): String {
            val locationBroker = BrokerManager.getInstance(context).getService(BrokerType.LOCATION) as LocationBroker
            // Drops the broker's cached slots before reading, then always reads the location at index 0.
            locationBroker.clearLocationCache()
            val location = locationBroker.getLocation(0)
            val weather = location.weather
            val config = LocaleSettings.get(context)
            // This is null when there is no current condition. A missing temperature leaves its
            // slot empty, and the unit and then the degree sign follow it. Example: 21.6 in a
            // metric locale rounds to 22; in any other locale it goes through
            // celsiusToFahrenheitFloat first and is then rounded.
            val forecastStr = weather.current?.condition?.capitalizeWords()?.let { condition ->
                String.format("(%s) %s %s%s°",
                        weather.getLocationId(),
                        condition,
                        weather.current?.temperature?.let { temperature ->
                            (if (!config.isMetric()) celsiusToFahrenheitFloat(temperature) else temperature).roundToInt()
                        } ?: "",
                        config.getTemperatureUnit())
            }
            // A lastUpdate of zero or less counts as never updated and gives the lowercase
            // action_none text. Otherwise PrettyTime phrases the update time relative to now,
            // using the default zone. trim removes the trailing space left when there is no
            // forecast text.
            return if (weather.lastUpdate > 0) {
                val zone = DateTimeZone.getDefault()
                val then = weather.getUpdateTime(zone).toDate()
                String.format("%s %s", PrettyTime().format(then), forecastStr ?: "").trim()
            } else {
                context.getString(R.string.action_none).toLowerCase()
            }
        }
    }

}
