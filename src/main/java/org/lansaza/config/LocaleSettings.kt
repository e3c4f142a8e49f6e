/*
 * Reads locale, unit, clock and first-weekday preferences from the underlying config store and
 * turns each stored string into a usable value. Each getter caches its parsed result in a nullable
 * field. onSettingsChanged clears all four caches, so the next read parses the stored string
 * again. Unset or unrecognised values fall back to the system default or an AUTO rule. applyLocale
 * pushes the resolved locale into a context's resource configuration.
 */
package org.lansaza.config

import android.content.Context
import android.os.LocaleList
import android.text.format.DateFormat
import java.util.Locale
import org.lansaza.config.provider.ConfigStore
import org.lansaza.lib.AppLogger
import org.lansaza.lib.extensions.typeName
import org.lansaza.lib.options.ClockMode
import org.lansaza.lib.options.DayOfWeek
import org.lansaza.lib.options.Language
import org.lansaza.lib.options.MeasureUnit
import org.lansaza.lib.utils.LazyValue

/**
 * Settings related with locale and unit preference
 */
class LocaleSettings private constructor(context: Context) : ConfigStore(context, true) {

    companion object : LazyValue<LocaleSettings, Context>(::LocaleSettings) {
        const val LOCALE_KEY = "settings_locale"
        const val UNIT_KEY = "settings_unit"
        const val CLOCK_MODE_KEY = "settings_clockmode"
        const val FIRST_WEEKDAY_KEY = "settings_first_weekday"
    }

    /**
     * A null cache means the value has not been parsed since the last settings change.
     */
    private var localeCache: Locale? = null
    private var metricCache: Boolean? = null
    private var clock24Cache: Boolean? = null
    private var firstWeekdayCache: Int? = null

    /**
     * Resets every cache together so that no getter keeps returning a value parsed from older
     * settings.
     */
    override fun onSettingsChanged() {
        localeCache = null
        metricCache = null
        clock24Cache = null
        firstWeekdayCache = null
    }

    fun getFirstWeekday(): Int {
        if (firstWeekdayCache == null) {
            val value = getString(FIRST_WEEKDAY_KEY, "")
            // A missing or unrecognised stored name makes valueOf throw, and the default weekday's
            // offset is used instead.
            firstWeekdayCache = try {
                DayOfWeek.valueOf(value).dayOfWeekOffset
            } catch (e: Exception) {
                DayOfWeek.getDefault().dayOfWeekOffset
            }
        }
        // The elvis fallback only satisfies the nullable type, because the branch above always
        // sets the cache.
        return firstWeekdayCache ?: DayOfWeek.getDefault().dayOfWeekOffset
    }

    /**
     * Locale chosen in settings, or the default one
     */
    val locale: Locale get() {
        if (localeCache == null) {
            // Only IllegalArgumentException is caught here, so an unknown stored name resolves to
            // the device default locale.
            localeCache = try {
                Language.valueOf(getString(LOCALE_KEY, "")).locale
            } catch (e: IllegalArgumentException) {
                Locale.getDefault()
            }
        }
        return localeCache ?: Locale.getDefault()
    }

    /**
     * Language of the chosen locale
     */
    val language: String get() {
        return locale.language
    }

    /**
     * Returns the temperature unit 'C' or 'F'
     */
    fun getTemperatureUnit(): String {
        return if (isMetric()) "C" else "F"
    }

    /**
     * Returns if metric units are used
     */
    fun isMetric(): Boolean {
        if (metricCache == null) {
            val unit = getString(UNIT_KEY, "")
            // An empty value or AUTO (compared case-insensitively) derives the unit from the
            // locale's country; any other value is metric only if it exactly matches METRIC.
            metricCache = if (unit.isEmpty() || unit.equals(MeasureUnit.AUTO.toString(), true)) {
                val country = locale.country
                // Countries in this list use non-metric units. For example, country "us" matches
                // "US" ignoring case and gives false, while "DE" matches nothing and gives true.
                listOf("US", "BZ", "PR", "BM", "PW", "GU", "VI").none { it.equals(country, true) }
            } else {
                unit == MeasureUnit.METRIC.toString()
            }
        }
        return metricCache == true
    }

    /**
     * Returns if clock is 24H format
     */
    fun is24HourClock(): Boolean {
        if (clock24Cache == null) {
            val format = getString(CLOCK_MODE_KEY, "")
            // An empty value or AUTO follows the context's system 24-hour setting; otherwise only
            // an exact H24 match counts as 24-hour.
            clock24Cache = if (format.isEmpty() || format.equals(ClockMode.AUTO.toString(), true)) {
                DateFormat.is24HourFormat(context)
            } else {
                format == ClockMode.H24.toString()
            }
        }
        return clock24Cache == true
    }

    /**
     * Applies current locale to the context
     */
    fun applyLocale(context: Context): Locale {
        val resources = context.resources
        val config = resources?.configuration
        if (config != null) {
            val locales = config.locales
            // The configuration is rewritten only when its first locale differs from the chosen
            // one, so repeated calls with no change leave it alone.
            if (locales.size() == 0 || locales.get(0) != locale) {
                AppLogger.info(typeName, "Setting language to: ${locale.language}")
                // When the chosen locale is not the device default, the default is kept second in
                // the list as a fallback.
                config.setLocales(
                    if (locale != Locale.getDefault())
                        LocaleList(locale, Locale.getDefault())
                    else LocaleList(locale))
                config.setLayoutDirection(locale)
                resources.updateConfiguration(config, resources.displayMetrics)
            }
        }
        return locale
    }
}
