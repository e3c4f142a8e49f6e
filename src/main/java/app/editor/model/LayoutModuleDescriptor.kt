/*
 * Describes a layout module tree with per-property values and modes, recursing through children.
 */
package app.editor.model

data class LayoutModuleDescriptor(
    val moduleId: String,
    val type: String,
    val bounds: Bounds,
    val properties: Map<String, Any>,
    val modes: Map<String, PropertyMode>,
    val children: List<LayoutModuleDescriptor>
) {
    /**
     * Integer position and size.
     */
    data class Bounds(val x: Int, val y: Int, val width: Int, val height: Int)
}
