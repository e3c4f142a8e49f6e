package org.lansaza.lib.theme.widgets

import androidx.compose.material.SnackbarDuration
import androidx.compose.material.SnackbarData

/**
 * Fixed SnackbarData for the sample. The duration is Indefinite, and dismiss and performAction do
 * nothing.
 */
internal class SnackbarAction : SnackbarData {
    override val message: String = "This is a test snack bar message"

    override val actionLabel: String? = "ACTION"

    override val duration: SnackbarDuration = SnackbarDuration.Indefinite

    override fun performAction() {
    }

    override fun dismiss() {
    }
}
