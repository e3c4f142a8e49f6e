/*
 * Fixed ValidationUiState values for previews: an error state and initialized states that mix
 * permission, service and hardware requirements with different priorities and action states.
 */
package org.lansaza.lib.validation.ui

import android.Manifest
import org.lansaza.lib.preset.validation.HardwareRequirement
import org.lansaza.lib.preset.validation.PermissionRequirement
import org.lansaza.lib.preset.validation.ServiceRequirement
import org.lansaza.lib.preset.validation.ValidationPriority
import org.lansaza.lib.validation.model.ValidationActionState
import validation.ValidationRequirementItem

/** Sample states of the validation screen for its previews. */
internal object ValidationUiStateFixtures {

    /**
     * Shared by highPriority and hardware: the first uses a CRITICAL copy, the second uses it
     * unchanged with FIXED, so editing it changes both previews.
     */
    private val location = PermissionRequirement(setOf(Manifest.permission.ACCESS_FINE_LOCATION), "permission_location")

    /**
     * Sets only the error text; every other field keeps ValidationUiState's default.
     */
    val error = ValidationUiState(error = "Failed to load validation requirements")

    /**
     * Pairs a CRITICAL location requirement with a LOW calendar requirement marked IGNORED.
     */
    val highPriority = ValidationUiState(
        isInitialized = true,
        requirements = listOf(
            ValidationRequirementItem(location.copy(priority = ValidationPriority.CRITICAL)),
            ValidationRequirementItem(
                PermissionRequirement(setOf(Manifest.permission.READ_CALENDAR), "permission_calendar", ValidationPriority.LOW),
                ValidationActionState.IGNORED,
            ),
        ),
    )

    val service = ValidationUiState(
        isInitialized = true,
        requirements = listOf(ValidationRequirementItem(ServiceRequirement(ServiceRequirement.ServiceType.NOTIFICATION_ACCESS))),
    )

    /**
     * The title and description use the platform string android.R.string.unknownName.
     */
    val hardware = ValidationUiState(
        isInitialized = true,
        requirements = listOf(
            ValidationRequirementItem(HardwareRequirement("hardware_sensor", titleRes = android.R.string.unknownName, descriptionRes = android.R.string.unknownName)),
            ValidationRequirementItem(location, ValidationActionState.FIXED),
        ),
    )
}
