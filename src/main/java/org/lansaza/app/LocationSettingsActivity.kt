/*
 * Builds the location settings screen as four entries, one per location slot from 0 to 3. Each
 * entry reads its stored value, parses it with LocationPreference and shows the display name, plus
 * the coordinates for slots other than 0. Clicking an entry opens LocationPickerSettingsActivity
 * with that slot's index.
 */
package org.lansaza.app

import android.content.Intent
import android.os.Bundle
import org.lansaza.config.WeatherPrefs
import org.lansaza.lib.appsettings.data.AppSettingsEntry
import org.lansaza.lib.extensions.appendIf
import org.lansaza.lib.options.LocationPreference
import org.lansaza.lib.utils.setupToolbar

class LocationSettingsActivity : BaseSettingsActivity() {

    override val analyticsName: String
        get() = "settings_location"

    override suspend fun loadSettingEntries(): List<AppSettingsEntry> {
        return ArrayList<AppSettingsEntry>().apply {
            // Slot 0 is the primary location and slots 1 to 3 are the alternates, which matches
            // the title chosen in the when below.
            for (i in 0..3) {
                add(
                    AppSettingsEntry.create(WeatherPrefs.locationKey(i)) {
                        titleRes = (
                            when (i) {
                                1 -> R.string.option_location_alt1
                                2 -> R.string.option_location_alt2
                                3 -> R.string.option_location_alt3
                                else -> R.string.option_location_primary
                            }
                        )
                        entryEnabled = true
                        // When nothing is stored, slot 0 falls back to an empty string and each
                        // alternate falls back to a default name for its index.
                        val option = LocationPreference.parse(
                            configProvider.getString(
                                key,
                                if (i == 0) "" else LocationPreference.getDefaultName(applicationContext, i)
                            )
                        )
                        // Trimming spaces and newlines at both ends keeps an empty display name
                        // from leaving a blank first line above the coordinates.
                        textPrefix = (
                            buildString {
                                append(option.getDisplayName(applicationContext))
                                appendIf(i != 0, "\n" + option.formatCoordinates())
                            }.toString().trim(' ', '\n')
                        )
                        // Each callback captures its own i, so the picker learns which slot to
                        // edit from the LOCATION_INDEX extra.
                        clickCallback = {
                            startActivity(Intent(applicationContext, LocationPickerSettingsActivity::class.java).apply {
                                putExtra("kustom.loader.extra.LOCATION_INDEX", i)
                            })
                        }
                    }
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupToolbar(getString(R.string.settings_location))
    }

}
