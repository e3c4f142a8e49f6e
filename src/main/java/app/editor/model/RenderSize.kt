package app.editor.model

/**
 * Width and height of the editor's render target, in pixels.
 */
data class RenderSize(
    val width: Int,
    val height: Int,
)
