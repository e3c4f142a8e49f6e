/*
 * Shows a settings screen whether location and weather updates work. `refresh` checks location
 * slots 0 to 3 on the IO dispatcher. For each slot it asks the location broker to update the
 * address and then the weather. Each step is published as an `UpdateStatus` in `statuses` on the
 * main thread. `UpdateStatus` holds one slot's progress and turns its results into display text. A
 * new refresh cancels any earlier job that is still active, and the walk stops at the first slot
 * whose address or weather update succeeds.
 */
package org.lansaza.lib.appsettings.viewmodel

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.lansaza.config.LocaleSettings
import org.lansaza.config.WeatherPrefs
import org.lansaza.lib.brokers.BrokerManager
import org.lansaza.lib.brokers.BrokerType
import org.lansaza.lib.brokers.LocationBroker
import org.lansaza.lib.extensions.takeIfValid
import org.lansaza.lib.options.LocationPreference
import res.R

class LocationStatusViewModel : ViewModel() {

    companion object {
        data class UpdateResult(val success: Boolean, val message: String? = null)

        data class UpdateStatus(val index: Int, val locationOption: LocationPreference, val active: Boolean, val addressUpdateResult: UpdateResult? = null, val weatherUpdateResult: UpdateResult? = null, val requiresBackgroundLocation: Boolean = false) {

            /**
             * Pending means there is no success yet and at least one of the two results is still
             * missing, so a slot where both updates failed is no longer pending.
             */
            fun isPending() = !hasSuccess() && (addressUpdateResult == null || weatherUpdateResult == null)

            fun hasSuccess() = addressUpdateResult?.success == true || weatherUpdateResult?.success == true

            fun getStatusText(context: Context): String {
                // Prefers the address failure message, then the weather failure message, each only
                // if `takeIfValid` accepts it; otherwise it falls back to the generic error
                // string.
                return addressUpdateResult?.takeIf { !it.success }?.message?.let {
                    takeIfValid(it)
                } ?: weatherUpdateResult?.takeIf { !it.success }?.message?.let {
                    takeIfValid(it)
                } ?: context.getString(R.string.error)
            }

            /**
             * Unlike the status text, this uses any accepted message whether or not it succeeded,
             * then the option's name, and finally the automatic label if the name is null.
             */
            fun getLocationText(context: Context) =
                    (addressUpdateResult?.message?.let { takeIfValid(it) }
                            ?: weatherUpdateResult?.message?.let { takeIfValid(it) }
                            ?: locationOption.name) ?: context.getString(R.string.settings_location_automatic)


            fun getWarningText(context: Context): String =
                    context.getString(R.string.permission_location_background_rationale)

            /**
             * True for indexes 0 to 3, the same four slots `refresh` scans.
             */
            fun isIndexWithinLimit(): Boolean {
                return 3 >= index
            }

        }
    }

    /**
     * Kept so the next `refresh` can cancel this walk.
     */
    private var refreshJob: Job? = null

    /**
     * Null until the first refresh posts; after that it holds the latest step for the slot being
     * processed.
     */
    val statuses = MutableLiveData<UpdateStatus?>(null)

    private fun getLocationBroker(context: Context): LocationBroker {
        return BrokerManager.getInstance(context).getService(BrokerType.LOCATION) as LocationBroker
    }

    private fun getAddressResult(context: Context, index: Int): UpdateResult {
        // An accepted message from `updateAddress` is treated as the error; otherwise the stored
        // address is read back, so locality Paris and country France give "Paris (France)".
        val updateAddressMsg = takeIfValid(getLocationBroker(context).updateAddress(index))
        return if (updateAddressMsg != null) {
            UpdateResult(false, updateAddressMsg)
        } else {
            val address = getLocationBroker(context).getLocation(index).getAddress()
            val updateAddress = address.getLocality() + " (" + address.getCountry() + ")"
            UpdateResult(true, updateAddress)
        }
    }

    private fun getWeatherResult(context: Context, index: Int): UpdateResult {
        val updateWeatherMsg = takeIfValid(getLocationBroker(context).updateWeather(index))

        return if (updateWeatherMsg != null) {
            UpdateResult(false, updateWeatherMsg)
        } else {
            // For example, condition Sunny, temperature 20 and unit C give "Sunny, 20C°", with the
            // unit placed before the degree sign.
            val currentWeather = getLocationBroker(context).getLocation(index).getWeather().current
            val unit = LocaleSettings.get(context).getTemperatureUnit()
            val updateWeather = "${currentWeather?.condition}, ${currentWeather?.temperature}$unit°"
            UpdateResult(true, updateWeather)
        }
    }

    private fun postStatus(status: UpdateStatus) {
        // The walk runs on IO, and setting `value` must happen on the main thread, so each write
        // is launched there.
        viewModelScope.launch(Dispatchers.Main) {
            statuses.value = status
        }
    }

    fun refresh(context: Context) {
        // Cancellation is cooperative, so an earlier walk stops at its next suspension point, such
        // as the delay.
        refreshJob?.apply {
            if (isActive) {
                cancel()
            }
        }
        refreshJob = viewModelScope.launch(Dispatchers.IO) {
            val prefs = WeatherPrefs.Statics.get(context)
            // Plugin-backed sources get a subscription change notice before any slot is checked.
            if (prefs.weatherSource.requiresPlugin()) {
                getLocationBroker(context).notifySubsChanged()
            }

            // Only slots the broker reports as present are visited, in ascending order.
            val availableLocations = (0 until 4)
                    .filter { getLocationBroker(context).hasLocation(it) }

            for (index in availableLocations) {
                val location = prefs.getLocation(index)

                // A GPS slot cannot update from the background without the background location
                // permission.
                val status = UpdateStatus(index, location, true, requiresBackgroundLocation = location.isGPS
                        && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED)
                postStatus(status)
                // Keeps the initial active status visible for a second before the address update;
                // a cancelled walk also stops here.
                delay(1000)

                val statusUpdate = status.copy(addressUpdateResult = getAddressResult(context, index))
                postStatus(statusUpdate)

                // Stop at the first successful location
                if (statusUpdate.hasSuccess()) {
                    // A successful address ends the walk, so weather is not fetched for that slot.
                    break
                }

                val weatherUpdate = statusUpdate.copy(weatherUpdateResult = getWeatherResult(context, index))
                postStatus(weatherUpdate)

                // If both updates failed, the loop moves on to the next slot, and the last posted
                // status carries both failures.
                if (weatherUpdate.hasSuccess()) {
                    break
                }
            }
        }

    }
}
