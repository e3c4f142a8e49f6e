/*
 * Picks a theme for each activity instance from an intent extra or the stored settings and applies
 * it before the superclass onCreate. It matches the system bar icon contrast to that theme and
 * recreates the activity when the resolved theme stops matching. resolveTheme is the single
 * decision point, used in onCreate, onResume and onConfigChanged, and currentTheme holds the last
 * applied value. Launches into this app's own package carry the theme extra forward so child
 * screens resolve the same theme. Menu icons are tinted with the theme's high-emphasis color.
 */
package org.lansaza.app

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import androidx.core.view.WindowCompat
import java.util.Locale
import org.lansaza.config.ThemeSettings
import org.lansaza.lib.Logger
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.extensions.themeColor
import org.lansaza.lib.extensions.tint
import org.lansaza.lib.options.Theme
import org.lansaza.lib.utils.DrawableHelper
import resources.R

abstract class ThemedActivity2 : LocaleActivity() {

    /**
     * Last applied theme; it is null until the first onCreate, which is why that first pass never
     * recreates.
     */
    private var currentTheme: Theme? = null
    private var lightAllowed = false
    private val darkThemeResource = R.style.AppTheme_Dark
    private val lightThemeResource = R.style.AppTheme_Light

    protected open fun getLightThemeResource(): Int =
        lightThemeResource

    protected open fun getDarkThemeResource(): Int =
        darkThemeResource

    /**
     * A null theme, or any value not listed here, falls back to the dark resource, as DARK does.
     */
    private fun resolveThemeResource(): Int =
        when (currentTheme) {
            Theme.LIGHT -> getLightThemeResource()
            Theme.LIGHT_NEW -> R.style.KustomTheme_Light
            Theme.DARK_NEW -> R.style.KustomTheme_Dark
            Theme.DARK -> getDarkThemeResource()
            else -> getDarkThemeResource()
        }

    protected fun setCurrentTheme(theme: Theme?) {
        this.currentTheme = theme
    }

    protected fun getCurrentTheme(): Theme? = this.currentTheme

    open fun isLightAllowed(): Boolean = lightAllowed

    override fun onCreate(savedInstanceState: Bundle?) {
        DrawableHelper.clearIconCache()

        val newTheme = resolveTheme()
        val oldTheme = this.currentTheme
        if (oldTheme != null && oldTheme != newTheme) {
            recreate()
        }
        this.currentTheme = newTheme
        // setTheme has to run before super.onCreate, which is why this whole block comes before
        // that call.
        this.setTheme(resolveThemeResource())

        // Match the system bar appearance to the theme
        if (this.currentTheme?.isDark() == true) {
            WindowCompat.getInsetsController(window, window.decorView).apply {
                isAppearanceLightStatusBars = false
                isAppearanceLightNavigationBars = false
            }
        } else {
            WindowCompat.getInsetsController(window, window.decorView).apply {
                // Set the status bar and navigation bar to light color
                isAppearanceLightStatusBars = true
                isAppearanceLightNavigationBars = true
            }
        }

        super.onCreate(savedInstanceState)
    }

    @Deprecated("startActivityForResult is deprecated")
    @Suppress("DEPRECATION")
    override fun startActivityForResult(
        intent: Intent,
        requestCode: Int,
        options: Bundle?
    ) {
        val currentIntent = this.intent
        // The extra is passed on only when this activity itself received it, and an extra the
        // target already has is never overwritten.
        if (currentIntent?.hasExtra(THEME_EXTRA) == true) {
            // Passing the extra checks the component's package, while the fade below checks the
            // intent's explicit package, so the two can apply to different intents.
            val targetIntent = if (intent.component?.packageName == this.packageName) intent else null
            if (targetIntent != null && !targetIntent.hasExtra(THEME_EXTRA)) {
                targetIntent.putExtra(THEME_EXTRA, this.intent?.getStringExtra(THEME_EXTRA))
            }
        }
        super.startActivityForResult(intent, requestCode, options)
        if (intent.getPackage() == packageName) {
            this.overridePendingTransition(
                android.R.anim.fade_in,
                android.R.anim.fade_out
            )
        }
    }

    override fun onConfigChanged() {
        super.onConfigChanged()
        if (this.currentTheme != resolveTheme()) {
            recreate()
        }
    }

    /**
     * Order is a valid extra, then the stored theme, then DARK. With the default isLightAllowed of
     * false, any valid theme from either source is returned unchanged. When it returns true, a
     * light extra falls through to settings and a light stored theme becomes null and resolves to
     * DARK; for example, a stored LIGHT gives DARK.
     */
    private fun resolveTheme(): Theme {
        val themeCode = this.intent?.getStringExtra(THEME_EXTRA)
        if (themeCode != null) {
            try {
                // Upper-cased with Locale.ROOT so "dark" matches DARK whatever the device locale;
                // an unknown name throws and is only logged.
                val passedTheme = Theme.valueOf(themeCode.uppercase(Locale.ROOT))
                if (passedTheme.isDark() || !isLightAllowed()) return passedTheme
            } catch (e: Exception) {
                Logger.warning(logTag(), "Invalid theme passed: $themeCode")
            }
        }
        return ThemeSettings.get(this).getTheme(true).let {
            if (it.isDark() || !isLightAllowed()) it else null
        } ?: Theme.DARK
    }

    override fun onResume() {
        DrawableHelper.clearIconCache()

        super.onResume()

        // Catches a stored theme that changed while this activity was not in front.
        val newTheme = resolveTheme()
        if (this.currentTheme != newTheme) {
            recreate()
        }
    }


    /**
     * Tints the icon of every item already in the menu before super runs; items added after this
     * loop are not tinted.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val menuSize = menu.size()
        for (i in 0 until menuSize) {
            val item = menu.getItem(i)
            item?.icon = item?.icon?.tint(
                themeColor(R.attr.kColorHighEmphasis)
            )
        }
        return super.onCreateOptionsMenu(menu)
    }

    companion object {
        /**
         * Intent extra key holding a Theme name, read case-insensitively by resolveTheme.
         */
        const val THEME_EXTRA = "kustom.theme.extra.THEME"
    }
}
