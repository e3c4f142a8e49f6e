package app.editor.model

/**
 * Mode d'une propriété (statique, formule, global).
 */
sealed class PropertyMode {
    /**
     * Sealed: adding a mode forces every exhaustive when to handle it.
     */
    data object Static : PropertyMode()
    data class Formula(val expression: String) : PropertyMode()
    data class Global(val globalKey: String) : PropertyMode()
}
