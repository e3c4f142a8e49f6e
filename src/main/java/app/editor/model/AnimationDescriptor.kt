/*
 * Holds an animation's type name and a map of nullable property values.
 */
package app.editor.model

data class AnimationDescriptor(
    val type: String,
    val properties: Map<String, Any?>,
)
