/*
 * Forwards preset actions from the editor UI to the shared PresetManager for this application.
 * Each action becomes a request object that is enqueued from a coroutine in viewModelScope, so a
 * launch still pending is cancelled when the view model is cleared. Results are not returned by
 * these methods; callers observe presetState, which mirrors the manager's state. The separate
 * flags LiveData starts at PresetFlags.DEFAULT and is handed out by getPresetFlags.
 */
package org.lansaza.lib.editor.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import org.lansaza.config.ConfigSpace
import org.lansaza.lib.PresetFlags
import org.lansaza.lib.presetmanager.ExportRequest
import org.lansaza.lib.presetmanager.FlagsRequest
import org.lansaza.lib.presetmanager.LoadPresetRequest
import org.lansaza.lib.presetmanager.PresetManager
import org.lansaza.lib.presetmanager.PresetState
import org.lansaza.lib.presetmanager.SavePresetRequest

class PresetManagerViewModel(application: Application) : AndroidViewModel(application) {
    private val presetManager: PresetManager = PresetManager.get(application)

    /**
     * asLiveData collects the manager's state flow only while this LiveData has active observers.
     */
    val presetState: LiveData<PresetState> = presetManager.state.asLiveData()
    private val flags = MutableLiveData<PresetFlags>(PresetFlags.DEFAULT)

    fun load(archive: String? = null, spaceId: ConfigSpace) =
        viewModelScope.launch {
            presetManager.enqueueRequest(LoadPresetRequest(spaceId, archive))
        }

    fun savePreset(spaceId: ConfigSpace) =
        viewModelScope.launch {
            presetManager.enqueueRequest(SavePresetRequest(spaceId, true))
        }

    fun savePresetRestorePoint(spaceId: ConfigSpace) =
        viewModelScope.launch {
            // A restore point is sent as an ExportRequest, not a SavePresetRequest.
            presetManager.enqueueRequest(ExportRequest(spaceId, true))
        }

    fun update(flags: PresetFlags) = viewModelScope.launch {
        presetManager.enqueueRequest(FlagsRequest(flags))
    }

    fun getPresetFlags() = flags
}
