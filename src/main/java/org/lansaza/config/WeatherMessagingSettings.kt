package org.lansaza.config

import android.content.Context
import org.lansaza.config.provider.ConfigStore
import org.lansaza.lib.utils.LazyValue

class WeatherMessagingSettings private constructor(context: Context) : ConfigStore(context, true) {

    /**
     * The token to be used to register to weather messaging
     */
    private var _weatherMessagingToken: String? = null
    var weatherMessagingToken: String?
        get() = getString(KEY_WEATHER_MESSAGING_TOKEN, null)
        set(weatherMessagingToken) {
            setString(KEY_WEATHER_MESSAGING_TOKEN, weatherMessagingToken)
            this._weatherMessagingToken = weatherMessagingToken
        }

    override fun onSettingsChanged() {}

    companion object : LazyValue<WeatherMessagingSettings, Context>(::WeatherMessagingSettings) {
        const val KEY_WEATHER_MESSAGING_TOKEN = "settings_weather_messaging_token"
    }

}
