/*
 * Wraps AppSnackbar in two composable lambdas. One renders whatever SnackbarData it is given, and
 * the other is a preview that centers a fixed message on the theme's surface color.
 */
package org.lansaza.lib.theme.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.material.SnackbarData
import androidx.compose.material.SnackbarDuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import org.lansaza.lib.theme.KustomTheme

internal object SnackbarComposables {
    @Composable
    private fun snackbarPreview() {
        Box(
            modifier = Modifier
                .background(KustomTheme.md.surface),
            contentAlignment = Alignment.Center,
        ) {
            AppSnackbar(
                object : SnackbarData {
                    override val actionLabel: String? = null
                    override val duration: SnackbarDuration = SnackbarDuration.Short
                    override val message: String = "Message"

                    override fun performAction() {}

                    override fun dismiss() {}
                }
            )
        }
    }

    @Composable
    private fun snackbarContent(
        snackbarData: SnackbarData,
    ) {
        AppSnackbar(snackbarData)
    }

    /**
     * The getters hand out the lambdas that were stored once at object initialization, so every
     * read returns the same instance.
     */
    val snackbarContentLambdaValue: @Composable (SnackbarData) -> Unit
        get() = snackbarContentLambda

    val snackbarPreviewLambdaValue: @Composable () -> Unit
        get() = snackbarPreviewLambda

    private var snackbarContentLambda: @Composable (SnackbarData) -> Unit = { snackbarContent(it) }

    private var snackbarPreviewLambda: @Composable () -> Unit = { snackbarPreview() }
}
