package org.lansaza.app

import android.content.Intent
import android.os.Bundle
import org.lansaza.config.WeatherConfig
import org.lansaza.lib.appsettings.data.AppSettingsEntry
import org.lansaza.lib.extensions.appendOptionalLine
import org.lansaza.lib.options.LocationOption

class LocationSettingsActivity : BaseSettingsActivity() {

    override val analyticsName: String
        get() = "settings_location"

    override suspend fun loadSettingEntries(): List<AppSettingsEntry> {
        return ArrayList<AppSettingsEntry>().apply {
            // Four location slots: index 0 is the primary, and 1 to 3 are the alternates.
            for (i in 0..3) {
                add(
                    AppSettingsEntry.create(WeatherConfig.locationKey(i)) {
                        setTitleRes(
                            when (i) {
                                1 -> R.string.option_location_alt1
                                2 -> R.string.option_location_alt2
                                3 -> R.string.option_location_alt3
                                else -> R.string.option_location_primary
                            }
                        )
                        setEnabled(true)
                        val option = LocationOption.getInstance(
                            configClient.getString(
                                getKey(),
                                if (i == 0) "" else LocationOption.getDefaultJsonValue(applicationContext, i)
                            )
                        )
                        setSummary(
                            buildString {
                                append(option.getDisplayName(applicationContext))
                                // Only alternates add the description, on a second line.
                                appendOptionalLine(i != 0, "\n" + option.getDescription())
                            }.toString().trim(' ', '\n')
                        )
                        setOnClickListener {
                            startActivity(Intent(applicationContext, LocationPickerSettingsActivity::class.java).apply {
                                // The index tells the picker which slot to edit.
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
        setToolbarTitle(getString(R.string.settings_location))
    }

}
