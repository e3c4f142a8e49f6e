/*
 * Validation flag with nullable result text and a nullable error list.
 */
package app.editor.model

data class FormulaValidationResult(
    val valid: Boolean,
    val result: String?,
    val errors: List<FormulaErrorDescriptor>?
)
