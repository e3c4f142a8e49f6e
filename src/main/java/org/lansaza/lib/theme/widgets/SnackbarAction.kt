package org.lansaza.lib.theme.widgets

import androidx.compose.material.SnackbarDuration
import androidx.compose.material.SnackbarData

/**
 * Fixed SnackbarData for the sample. The duration is Indefinite, and dismiss and c do nothing.
 */
internal class SnackbarAction : SnackbarData {
    private val message: String = "This is a test snack bar message"

    private val actionLabel: String = "ACTION"

    override val duration: SnackbarDuration = SnackbarDuration.Indefinite

    override fun a(): String {
        return message
    }

    override fun b(): String {
        return actionLabel
    }

    override fun c() {
    }

    override fun dismiss() {
    }
}
