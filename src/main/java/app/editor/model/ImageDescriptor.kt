/*
 * Describes one image by filename, URI string and byte size.
 */
package app.editor.model

data class ImageDescriptor(
    val filename: String,
    val uri: String,
    val sizeBytes: Long
)
