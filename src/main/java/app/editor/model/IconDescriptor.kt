/*
 * Icon name with a nullable category and nullable alias list.
 */
package app.editor.model

data class IconDescriptor(
    val name: String,
    val category: String?,
    val aliases: List<String>?
)
