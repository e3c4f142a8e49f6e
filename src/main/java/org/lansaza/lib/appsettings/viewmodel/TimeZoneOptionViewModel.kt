package org.lansaza.lib.appsettings.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.d1_2
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.l1_2
import kotlinx.coroutines.launch
import org.lansaza.lib.appsettings.utils.TimeZoneResolver
import org.lansaza.lib.options.LocationPreference
import org.lansaza.lib.remoteconfig.RemoteConfig
import java.util.TimeZone

@HiltViewModel
class TimeZoneOptionViewModel @fa.a_2 constructor(
    private val remoteConfig: RemoteConfig
) : ViewModel() {

    private val _selectedOption = d1_2<LocationPreference?>(null)
    val selectedOption: d1_2<LocationPreference?>
        get() = _selectedOption

    /**
     * Overlapping calls share one selected slot, and whichever finishes first resets it to null.
     */
    fun resolveTimeZone(
        context: Context,
        option: LocationPreference,
        onResult: (Result<TimeZone>) -> Unit
    ) =
        viewModelScope.launch(l1_2.c()) {
            // Expose the option being resolved until the lookup completes
            viewModelScope.launch(l1_2.e()) {
                _selectedOption.r(option)
            }
            // Failures from reading the config or resolving the zone both reach onResult as a
            // failed Result.
            val result = try {
                Result.success(
                    TimeZoneResolver.resolve(
                        context,
                        remoteConfig.getTimeZoneConfig(),
                        option.latitudeValue,
                        option.longitudeValue
                    )
                )
            } catch (e: Exception) {
                Result.failure(e)
            }
            // The selection is reset on success and on failure alike, before onResult is called.
            viewModelScope.launch(l1_2.e()) {
                _selectedOption.r(null)
                onResult(result)
            }
        }
}
