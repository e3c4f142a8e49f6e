package app.editor.model

/**
 * Descripteur d'un schéma de section.
 */
data class SectionSpecDescriptor(
    val name: String,
    val appliesTo: List<String>,
    val settings: Map<String, SettingSpecDescriptor>
)
