/*
 * Holds the composable lambdas for the icon pack picker screen as properties of a single object,
 * so each lambda is built once and the same instance is returned on every access. Each lambda only
 * forwards to a private composable in the object, which draws the real content.
 */
package org.lansaza.lib.iconpicker.pack.ui

import a1.i_2
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.material.ck
import androidx.compose.material.dk
import androidx.compose.runtime.Composable
import fb.R
import org.lansaza.feature.icons.IconCollection
import org.lansaza.feature.icons.IconCollectionSource
import org.lansaza.feature.icons.IconData
import org.lansaza.lib.theme.AppTheme

object IconPackPickerUISingletons {

    val packNameLambda: @Composable () -> Unit = {
        packNameText()
    }

    /**
     * The RowScope receiver means it can only be invoked inside a row-shaped slot, such as a
     * button's content.
     */
    val retryButtonLambda: @Composable RowScope.() -> Unit = {
        retryButtonText()
    }

    val iconPickerPreviewLambda: @Composable () -> Unit = {
        iconPickerPreview()
    }

    val emptyPickerLambda: @Composable () -> Unit = {
        emptyPickerContent()
    }

    /**
     * Passes the received snackbar data unchanged to the private helper.
     */
    val snackbarLambda: @Composable (dk) -> Unit = {
        snackbarContent(it)
    }

    /** Sample collection item built from a fixed "mdi" collection with no icon names. */
    @Composable
    private fun emptyPickerContent() {
        val collection = IconCollection(
            id = "mdi",
            name = "Material Design Icons",
            total = 1000,
            iconNames = emptyList(),
            author = "Material Design",
            license = false,
            sourceType = IconCollectionSource.ICONIFY
        )
        // The icons come from the preview set, not from the collection's iconNames, which stay
        // empty.
        IconPackPickerUIListItem(
            collection = collection,
            icons = IconData.previewIcons().values.toList(),
            onClick = {}
        )
    }

    @Composable
    private fun snackbarContent(data: dk) {
        ck.r(data)
    }

    @Composable
    private fun packNameText() {
        // The label is read from a string resource and styled with the theme's t typography.
        Text(
            text = i_2.d(R.string.editor_settings_fonticon_pack),
            style = AppTheme.typography.t
        )
    }

    @Composable
    private fun RowScope.retryButtonText() {
        Text(text = i_2.d(R.string.action_retry))
    }

    @Composable
    private fun iconPickerPreview() {
        IconPackPickerPreview()
    }

}
