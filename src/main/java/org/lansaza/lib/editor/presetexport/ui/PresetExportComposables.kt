/*
 * Compose content lambdas for the preset export screen, each built once when the singleton
 * initializes, so every read returns the same instance. Private setters keep them read-only from
 * outside, and each lambda only forwards to a private composable defined below.
 */
package org.lansaza.lib.editor.presetexport.ui

import androidx.compose.foundation.layout.F
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.material.dk
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import org.lansaza.lib.theme.KustomTheme
import org.lansaza.lib.theme.widgets.AppSnackbar
import resources.AppResources
import strings.stringResource

/**
 * Static object holding cached Compose lambdas for PresetExportUI.
 */
object PresetExportComposables {

    /**
     * Takes the dk supplied by the caller and renders it through AppSnackbar.
     */
    var innerContentLambda: @Composable (dk) -> Unit = { InnerContent(it) }
        private set

    var topAppBarLambda: @Composable RowScope.() -> Unit = { TopAppBarContent() }
        private set

    var actionButtonLambda: @Composable RowScope.() -> Unit = { ExportButtonContent() }
        private set

    var exportTitleLambda: @Composable () -> Unit = { ExportTitleContent() }
        private set

}

@Composable
private fun InnerContent(it: dk) {
    // Padding comes from WindowInsets.F converted to padding values, keeping the snackbar inside
    // those insets.
    AppSnackbar(
        it,
        Modifier.padding(WindowInsets.F.asPaddingValues()),
    )
}

@Composable
private fun RowScope.TopAppBarContent() {
    // The top bar has no actions
}

@Composable
private fun RowScope.ExportButtonContent() {
    // Localized export label in the theme's button typography.
    Text(
        text = stringResource(AppResources.string.action_export),
        style = KustomTheme.typography.button,
    )
}

@Composable
private fun ExportTitleContent() {
    // Localized screen title in the theme's title typography.
    Text(
        text = stringResource(AppResources.string.settings_preset_export),
        style = KustomTheme.typography.title,
    )
}
