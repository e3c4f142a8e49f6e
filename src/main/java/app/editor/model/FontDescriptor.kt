/*
 * Describes a font by id, family, category and source, with its variant list.
 */
package app.editor.model

data class FontDescriptor(
    val id: String,
    val family: String,
    val category: String,
    val source: String,
    val variants: List<FontVariantDescriptor>,
)
