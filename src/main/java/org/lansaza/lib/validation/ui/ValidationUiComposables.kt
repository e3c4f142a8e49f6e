/*
 * Holds reusable Compose content for a requirements validation screen as lambda values, so callers
 * pass them into slots rather than calling functions. The title, the two centered list headers and
 * the two button labels read their text from string resources and take typography and colors from
 * AppTheme. The remaining lambdas build fixed ValidationUiState samples and hand them to
 * ValidationUIScaffold with a callback that drops every action. Together the samples cover a mixed
 * list, a short list with a pending service item, loading, error and a hardware requirement.
 */
package org.lansaza.lib.validation.ui

import android.Manifest
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import resources.R
import org.lansaza.lib.preset.validation.HardwareRequirement
import org.lansaza.lib.preset.validation.PermissionRequirement
import org.lansaza.lib.preset.validation.RequirementReason
import org.lansaza.lib.preset.validation.ServiceRequirement
import org.lansaza.lib.preset.validation.ValidationPriority
import org.lansaza.lib.theme.AppTheme
import org.lansaza.lib.validation.model.ValidationActionState
import requirements.ValidationRequirement

/**
 * Stateless holder whose members are all vals, so each lambda is created once with the object and
 * the same instance is passed every time it fills a slot.
 */
internal object ValidationUiComposables {

