package app.editor.model

/**
 * Descripteur d'un spec (propriété).
 */
data class PropertySpecDescriptor(
    val key: String,
    val type: String,
    val currentValue: Any?,
    val options: List<String>?,
    val disabledOptions: List<String>?,
    val visible: Boolean
)
