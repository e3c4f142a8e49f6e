package app.editor.model

/**
 * Descripteur d'une propriété.
 */
data class PropertyDescriptor(
    val key: String,
    val type: String,
    val name: String,
    val value: Any?,
    val defaultValue: Any?,
    val mode: PropertyMode,
    val canBeFormula: Boolean,
    val canBeGlobal: Boolean,
    val options: List<String>?
)
