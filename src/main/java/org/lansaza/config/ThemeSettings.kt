package org.lansaza.config

import android.content.Context
import android.content.res.Configuration
import org.lansaza.config.provider.ConfigStore
import org.lansaza.lib.options.Theme
import org.lansaza.lib.utils.LazyValue

/**
 * Provides access to the current [ThemeSettings] from a [ConfigStore]
 *
 * @property theme the current app theme
 *
 */
class ThemeSettings private constructor(context: Context) : ConfigStore(context, true) {

    override fun onSettingsChanged() {
        theme = null
    }

    /**
     * The result is cached until onSettingsChanged or a forced read. SYSTEM is resolved to DARK or
     * LIGHT at read time, so a cached value does not follow later night-mode changes unless force
     * is true. DEFAULT and unknown names map to AppConfig.theme.
     */
    fun getTheme(force: Boolean = false): Theme {
        if (theme == null || force) {
            theme =
                try {
                    var th = Theme.valueOf(
                        getString(
                            themeKey,
                            AppConfig.theme.toString()
                        )
                    )
                    when (th) {
                        Theme.SYSTEM -> th = resolveSystemTheme()
                        Theme.DEFAULT -> th =
                            AppConfig.theme
                            else -> {}
                    }
                    th
                } catch (e: IllegalArgumentException) {
                    AppConfig.theme
                }
        }
        return theme ?: AppConfig.theme
    }

    private fun resolveSystemTheme(): Theme {
        return if (isNightModeActive(context)) Theme.DARK else Theme.LIGHT
    }

    private var theme: Theme? = null

    companion object : LazyValue<ThemeSettings, Context>(::ThemeSettings) {

        const val themeKey = "settings_theme"

        fun isNightModeActive(context: Context): Boolean {
            // Missing resources or configuration make the comparison false, which resolves to
            // LIGHT.
            return ((context.resources?.configuration?.uiMode?.and(
                Configuration.UI_MODE_NIGHT_MASK
            ) == Configuration.UI_MODE_NIGHT_YES))
        }
    }
}
