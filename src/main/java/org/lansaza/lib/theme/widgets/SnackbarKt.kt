/*
 * Wraps Material's Snackbar and SnackbarHost so snackbars take the app's KustomTheme colors by
 * default, and previews the host in dark and light modes. AppSnackbarHost renders each message
 * through AppSnackbar unless the caller passes another snackbar lambda.
 */
package org.lansaza.lib.theme.widgets

import android.content.res.Configuration

import androidx.compose.material.MaterialTheme
import androidx.compose.material.Snackbar
import androidx.compose.material.SnackbarData
import androidx.compose.material.SnackbarHost
import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import org.lansaza.lib.theme.AppTheme
import org.lansaza.lib.theme.KustomTheme

/**
 * Themed Snackbar whose background, content and action colors default to KustomTheme's snackbar
 * palette; any argument can still be overridden per call.
 */
@Composable
fun AppSnackbar(
    snackbarData: SnackbarData,
    modifier: Modifier = Modifier,
    actionOnNewLine: Boolean = false,
    shape: Shape = MaterialTheme.shapes.small,
    backgroundColor: Color = KustomTheme.colors.snackbarBackground,
    contentColor: Color = KustomTheme.colors.snackbarContent,
    actionColor: Color = KustomTheme.colors.snackbarAction,
    elevation: Dp = 6.dp
) {
    // Arguments are passed by position, so their order must stay matched to Snackbar's parameter
    // order.
    Snackbar(
        snackbarData,
        modifier,
        actionOnNewLine,
        shape,
        backgroundColor,
        contentColor,
        actionColor,
        elevation
    )
}

@Composable
fun AppSnackbarHost(
    hostState: SnackbarHostState,
    modifier: Modifier = Modifier,
    snackbar: @Composable (SnackbarData) -> Unit = { AppSnackbar(it) }
) {
    SnackbarHost(hostState, modifier, snackbar)
}

@Composable
@Preview(name = "Snackbar Dark", uiMode = Configuration.UI_MODE_NIGHT_YES)
@Preview(name = "Snackbar Light", uiMode = Configuration.UI_MODE_NIGHT_NO)
fun PreviewSnackBar() {
    AppTheme {
        // A freshly remembered SnackbarHostState holds no current snackbar, so this preview draws
        // an empty host.
        AppSnackbarHost(hostState = remember { SnackbarHostState() })
    }
}
