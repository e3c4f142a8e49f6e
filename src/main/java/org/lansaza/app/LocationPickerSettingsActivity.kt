/*
 * Lets the user pick the place for one location slot. Pressing the keyboard's search action runs
 * LocationSearch through loadAsync, and its results replace places and trigger reloadSettings,
 * which rebuilds the rows from loadSettingEntries. Picking a row asks TimeZoneOptionViewModel for
 * that place's time zone. On success the place, its coordinates and the zone id are serialized to
 * JSON and stored in WeatherPrefs at locationIndex, and then the activity finishes. The view
 * model's selectedOption marks the row being resolved as loading, and each change to it rebuilds
 * the rows.
 */
package org.lansaza.app

import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import org.lansaza.config.WeatherPrefs
import org.lansaza.lib.appsettings.data.AppSettingsEntry
import org.lansaza.lib.appsettings.utils.LocationSearch
import org.lansaza.lib.appsettings.viewmodel.TimeZoneOptionViewModel
import org.lansaza.lib.options.LocationPreference
import org.lansaza.lib.serialization.JsonSerializer2
import org.lansaza.lib.utils.setupToolbar

/**
 * Picks the place of one location slot (the extra LOCATION_INDEX, as the location screen sends
 * it): a search by name, then the place with its time zone is stored in the slot. The primary slot
 * can also go back to the device location.
 */
@AndroidEntryPoint(BaseSettingsActivity::class)
class LocationPickerSettingsActivity : Hilt_LocationPickerSettingsActivity() {

    @Inject lateinit var placeFinder: LocationSearch

    override val analyticsName = "settings_location_picker"

    private var viewModel: TimeZoneOptionViewModel? = null

    /**
     * This holds the last search results and starts empty. It is only a field, so a recreated
     * activity shows no results until the user searches again.
     */
    private var places: List<LocationPreference> = emptyList()

    /**
     * The index is read from the intent on every access; a missing extra gives 0, the primary
     * slot.
     */
    private val locationIndex: Int
        get() = intent.getIntExtra(EXTRA_LOCATION_INDEX, 0)

    override fun getLayoutResId() = R.layout.k_settings_activity_location_picker

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupToolbar(getString(R.string.settings_location))
        viewModel = ViewModelProvider(this).get(TimeZoneOptionViewModel::class.java).apply {
            // Rebuilding on every change of selectedOption keeps the isLoading flag on the row
            // whose time zone is being resolved.
            selectedOption.observe(this@LocationPickerSettingsActivity) { reloadSettings() }
        }
        findViewById<EditText>(R.id.location_search)?.setOnEditorActionListener { view, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) search(view.text.toString())
            // The listener returns true only for the search action, so other keyboard actions keep
            // their default handling.
            actionId == EditorInfo.IME_ACTION_SEARCH
        }
    }

    /** Failures (no network, every provider failing) show as a message, the list stays. */
    private fun search(query: String) {
        // Blank queries are ignored, and other queries are trimmed before the search.
        if (query.isBlank()) return
        loadAsync({ placeFinder.search(query.trim()) }) {
            places = it
            reloadSettings()
        }
    }

    override suspend fun loadSettingEntries(): List<AppSettingsEntry> {
        val entries = ArrayList<AppSettingsEntry>()
        // Only the primary slot follows the device location.
        if (locationIndex == 0) {
            entries.add(AppSettingsEntry.create {
                titleRes = R.string.settings_location_automatic
                iconDrawableRes = R.drawable.ic_settings_icon_location
                clickCallback = { storeLocation("") }
            })
        }
        for (place in places) {
            entries.add(AppSettingsEntry.create {
                titleString = place.name
                textPrefix = place.formatCoordinates()
                // The row shows as loading when its place equals the view model's selectedOption.
                isLoading = viewModel?.selectedOption?.value == place
                clickCallback = { pickPlace(place) }
            })
        }
        return entries
    }

    private fun pickPlace(place: LocationPreference) {
        viewModel?.resolveTimeZone(this, place) { result ->
            result.onSuccess { zone ->
                val option = LocationPreference.create(place.name ?: "", place.latitude, place.longitude, zone.id)
                storeLocation(JsonSerializer2.toJson(option))
            }.onFailure { showSnackBar(it.message ?: "Error") }
        }
    }

    private fun storeLocation(json: String) {
        WeatherPrefs.Statics.get(this).setLocation(locationIndex, json)
        // Finishing right after storing closes the screen on every pick, while the failure path
        // only shows a snackbar and keeps the list.
        finish()
    }

    companion object {
        const val EXTRA_LOCATION_INDEX = "kustom.loader.extra.LOCATION_INDEX"
    }
}
