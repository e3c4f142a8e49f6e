/*
 * Points both theme overrides at the app's AppTheme dark and light styles.
 */
package org.lansaza.app

abstract class LegacyThemedActivity : ThemeActivity() {

    override val darkThemeRes: Int
        get() = R.style.AppTheme_Dark

    override val lightThemeRes: Int
        get() = R.style.AppTheme_Light

}
