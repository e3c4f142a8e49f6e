/*
 * Drives a validation screen. It decodes a JSON set of requirements, gives each one an action
 * state, and rebuilds that list each time the stored settings emit. User actions come in through
 * handleEvent, which changes item states, saves ignored requirements to the settings store, and
 * sends one-off events such as fix requests or cancellation. Most list changes go through
 * applyRequirements, which either publishes the list as UI state or, once no item is pending or
 * ignored, emits the completion result. Items exist only after loadRequirements has run.
 */
package org.lansaza.lib.validation.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import org.lansaza.lib.AppLogger
import org.lansaza.lib.extensions.getTypeName
import org.lansaza.lib.preset.validation.ValidationPriority
import org.lansaza.lib.preset.validation.ValidationRequirement
import org.lansaza.lib.preset.validation.ValidationRequirementSet
import org.lansaza.lib.preset.validation.ValidationResult
import org.lansaza.lib.validation.data.ValidationSettings
import org.lansaza.lib.validation.model.ValidationActionState
import validation.ValidationRequirementItem

@HiltViewModel
class ValidationViewModel @Inject constructor(
    application: Application,
    private val settings: ValidationSettings,
) : AndroidViewModel(application) {

    private val appContext: Application
        get() = getApplication<Application>()

    /**
     * Fields in the JSON that the requirement classes do not declare are skipped instead of
     * failing the decode.
     */
    private val json = Json { ignoreUnknownKeys = true }

    private val mutableState = MutableStateFlow(ValidationUiState())
    val state: StateFlow<ValidationUiState> = mutableState.asStateFlow()

    /**
     * With no replay or buffer, an event emitted while nothing is collecting is lost.
     */
    private val mutableEvents = MutableSharedFlow<ValidationUiEvent>()
    val events: SharedFlow<ValidationUiEvent> = mutableEvents.asSharedFlow()

    val excludedIds: Set<String>
        get() = mutableState.value.deniedPermissions

    /**
     * This only moves an item up to FIXED and never back. A matching item that is already FIXED,
     * or whose isSatisfied is false, stays as it is. The list goes through applyRequirements, so
     * fixing the last open item can finish validation.
     */
    fun refreshRequirement(requirement: ValidationRequirement) {
        val updated = mutableState.value.requirements.map { item ->
            if (item.requirement.id == requirement.id && item.state != ValidationActionState.FIXED && item.requirement.isSatisfied(appContext)) {
                item.copy(state = ValidationActionState.FIXED)
            } else {
                item
            }
        }
        applyRequirements(updated)
    }

    /**
     * Each denial reads the current stored set and then writes it back with the new permission
     * added. For example, with {A} stored, the results {B=false, A=true} first write {A, B} and
     * then remove A, which leaves {B}.
     */
    fun onPermissionResults(grantResults: Map<String, Boolean>) {
        viewModelScope.launch(Dispatchers.IO) {
            grantResults.forEach { (permission, granted) ->
                if (granted) {
                    settings.removeDeniedPermission(permission)
                } else {
                    settings.setDeniedPermissions(settings.getSettingsFlow().first().deniedPermissions + permission)
                }
            }
        }
    }

    fun handleEvent(event: ValidationUiAction) {
        when (event) {
            is ValidationUiAction.OnToggleRequirement -> toggleRequirement(event.requirementId)
            is ValidationUiAction.OnChangeRequirementAction -> setActionState(event.requirementId, event.actionState)
            is ValidationUiAction.OnFixRequirement -> {
                // first throws if no item has this id.
                val item = mutableState.value.requirements.first { it.requirementId == event.requirementId }
                emitEvent(ValidationUiEvent.OnFixRequirement(item.requirement))
            }

            is ValidationUiAction.OnIgnoreRequirement -> markIgnored(event.requirementId)
            // Completion is emitted from the current list even if items are still pending. Pending
            // items appear in neither the fixed set nor the ignored set.
            ValidationUiAction.OnComplete -> emitValidationResult()
            ValidationUiAction.OnCancel -> emitEvent(ValidationUiEvent.OnCancel)
        }
    }

    /**
     * Stored ignores are cleared before decoding, so the first rebuild sees none. A decode failure
     * goes to the catch block, which sets the error state.
     */
    fun loadRequirements(requirementsJson: String, resetIgnored: Boolean) {
        viewModelScope.launch {
            try {
                mutableState.value = mutableState.value.copy(isProcessing = true)
                if (resetIgnored) {
                    settings.clearIgnoredRequirements()
                    mutableState.value = mutableState.value.copy(ignoredReset = true)
                }
                val reqSet = json.decodeFromString(ValidationRequirementSet.serializer(), requirementsJson)
                // Rebuild the requirement list every time the stored settings change
                settings.getSettingsFlow().onEach { settings ->
                    val items = reqSet.requirements
                        .filterNot { it.isOptional() && it.isSatisfied(appContext) }
                        .map { req ->
                            ValidationRequirementItem(
                                requirement = req,
                                state = when {
                                    // The order of the branches decides the state. A satisfied
                                    // requirement is FIXED even if it was ignored. An unsatisfied
                                    // LOW-priority requirement starts IGNORED even though nothing
                                    // was stored. Anything else is PENDING. Optional requirements
                                    // that are already satisfied were filtered out above.
                                    req.isSatisfied(appContext) -> ValidationActionState.FIXED
                                    settings.ignoredRequirements.contains(req.id) -> ValidationActionState.IGNORED
                                    req.priority == ValidationPriority.LOW -> ValidationActionState.IGNORED
                                    else -> ValidationActionState.PENDING
                                },
                            )
                        }
                    // When every item is FIXED, or the list is empty, this emits completion
                    // instead of publishing, so isProcessing is not reset here.
                    applyRequirements(items)
                    mutableState.value = mutableState.value.copy(deniedPermissions = settings.deniedPermissions)
                }.launchIn(viewModelScope)
            } catch (e: Exception) {
                AppLogger.errorWithException(getTypeName(), "Failed to initialize validation", e)
                mutableState.value = mutableState.value.copy(
                    isProcessing = false,
                    error = "Failed to load validation requirements: ${e.message}",
                    isInitialized = false,
                )
            }
        }
    }

    private fun markFixed(requirementId: String) {
        setActionState(requirementId, ValidationActionState.FIXED)
    }

    private fun markIgnored(requirementId: String) {
        setActionState(requirementId, ValidationActionState.IGNORED)
    }

    /**
     * The new list is built from the current state straight away. The write to the settings store
     * runs later in its own coroutine. The when covers all three states, so every change either
     * adds or removes the stored ignore.
     */
    private fun setActionState(requirementId: String, state: ValidationActionState) {
        val mutableRequirementList = mutableState.value.requirements.map { item ->
            if (item.requirementId == requirementId) item.copy(state = state) else item
        }
        viewModelScope.launch {
            when (state) {
                ValidationActionState.IGNORED -> settings.addIgnoredRequirement(requirementId)
                ValidationActionState.PENDING,
                ValidationActionState.FIXED,
                -> settings.removeIgnoredRequirement(requirementId)
            }
        }

        applyRequirements(mutableRequirementList)
    }

    /**
     * Only the UI flag changes. Nothing is saved, and applyRequirements is not called, so a toggle
     * never finishes validation.
     */
    private fun toggleRequirement(requirementId: String) {
        val current = mutableState.value
        val updated = current.requirements.map {
            if (it.requirementId == requirementId) it.copy(toggled = !it.toggled) else it
        }
        mutableState.value = current.copy(requirements = updated)
    }

    private fun applyRequirements(list: List<ValidationRequirementItem>) {
        // For example, [FIXED, IGNORED] counts as unresolved and is published. [FIXED, FIXED] or
        // an empty list is not, and goes to completion.
        val unresolved = list.any { it.state == ValidationActionState.PENDING || it.state == ValidationActionState.IGNORED }
        if (unresolved) {
            mutableState.value = mutableState.value.copy(
                requirements = list,
                isProcessing = false,
                isInitialized = true,
            )
        } else {
            // State is not updated on this branch, so the list has to be passed in rather than
            // read from state.
            emitValidationResult(list)
        }
    }

    /**
     * The default reads the list from state, which is what OnComplete uses.
     */
    private fun emitValidationResult(list: List<ValidationRequirementItem> = mutableState.value.requirements) {
        val successful = ValidationRequirementSet.ofRequirements(
            list.filter { it.state == ValidationActionState.FIXED }
                .map { it.requirement },
        )
        val ignored = ValidationRequirementSet.ofRequirements(
            list.filter { it.state == ValidationActionState.IGNORED }
                .map { it.requirement },
        )
        // The result is always a success. Fixed and ignored items are split by their state.
        val validationResult = ValidationResult.createSuccess(
            fixedRequirements = successful,
            ignoredRequirements = ignored,
            message = "Validation completed successfully",
        )
        emitEvent(ValidationUiEvent.OnValidationComplete(validationResult))
    }

    private fun emitEvent(event: ValidationUiEvent) {
        // Launching lets callers that cannot suspend send events. Each event gets its own
        // coroutine.
        viewModelScope.launch {
            mutableEvents.emit(event)
        }
    }
}
