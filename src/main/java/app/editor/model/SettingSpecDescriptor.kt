/*
 * Describes one setting's key and type, its optional description, default, options and step, and
 * whether it can be a formula or global.
 */
package app.editor.model

data class SettingSpecDescriptor(
    val key: String,
    val type: String,
    val description: String?,
    val defaultValue: Any?,
    val options: List<String>?,
    val increment: Number?,
    val canBeFormula: Boolean,
    val canBeGlobal: Boolean,
)
