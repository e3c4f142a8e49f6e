/*
 * Exposes the user's language, first weekday, unit system and clock format, each parsed from a
 * stored string and memoized in a nullable field on first read. onSettingsChanged, which the store
 * calls when settings change, nulls every memo so the next read parses the stored string again.
 * The unit default and temperatureUnit depend on the locale, so they read through the locale
 * getter. applyLocale pushes the resolved locale into a Context's resource configuration.
 * Instances come from the companion LazyValue, since the constructor is private.
 */
package org.lansaza.config

import android.content.Context
import android.content.res.Configuration
import android.os.LocaleList
import android.text.format.DateFormat
import java.util.Locale
import org.lansaza.config.provider.ConfigStore
import org.lansaza.lib.Logger
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.options.ClockMode
import org.lansaza.lib.options.DayOfWeek
import org.lansaza.lib.options.Language
import org.lansaza.lib.options.MeasureUnit
import org.lansaza.lib.utils.LazyValue

class GeneralSettings private constructor(context: Context) : ConfigStore(context) {
    /**
     * Null means the value has not been parsed since the last settings change; each getter fills
     * only its own field.
     */
    private var cachedLocale: Locale? = null
    private var cachedMetric: Boolean? = null
    private var cached24Hour: Boolean? = null
    private var cachedFirstWeekday: Int? = null

    override fun onSettingsChanged() {
        cachedLocale = null
        cachedMetric = null
        cached24Hour = null
        cachedFirstWeekday = null
    }

    val languageCode: String
        get() = locale.language

    val locale: Locale
        get() {
            if (cachedLocale == null) {
                cachedLocale = try {
                    // A stored name that Language.valueOf rejects with IllegalArgumentException
                    // falls back to the system default locale.
                    Language.valueOf(getString(KEY_LOCALE, "")).locale
                } catch (e: IllegalArgumentException) {
                    Locale.getDefault()
                }
            }
            return cachedLocale ?: Locale.getDefault()
        }

    val firstWeekdayOffset: Int
        get() {
            if (cachedFirstWeekday == null) {
                val code = getString(KEY_FIRST_WEEKDAY, "")
                cachedFirstWeekday = try {
                    // Any failure to map the stored code, not only an unknown name, yields the
                    // default weekday's offset.
                    DayOfWeek.valueOf(code).dayOfWeekOffset
                } catch (e: Exception) {
                    DayOfWeek.getDefault().dayOfWeekOffset
                }
            }
            return cachedFirstWeekday ?: DayOfWeek.getDefault().dayOfWeekOffset
        }

    val isMetricUnit: Boolean
        get() {
            if (cachedMetric == null) {
                val unitType = getString(KEY_UNIT, "")
                // An empty or AUTO value (AUTO matched ignoring case) takes the unit system from
                // the locale's country, so country US gives false and DE gives true. Any other
                // value counts as metric only when it equals METRIC exactly, case included.
                cachedMetric = if (unitType.isEmpty() || unitType.equals(MeasureUnit.AUTO.toString(), ignoreCase = true)) {
                    val country = locale.country
                    // Countries that use imperial units
                    !(("US".equals(country, ignoreCase = true) || "BZ".equals(country, ignoreCase = true) || "PR".equals(country, ignoreCase = true) || "BM".equals(country, ignoreCase = true) || "PW".equals(country, ignoreCase = true) || "GU".equals(country, ignoreCase = true) || "VI".equals(country, ignoreCase = true)))
                } else {
                    unitType == MeasureUnit.METRIC.toString()
                }
            }
            return cachedMetric ?: false
        }

    val is24HourClock: Boolean
        get() {
            if (cached24Hour == null) {
                val mode = getString(KEY_CLOCK_MODE, "")
                // An empty or AUTO value follows the context's system 24-hour setting; otherwise
                // only an exact match of H24 gives true.
                cached24Hour = if (mode.isEmpty() || mode.equals(ClockMode.AUTO.toString(), ignoreCase = true)) {
                    DateFormat.is24HourFormat(context)
                } else {
                    mode == ClockMode.H24.toString()
                }
            }
            return cached24Hour ?: false
        }

    val temperatureUnit: String
        get() = if (isMetricUnit) "C" else "F"

    fun applyLocale(context: Context): Locale {
        val resources = context.resources
        val config: Configuration? = resources?.configuration
        if (config != null) {
            val language = config.locales
            // The configuration is updated only when the locale list is empty or its first locale
            // differs, so repeated calls leave it alone.
            if (language.size() == 0 || language[0] != locale) {
                Logger.log(logTag(this), "Setting language to: ${locale.language}")
                // The chosen locale goes first, with the system default kept as a fallback when
                // the two differ, and the layout direction follows the chosen locale for
                // right-to-left languages.
                config.setLocales(if (locale != Locale.getDefault()) LocaleList(locale, Locale.getDefault()) else LocaleList(locale))
                config.setLayoutDirection(locale)
                resources.updateConfiguration(config, resources.displayMetrics)
            }
        } else if (config != null && locale != config.locale) {
            Logger.log(logTag(this), "Setting language to: ${locale.language}")
            config.locale = locale
            resources.updateConfiguration(config, resources.displayMetrics)
        }
        return locale
    }

    companion object : LazyValue<GeneralSettings, Context>(::GeneralSettings) {
        const val KEY_LOCALE = "settings_locale"
        const val KEY_UNIT = "settings_unit"
        const val KEY_CLOCK_MODE = "settings_clockmode"
        const val KEY_FIRST_WEEKDAY = "settings_first_weekday"
    }
}
