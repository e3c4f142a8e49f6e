/*
 * Lists module type names and maps string keys to section specs.
 */
package app.editor.model

data class ModuleSpecsDescriptor(
    val moduleTypes: List<String>,
    val sections: Map<String, SectionSpecDescriptor>
)
