/*
 * Pairs a font variant's name with a URI kept as a string.
 */
package app.editor.model

data class FontVariantDescriptor(
    val name: String,
    val uri: String,
)
