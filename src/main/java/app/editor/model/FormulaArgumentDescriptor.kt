/*
 * Immutable value holding one argument's name, type, description and optional flag.
 */
package app.editor.model

data class FormulaArgumentDescriptor(
    val name: String,
    val type: String,
    val description: String,
    val optional: Boolean
)
