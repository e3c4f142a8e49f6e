package app.editor.model

/**
 * Descripteur d'une ressource.
 */
data class ResourceDescriptor(
    val path: String,
    val uri: String,
    val folder: String,
    val sizeBytes: Long
)
