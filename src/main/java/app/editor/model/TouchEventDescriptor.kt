/*
 * Describes a touch by type and action, with an optional target and a property map.
 */
package app.editor.model

data class TouchEventDescriptor(
    val touchType: String,
    val action: String,
    val target: String?,
    val properties: Map<String, Any?>,
)
