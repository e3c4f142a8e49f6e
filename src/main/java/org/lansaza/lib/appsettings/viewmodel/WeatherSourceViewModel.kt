/*
 * Records a chosen weather source while the plugin subscription is checked on the IO dispatcher.
 * `sourceData` holds the source only during that check and is then set back to null, and the
 * outcome is passed to `onResult`.
 */
package org.lansaza.lib.appsettings.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.lansaza.lib.options.WeatherSource
import org.lansaza.lib.weather.WeatherPluginServiceClient

class WeatherSourceViewModel : ViewModel() {

    val sourceData = MutableLiveData<WeatherSource?>(null)

    fun setSource(
        context: Context,
        source: WeatherSource,
        onResult: (Result<Boolean>) -> Unit
    ): Job = viewModelScope.launch(Dispatchers.IO) {
        // LiveData `value` must be set on the main thread, so this and the later reset are
        // launched there.
        viewModelScope.launch(Dispatchers.Main) {
            sourceData.value = source
        }

        // A missing valid subscription becomes a `SecurityException` failure, and any exception
        // thrown by the check is returned as a failure instead of propagating.
        val result = try {
            if (WeatherPluginServiceClient.getInstance(context).hasValidSubscription()) {
                Result.success(true)
            } else {
                Result.failure(SecurityException("License invalid or expired"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
        // `onResult` is called on the IO thread, so callers that update views must switch threads.
        onResult(result)

        viewModelScope.launch(Dispatchers.Main) {
            sourceData.value = null
        }

    }
}
