/*
 * Runs the validation view model through loading a requirement set, ignoring one requirement, and
 * completing. After each action, idleUntil polls the matching result: the view model's state, the
 * stored validation settings, or the one-shot events it emits.
 */
package org.lansaza.lib.validation.ui

import android.app.Application
import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.lib.idleUntil
import org.lansaza.lib.preset.validation.RequirementReason
import org.lansaza.lib.preset.validation.ValidationRequirementSet
import org.lansaza.lib.validation.data.ValidationSettings
import org.lansaza.lib.validation.model.ValidationActionState
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, sdk = [35])
class ValidationViewModelTest {

    private val app: Application = ApplicationProvider.getApplicationContext()

    @Test
    fun ignoredRequirementIsRememberedAndCompletingReportsFixedAndIgnored() {
        val settings = ValidationSettings[app]
        val vm = ValidationViewModel(app, settings)
        val events = mutableListOf<ValidationUiEvent>()
        // Collection starts before any action, so the completion event is not missed.
        vm.viewModelScope.launch { vm.events.collect { events += it } }

        val set = ValidationRequirementSet()
            .withCoarseLocation(RequirementReason.Generic())
            .withAgslHardware()
        vm.loadRequirements(set.toJson(), resetIgnored = true)
        idleUntil("view model state", 5_000) { vm.state.value.isInitialized }

        // The shader check passes on this SDK; location is not granted.
        val states = vm.state.value.requirements.associate { it.requirementId to it.state }
        assertEquals(ValidationActionState.FIXED, states["hardware_agsl"])
        assertEquals(ValidationActionState.PENDING, states["location_group"])

        vm.handleEvent(ValidationUiAction.OnIgnoreRequirement("location_group"))
        // The ignore is checked through the stored settings, read once with runBlocking; the set
        // must hold exactly that one id.
        idleUntil("view model state", 5_000) { runBlocking { settings.getSettingsFlow().first() }.ignoredRequirements == setOf("location_group") }

        vm.handleEvent(ValidationUiAction.OnComplete)
        idleUntil("view model state", 5_000) { events.isNotEmpty() }
        // single() fails unless exactly one event arrived, and the cast fails if that event is not
        // the completion event.
        val result = (events.single() as ValidationUiEvent.OnValidationComplete).result
        // The passing shader check counts as fixed and the ignored location group counts as
        // ignored; neither list holds the other's id.
        assertEquals(setOf("hardware_agsl"), result.fixedRequirements.requirements.map { it.id }.toSet())
        assertEquals(setOf("location_group"), result.ignoredRequirements.requirements.map { it.id }.toSet())
    }
}
