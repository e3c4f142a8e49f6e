package org.lansaza.app

import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.apptheme.R
import org.lansaza.config.ThemeSettings
import org.lansaza.lib.extensions.themeColor
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The activity bases (KActivity -> LocaleActivity -> ThemeActivity -> CallbackActivity) pick the
 * theme before the views are made: the intent's theme, else the stored setting.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ThemeActivityTest {

    open class Screen : CallbackActivity() {
        override val analyticsName = "test"
    }

    class DarkScreen : Screen() {
        override val isDarkForced = true
    }

    private val context: Context = ApplicationProvider.getApplicationContext()

    private fun emphasisOf(screen: Class<out Screen>, theme: String? = null): Int {
        val intent = Intent(context, screen).apply { theme?.let { putExtra(ThemeActivity.EXTRA_THEME, it) } }
        val activity = Robolectric.buildActivity(screen, intent).setup().get()
        return activity.themeColor(R.attr.kColorHighEmphasis)
    }

    @Test
    fun storedThemeAppliesUnlessTheIntentOrForcedDarkSaysOtherwise() {
        // Written through the store the screens read (a process-wide one: earlier tests may have made it)
        ThemeSettings.get(context).run { setString(ThemeSettings.themeKey, "LIGHT"); onSettingsChanged() }
        val light = emphasisOf(Screen::class.java)
        assertEquals(0xDE000000.toInt(), light)
        // The intent's theme wins, matched case-insensitively; an unknown name falls back.
        val dark = emphasisOf(Screen::class.java, "dark")
        assertEquals(0xDEFFFFFF.toInt(), dark)
        assertEquals(light, emphasisOf(Screen::class.java, "purple"))
        // Forced dark ignores a light intent and a light setting alike.
        assertEquals(dark, emphasisOf(DarkScreen::class.java, "light"))
    }
}
