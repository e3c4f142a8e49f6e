/*
 * Holds fixed Compose content for the requirements validation screen as values of one object, so
 * each lambda is built once, when the object is first used, and every later read returns that same
 * instance. The smaller values only draw localized text with the theme's typography and colours.
 * They fill a title slot, list items that need a LazyItemScope receiver, and button contents that
 * need a ColumnScope receiver. The larger values each build a complete ValidationUiState from
 * hard-coded requirement entries and render it through ValidationUI.Scaffold with an event handler
 * that discards every event. This shows the screen in loading, empty, error and mixed-state cases.
 */
package org.lansaza.lib.validation.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import org.lansaza.lib.preset.validation.HardwareRequirement
import org.lansaza.lib.preset.validation.PermissionRequirement
import org.lansaza.lib.preset.validation.RequirementReason
import org.lansaza.lib.preset.validation.ServiceRequirement
import org.lansaza.lib.preset.validation.ValidationPriority
import org.lansaza.lib.theme.KustomTheme
import org.lansaza.lib.validation.model.ValidationActionState
import resources.AppResources
import requirements.RequirementEntry

/**
 * Singleton holder for Compose lambdas to prevent recreation on every recomposition.
 */
internal object ValidationUiSingletons {

    /**
     * Title slot content. The string is looked up with stringResource each time this is composed,
     * not when the object is created, so the text follows the current configuration even though
     * the lambda itself is never rebuilt.
     */
    val requirementsTitleLambda: @Composable () -> Unit = {
        Text(
            text = stringResource(AppResources.strings.dialog_requirements_title),
            style = KustomTheme.typography.title
        )
    }

