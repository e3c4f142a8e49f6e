package validation

import org.lansaza.lib.preset.validation.ValidationRequirement
import org.lansaza.lib.validation.model.ValidationActionState

/**
 * One row of the validation screen: a requirement, where the user stands on it, and whether its
 * details are unfolded.
 */
data class ValidationRequirementItem(
    val requirement: ValidationRequirement,
    val state: ValidationActionState = ValidationActionState.PENDING,
    val toggled: Boolean = false,
) {
    val requirementId: String
        get() = requirement.id
}