    /**
     * Has no receiver scope, so it fits any composable slot typed () -> Unit. It uses titleLarge,
     * a larger style than the bodyLarge headers below.
     */
    val requirementsTitle: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.dialog_requirements_title),
            style = AppTheme.typography.titleLarge)
    }

    /**
     * The LazyItemScope receiver means this lambda can only run as lazy list item content, for
     * example as the content of item { }. The full-width Row with Arrangement.Center and
     * CenterVertically centers the label on both axes, padded by the theme's horizontal and
     * vertical dims.
     */
    val ignoredHeader: @Composable LazyItemScope.() -> Unit = {
        Row(
            modifier = Modifier.Companion.fillMaxWidth().padding(
                horizontal = AppTheme.dims.horizontalPadding,
                vertical = AppTheme.dims.verticalPadding),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Companion.CenterVertically
        ) {
            // The color is set explicitly to primaryText instead of being inherited, the same as
            // in the done header.
            Text(
                text = stringResource(R.string.dialog_validation_ignored),
                style = AppTheme.typography.bodyLarge,
                color = AppTheme.colors.primaryText)
        }
    }

    /**
     * Same layout as ignoredHeader and differs only in the string resource. A change to one
     * header's padding or alignment has to be copied to the other to keep them matching.
     */
    val doneHeader: @Composable LazyItemScope.() -> Unit = {
        Row(
            modifier = Modifier.Companion.fillMaxWidth().padding(
                horizontal = AppTheme.dims.horizontalPadding,
                vertical = AppTheme.dims.verticalPadding),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Companion.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.action_done),
                style = AppTheme.typography.bodyLarge,
                color = AppTheme.colors.primaryText)
        }
    }

    /**
     * The RowScope receiver matches the content slot of a Material Button, which lays its content
     * out in a Row. The errorText color sets it apart from the ignore label, which uses
     * primaryText.
     */
    val fixButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.action_fix),
            style = AppTheme.typography.labelLarge,
            color = AppTheme.colors.errorText)
    }

    /**
     * Uses the same labelLarge style as the fix label; only the text and the color differ.
     */
    val ignoreButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.action_ignore),
            style = AppTheme.typography.labelLarge,
            color = AppTheme.colors.primaryText)
    }

    /**
     * Sample with six items mixing PermissionRequirement and ServiceRequirement. It has one
     * PENDING, two FIXED and three IGNORED items, and two items at each of HIGH, MEDIUM and LOW
     * priority. Only the first item sets isNewlyAdded to true. The onAction lambda discards its
     * argument, so buttons in this preview do nothing.
     */
    val requirementsListPreview: @Composable () -> Unit = {
        val items = listOf(
            ValidationRequirement(
                requirement = PermissionRequirement(
                    permissions = setOf(Manifest.permission.READ_CALENDAR),
                    group = "calendar_permission",
                    priority = ValidationPriority.HIGH,
                    reasons = setOf(RequirementReason.fromKey("ci"))),
                state = ValidationActionState.PENDING,
                isNewlyAdded = true),
            ValidationRequirement(
                requirement = PermissionRequirement(
                    permissions = setOf("android.permission.health.READ_STEPS"),
                    group = "health_steps_permission",
                    priority = ValidationPriority.HIGH,
                    reasons = setOf(RequirementReason.fromKey("si"))),
                state = ValidationActionState.FIXED),
            ValidationRequirement(
                requirement = PermissionRequirement(
                    permissions = setOf(Manifest.permission.READ_CONTACTS),
                    group = "contacts_permission",
                    priority = ValidationPriority.MEDIUM,
                    reasons = setOf(RequirementReason.fromKey("ci"))),
                state = ValidationActionState.FIXED),
            ValidationRequirement(
                requirement = ServiceRequirement(
                    type = ServiceRequirement.ServiceType.NOTIFICATION_ACCESS,
                    priority = ValidationPriority.MEDIUM,
                    reasons = setOf(RequirementReason.fromKey("ni"))),
                state = ValidationActionState.IGNORED),
            ValidationRequirement(
                requirement = PermissionRequirement(
                    permissions = setOf(Manifest.permission.CAMERA),
                    group = "camera_permission",
                    priority = ValidationPriority.LOW,
                    reasons = setOf(RequirementReason.fromKey("cm"))),
                state = ValidationActionState.IGNORED),
            ValidationRequirement(
                requirement = ServiceRequirement(
                    type = ServiceRequirement.ServiceType.KBOOSTER_PLUGIN,
                    priority = ValidationPriority.LOW,
                    reasons = setOf(RequirementReason.fromKey("uc"))),
                state = ValidationActionState.IGNORED)
        )

        val state = ValidationUiState(
            items = items,
            hasRequirements = true,
        )
        org.lansaza.lib.validation.ui.ValidationUIScaffold(
            state = state,
            onAction = { _: ValidationUiAction -> Unit })
    }

    /**
     * Two HIGH priority items: a pending, newly added notification-access service requirement and
     * a fixed fine-location permission.
     */
    val notificationPreview: @Composable () -> Unit = {
        val items = listOf(
            ValidationRequirement(
                requirement = ServiceRequirement(
                    type = ServiceRequirement.ServiceType.NOTIFICATION_ACCESS,
                    priority = ValidationPriority.HIGH,
                    reasons = setOf(RequirementReason.fromKey("ni"))),
                state = ValidationActionState.PENDING,
                isNewlyAdded = true),
            ValidationRequirement(
                requirement = PermissionRequirement(
                    permissions = setOf(Manifest.permission.ACCESS_FINE_LOCATION),
                    group = "location_group",
                    priority = ValidationPriority.HIGH,
                    reasons = setOf(RequirementReason.fromKey("si"))),
                state = ValidationActionState.FIXED)
        )

        val state = ValidationUiState(
            items = items,
            hasRequirements = true,
        )
        org.lansaza.lib.validation.ui.ValidationUIScaffold(
            state = state,
            onAction = { _: ValidationUiAction -> Unit })
    }

    /**
     * Passes an empty list with isLoading true and hasRequirements false. Error is not passed
     * here, so it takes ValidationUiState's default value.
     */
    val loadingPreview: @Composable () -> Unit = {
        val state = ValidationUiState(
            items = emptyList(),
            isLoading = true,
            hasRequirements = false,
        )
        org.lansaza.lib.validation.ui.ValidationUIScaffold(
            state = state,
            onAction = { _: ValidationUiAction -> Unit })
    }

    /**
     * Sets isLoading to false explicitly alongside a hard-coded error message. The scaffold
     * therefore gets an error state with no items and hasRequirements false.
     */
    val errorPreview: @Composable () -> Unit = {
        val errorMessage = "Failed to load validation requirements. Please check your internet connection and try again."
        val state = ValidationUiState(
            items = emptyList(),
            isLoading = false,
            error = errorMessage,
            hasRequirements = false,
        )
        org.lansaza.lib.validation.ui.ValidationUIScaffold(
            state = state,
            onAction = { _: ValidationUiAction -> Unit })
    }

    /**
     * Unlike the other requirement types, HardwareRequirement is built from an id and string
     * resource ids for its title and description, with no priority or reasons arguments. It is
     * paired with a pending calendar permission so both kinds appear in one list.
     */
    val hardwarePreview: @Composable () -> Unit = {
        val items = listOf(
            ValidationRequirement(
                requirement = HardwareRequirement(
                    id = "hardware_agsl",
                    titleRes = R.string.validation_hardware_agsl_title,
                    descriptionRes = R.string.validation_hardware_agsl_description),
                state = ValidationActionState.PENDING),
            ValidationRequirement(
                requirement = PermissionRequirement(
                    permissions = setOf(Manifest.permission.READ_CALENDAR),
                    group = "calendar_permission",
                    priority = ValidationPriority.HIGH,
                    reasons = setOf(RequirementReason.fromKey("ci"))),
                state = ValidationActionState.PENDING,
                isNewlyAdded = true)
        )

        val state = ValidationUiState(
            items = items,
            hasRequirements = true,
        )
        org.lansaza.lib.validation.ui.ValidationUIScaffold(
            state = state,
            onAction = { _: ValidationUiAction -> Unit })
    }
}
