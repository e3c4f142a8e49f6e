/*
 * Pairs a draw sequence number, zero by default, with an optional preset identity.
 */
package app.editor.model

data class EditorSignals(
    val lastDrawSeq: Long = 0,
    val presetIdentity: String? = null,
)
