/*
 * Lists every Language value as a radio row, and all rows share the key LocaleSettings.LOCALE_KEY.
 * The row whose language equals the stored enum is shown checked. A click saves that language's
 * string form under the shared key.
 */
package org.lansaza.app

import android.os.Bundle
import org.lansaza.config.LocaleSettings
import org.lansaza.lib.appsettings.data.AppSettingsEntry
import org.lansaza.lib.options.Language
import org.lansaza.lib.serialization.getLabel
import org.lansaza.lib.utils.setupToolbar

/**
 * The language list the general screen opens: one radio row per language, the stored one checked.
 */
class LocaleSettingsActivity : BaseSettingsActivity() {

    override val analyticsName: String
        get() = "settings_locale"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupToolbar(getString(R.string.settings_locale))
    }

    override suspend fun loadSettingEntries(): List<AppSettingsEntry> {
        // The stored value is read once, before mapping, so every row is compared against the same
        // value.
        val current = configProvider.getEnum(LocaleSettings.LOCALE_KEY, Language::class)
        return Language.values().map { language ->
            AppSettingsEntry.create(LocaleSettings.LOCALE_KEY) {
                titleString = language.getLabel(this@LocaleSettingsActivity)
                isRadioButton = true
                isRadioButtonChecked = language == current
                // saveEntryValue gets the clicked entry and language.toString() as the new value
                // for the shared key.
                clickCallback = { saveEntryValue(it, language.toString()) }
            }
        }
    }
}
