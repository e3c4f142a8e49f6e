/*
 * Full function entry with arguments, examples and a nullable reference table of string rows.
 */
package app.editor.model

data class FormulaFunctionDescriptor(
    val name: String,
    val title: String,
    val description: String,
    val arguments: List<FormulaArgumentDescriptor>,
    val examples: List<FormulaExampleDescriptor>,
    val reference: List<List<String>>?
)
