/*
 * Error message with a function name that may be null.
 */
package app.editor.model

data class FormulaErrorDescriptor(
    val function: String?,
    val message: String
)
