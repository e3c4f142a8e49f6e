/*
 * Value pairing a function name with its title and description.
 */
package app.editor.model

data class FormulaBriefDescriptor(
    val name: String,
    val title: String,
    val description: String
)
