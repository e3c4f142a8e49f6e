/*
 * Pairs one formula string with the text that describes it.
 */
package app.editor.model

data class FormulaExampleDescriptor(
    val formula: String,
    val description: String
)
