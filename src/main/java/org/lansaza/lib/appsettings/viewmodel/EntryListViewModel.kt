/*
 * Runs suspend work on the IO dispatcher and delivers the outcome on the main thread, either to a
 * caller's callback or to a LiveData list of settings entries. Both methods catch any Exception
 * into a Result, so failures never escape the coroutine. Each returns the launched Job.
 */
package org.lansaza.lib.appsettings.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.lansaza.lib.AppLogger
import org.lansaza.lib.appsettings.data.AppSettingsEntry
import org.lansaza.lib.extensions.getTypeName

class EntryListViewModel : ViewModel() {
    /**
     * Starts as an empty list, so observers see no entries rather than null before the first load.
     */
    private val _entries = MutableLiveData<List<AppSettingsEntry>>(emptyList())
    val entries: MutableLiveData<List<AppSettingsEntry>>
        get() = _entries

    /**
     * The outcome of longCall, whether it succeeds or fails, reaches resultCall on Main. No
     * LiveData is touched here.
     */
    fun <T> launchWithResult(longCall: suspend () -> T, resultCall: (Result<T>) -> Unit) =
        viewModelScope.launch(Dispatchers.IO) {
            val result = try {
                Result.success(longCall())
            } catch (e: Exception) {
                Result.failure(e)
            }
            // Runs as a child of the IO job, switching to Main so the callback may update UI.
            launch(Dispatchers.Main) {
                resultCall(result)
            }
        }

    fun loadEntries(entriesProvider: suspend () -> List<AppSettingsEntry>) =
        viewModelScope.launch(Dispatchers.IO) {
            // Only visible entries are published
            val result = try {
                Result.success(entriesProvider().filter { it.visible })
            } catch (e: Exception) {
                Result.failure(e)
            }
            launch(Dispatchers.Main) {
                if (result.isSuccess) {
                    // Replaces the whole list. On failure the previously published list stays as
                    // it was and only a warning is logged.
                    result.getOrNull()?.let { _entries.value = it }
                } else {
                    AppLogger.warnWithException(
                        getTypeName(),
                        "Unable to refresh entries",
                        result.exceptionOrNull()
                    )
                }
            }
        }
}
