/*
 * Bundles syntax text, operator strings and brief function entries together.
 */
package app.editor.model

data class FormulaCatalogDescriptor(
    val syntax: String,
    val operators: List<String>,
    val functions: List<FormulaBriefDescriptor>
)
