/*
 * Recursive module tree node with id, type and title, nesting children.
 */
package app.editor.model

data class ModuleDescriptor(
    val moduleId: String,
    val type: String,
    val title: String,
    val children: List<ModuleDescriptor>
)