    /**
     * List item for the ignored state: a full-width Column padded by the theme's horizontal and
     * vertical spacing, centring its one text both ways. The LazyItemScope receiver means it can
     * only be passed where a lazy list expects item content.
     */
    val ignoredItemLambda: @Composable LazyItemScope.() -> Unit = {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    horizontal = KustomTheme.dimensions.horizontalPadding,
                    vertical = KustomTheme.dimensions.verticalPadding
                ),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Uses onSurface colour and body style, the neutral look for informational rows rather
            // than actions.
            Text(
                color = KustomTheme.colors.onSurface,
                text = stringResource(AppResources.strings.dialog_validation_ignored),
                style = KustomTheme.typography.body
            )
        }
    }

    /**
     * Has the same layout as ignoredItemLambda and differs only in the string. The two are
     * separate copies, so a padding or alignment change made to one has to be repeated in the
     * other if they should keep matching.
     */
    val doneItemLambda: @Composable LazyItemScope.() -> Unit = {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    horizontal = KustomTheme.dimensions.horizontalPadding,
                    vertical = KustomTheme.dimensions.verticalPadding
                ),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Same colour and style as the ignored row, so the two rows differ only in their text.
            Text(
                color = KustomTheme.colors.onSurface,
                text = stringResource(AppResources.strings.action_done),
                style = KustomTheme.typography.body
            )
        }
    }

    /**
     * Content for the ignore button. It uses button typography instead of body, and its
     * ColumnScope receiver ties it to slots declared with that receiver.
     */
    val ignoreButtonLambda: @Composable ColumnScope.() -> Unit = {
        Text(
            color = KustomTheme.colors.onSurface,
            text = stringResource(AppResources.strings.action_ignore),
            style = KustomTheme.typography.button
        )
    }

    /**
     * Shares the ignore button's style but uses the error colour where ignore uses onSurface, so
     * the fix action stands apart from the ignore action.
     */
    val fixButtonLambda: @Composable ColumnScope.() -> Unit = {
        Text(
            color = KustomTheme.colors.error,
            text = stringResource(AppResources.strings.action_fix),
            style = KustomTheme.typography.button
        )
    }

    /**
     * Six entries mixing permission and service requirements. They cover all three states used in
     * this file (one PENDING, two FIXED, three IGNORED) and all three priorities, ordered HIGH,
     * HIGH, MEDIUM, MEDIUM, LOW, LOW. Only the first entry sets isExpanded = true. The
     * functionUsage keys are passed exactly as written, and isLoading is true, so the list is
     * drawn together with a loading flag. The onEvent lambda ignores its argument, so no
     * interaction changes this state.
     */
    val permissionsListLambda: @Composable () -> Unit = {
        ValidationUI.Scaffold(
            state = ValidationUiState(
                requirements = listOf(
                    RequirementEntry(
                        requirement = PermissionRequirement(
                            group = "calendar_permission",
                            permissions = setOf(android.Manifest.permission.READ_CALENDAR),
                            priority = ValidationPriority.HIGH,
                            reasons = setOf(
                                RequirementReason.functionUsage("ci")
                            )
                        ),
                        state = ValidationActionState.PENDING,
                        isExpanded = true
                    ),
                    RequirementEntry(
                        requirement = PermissionRequirement(
                            group = "health_steps_permission",
                            permissions = setOf("android.permission.health.READ_STEPS"),
                            priority = ValidationPriority.HIGH,
                            reasons = setOf(
                                RequirementReason.functionUsage("si")
                            )
                        ),
                        state = ValidationActionState.FIXED
                    ),
                    RequirementEntry(
                        requirement = PermissionRequirement(
                            group = "contacts_permission",
                            permissions = setOf(android.Manifest.permission.READ_CONTACTS),
                            priority = ValidationPriority.MEDIUM,
                            reasons = setOf(
                                RequirementReason.functionUsage("ci")
                            )
                        ),
                        state = ValidationActionState.FIXED
                    ),
                    RequirementEntry(
                        requirement = ServiceRequirement(
                            serviceType = ServiceRequirement.ServiceType.NOTIFICATION_ACCESS,
                            priority = ValidationPriority.MEDIUM,
                            reasons = setOf(
                                RequirementReason.functionUsage("ni")
                            )
                        ),
                        state = ValidationActionState.IGNORED
                    ),
                    RequirementEntry(
                        requirement = PermissionRequirement(
                            group = "camera_permission",
                            permissions = setOf(android.Manifest.permission.CAMERA),
                            priority = ValidationPriority.LOW,
                            reasons = setOf(
                                RequirementReason.functionUsage("cm")
                            )
                        ),
                        state = ValidationActionState.IGNORED
                    ),
                    RequirementEntry(
                        requirement = ServiceRequirement(
                            serviceType = ServiceRequirement.ServiceType.KBOOSTER_PLUGIN,
                            priority = ValidationPriority.LOW,
                            reasons = setOf(
                                RequirementReason.functionUsage("uc")
                            )
                        ),
                        state = ValidationActionState.IGNORED
                    )
                ),
                isLoading = true
            ),
            onEvent = { _ ->
            }
        )
    }

    /**
     * A shorter case with two HIGH-priority entries: a pending, expanded notification-access
     * service followed by a fixed fine-location permission. isLoading is again true. The trailing
     * comma after the last argument is valid Kotlin and has no effect.
     */
    val servicesListLambda: @Composable () -> Unit = {
        ValidationUI.Scaffold(
            state = ValidationUiState(
                requirements = listOf(
                    RequirementEntry(
                        requirement = ServiceRequirement(
                            serviceType = ServiceRequirement.ServiceType.NOTIFICATION_ACCESS,
                            priority = ValidationPriority.HIGH,
                            reasons = setOf(
                                RequirementReason.functionUsage("ni")
                            )
                        ),
                        state = ValidationActionState.PENDING,
                        isExpanded = true
                    ),
                    RequirementEntry(
                        requirement = PermissionRequirement(
                            group = "location_group",
                            permissions = setOf(android.Manifest.permission.ACCESS_FINE_LOCATION),
                            priority = ValidationPriority.HIGH,
                            reasons = setOf(
                                RequirementReason.functionUsage("si")
                            )
                        ),
                        state = ValidationActionState.FIXED,
                    )
                ),
                isLoading = true
            ),
            onEvent = { _ ->
            }
        )
    }

    /**
     * Case with no requirements, not loading, hasError set to true and no error text supplied, so
     * whatever Scaffold draws here comes from the flag alone.
     */
    val emptyListLambda: @Composable () -> Unit = {
        ValidationUI.Scaffold(
            state = ValidationUiState(
                requirements = emptyList(),
                hasError = true,
                isLoading = false
            ),
            onEvent = { _ ->
            }
        )
    }

    /**
     * Also has no requirements and is not loading, but here an error message is given while
     * hasError stays false, so the flag and the message are exercised apart from the previous
     * case. The message is a plain literal, not a string resource, so it is not localized.
     */
    val errorListLambda: @Composable () -> Unit = {
        ValidationUI.Scaffold(
            state = ValidationUiState(
                requirements = emptyList(),
                hasError = false,
                error = "Failed to load validation requirements. Please check your internet connection and try again.",
                isLoading = false
            ),
            onEvent = { _ ->
            }
        )
    }

    /**
     * Puts a HardwareRequirement first. It is built only from a feature key and label and
     * description resource ids, with no priority or reasons passed here. It is followed by the
     * same pending, expanded, high-priority calendar permission used in permissionsListLambda, and
     * isLoading is true.
     */
    val hardwareListLambda: @Composable () -> Unit = {
        ValidationUI.Scaffold(
            state = ValidationUiState(
                requirements = listOf(
                    RequirementEntry(
                        requirement = HardwareRequirement(
                            feature = "hardware_agsl",
                            labelRes = AppResources.strings.validation_hardware_agsl_title,
                            descriptionRes = AppResources.strings.validation_hardware_agsl_description,
                        ),
                        state = ValidationActionState.PENDING
                    ),
                    RequirementEntry(
                        requirement = PermissionRequirement(
                            group = "calendar_permission",
                            permissions = setOf(android.Manifest.permission.READ_CALENDAR),
                            priority = ValidationPriority.HIGH,
                            reasons = setOf(
                                RequirementReason.functionUsage("ci")
                            )
                        ),
                        state = ValidationActionState.PENDING,
                        isExpanded = true
                    ),
                ),
                isLoading = true
            ),
            onEvent = { _ ->
            }
        )
    }
}
