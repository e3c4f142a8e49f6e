/*
 * Looks up the time zone for a location preference's latitude and longitude off the main thread
 * and returns it to the caller as a Result. While a lookup runs, selectedOption holds the option
 * being resolved. It is reset to null on Main just before onResult is called, so a non-null value
 * marks a lookup in progress.
 */
package org.lansaza.lib.appsettings.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.lansaza.lib.appsettings.utils.TimeZoneResolver
import org.lansaza.lib.options.LocationPreference
import org.lansaza.lib.remoteconfig.ConfigCache
import org.lansaza.lib.remoteconfig.RemoteConfig
import java.util.TimeZone
import javax.inject.Inject

@HiltViewModel
class TimeZoneOptionViewModel @Inject constructor(
    private val remoteConfig: RemoteConfig
) : ViewModel() {

    /**
     * Null whenever no resolution is pending.
     */
    private val _selectedOption = MutableLiveData<LocationPreference?>(null)
    val selectedOption: MutableLiveData<LocationPreference?>
        get() = _selectedOption

    fun resolveTimeZone(
        context: Context,
        option: LocationPreference,
        onResult: (Result<TimeZone>) -> Unit
    ) =
        viewModelScope.launch(Dispatchers.IO) {
            // Expose the option being resolved until the lookup completes
            viewModelScope.launch(Dispatchers.Main) {
                // LiveData.value may only be set on the main thread, hence the separate Main
                // launch from the IO coroutine.
                _selectedOption.value = option
            }
            val result = try {
                // A fresh ConfigCache around the injected remoteConfig is built for every call.
                Result.success(
                    TimeZoneResolver.resolve(
                        context,
                        ConfigCache(remoteConfig),
                        option.latitude,
                        option.longitude
                    )
                )
            } catch (e: Exception) {
                Result.failure(e)
            }
            viewModelScope.launch(Dispatchers.Main) {
                // The selection is cleared before the callback runs, so onResult already observes
                // null.
                _selectedOption.value = null
                onResult(result)
            }
        }
}
