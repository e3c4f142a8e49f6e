/*
 * Typed key whose value and title may both be null.
 */
package app.editor.model

data class GlobalDescriptor(
    val key: String,
    val type: String,
    val value: String?,
    val title: String?
)
