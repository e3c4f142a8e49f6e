/*
 * Chooses and applies an activity theme before the base onCreate runs, then recreates the activity
 * whenever the resolved theme changes on resume or on configuration change. The theme comes from
 * the launching intent's EXTRA_THEME string, or else from ThemeSettings, and subclasses can swap
 * the style resources or force a dark theme. Activities started inside this package inherit the
 * caller's theme extra.
 */
package org.lansaza.app

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.view.WindowManager
import androidx.annotation.StyleRes
import org.lansaza.config.ThemeSettings
import org.lansaza.lib.KLog
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.extensions.themeColor
import org.lansaza.lib.extensions.tint
import org.lansaza.lib.options.Theme
import org.lansaza.lib.utils.DrawableHelper
import java.util.Locale
import org.lansaza.apptheme.R

abstract class ThemeActivity : LocaleActivity() {

    @StyleRes
    private val defaultDarkThemeRes = R.style.AppTheme_Dark

    @StyleRes
    private val defaultLightThemeRes = R.style.AppTheme_Light

    /**
     * The theme for this activity
     */
    protected var currentTheme: Theme? = null

    /**
     * Force the use of dark theme if enabled
     */
    open val isDarkForced = false

    protected open val darkThemeRes: Int
        @StyleRes
        get() = defaultDarkThemeRes

    protected open val lightThemeRes: Int
        @StyleRes
        get() = defaultLightThemeRes

    /**
     * Maps currentTheme to a style: DARK and LIGHT use the overridable resources, the NEW variants
     * use fixed styles, and null or any other value falls back to dark.
     */
    @StyleRes
    private fun resolveThemeRes(): Int {
        return when (currentTheme) {
            Theme.DARK -> darkThemeRes
            Theme.LIGHT -> lightThemeRes
            Theme.DARK_NEW -> R.style.KustomTheme_Dark
            Theme.LIGHT_NEW -> R.style.KustomTheme_Light
            else -> darkThemeRes
        }
    }

    private fun resolveTheme(): Theme {
        // An extra such as "light_new" is upper-cased with the root locale to match LIGHT_NEW; a
        // string that matches no constant throws, is only logged, and falls through to the
        // settings.
        intent?.getStringExtra(EXTRA_THEME)?.let {
            try {
                val theme = Theme.valueOf(it.toUpperCase(Locale.ROOT))
                // When isDarkForced is true, a light theme from the extra is skipped rather than
                // returned.
                if (theme.isDark || !isDarkForced) {
                    return theme
                }
            } catch (e: Exception) {
                KLog.w(logTag, "Invalid theme passed: $it")
            }
        }
        val theme = ThemeSettings.getInstance(this).getTheme(true)
        if (theme.isDark || !isDarkForced) {
            return theme
        }
        // Reached only when dark is forced and the stored theme is light.
        return Theme.DARK
    }

    override fun onConfigChanged() {
        super.onConfigChanged()
        if (currentTheme != resolveTheme()) {
            recreate()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        DrawableHelper.clearIconCache()
        val theme = resolveTheme()
        // currentTheme is null on a fresh instance, so this triggers only if onCreate runs again
        // on an object that already holds a different theme.
        if (currentTheme != null && currentTheme != theme) {
            recreate()
        }
        currentTheme = theme
        // setTheme runs before super.onCreate below so that views inflated afterwards use this
        // style.
        setTheme(resolveThemeRes())

        // Light themes on API 26 and above switch the system bars to dark icons; the assignment
        // replaces any earlier systemUiVisibility flags.
        if (currentTheme?.isDark != true && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            window.run {
                decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR or
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or
                        WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            }
        }

        super.onCreate(savedInstanceState)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Tints every menu icon with the theme's kColorHighEmphasis; a null menu gives zero
        // iterations.
        for (i in 0 until (menu?.size() ?: 0)) menu?.getItem(i)?.run {
            icon = icon.tint(themeColor(R.attr.kColorHighEmphasis))
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onResume() {
        // Clears the icon cache as onCreate does, then recreates if the theme resolved now differs
        // from the applied one.
        DrawableHelper.clearIconCache()
        super.onResume()
        if (currentTheme != resolveTheme()) {
            recreate()
        }
    }

    override fun startActivityForResult(intent: Intent, requestCode: Int, options: Bundle?) {
        // Pass current theme
        val currentIntent = getIntent()
        // Copies the caller's EXTRA_THEME only into intents whose component is in this package and
        // that carry no theme yet, so an explicit theme on the target wins.
        if (currentIntent?.hasExtra(EXTRA_THEME) == true && intent != null &&
            intent.component?.packageName == packageName &&
            !intent.hasExtra(EXTRA_THEME)
        ) {
            intent.putExtra(EXTRA_THEME, currentIntent.getStringExtra(EXTRA_THEME))
        }
        super.startActivityForResult(intent, requestCode, options)
        // The fade applies only when the intent's package field equals this package; the component
        // is not consulted here.
        if (intent?.`package` == packageName) {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
    }

    companion object {
        const val EXTRA_THEME = "kustom.theme.extra.THEME"
    }
}
