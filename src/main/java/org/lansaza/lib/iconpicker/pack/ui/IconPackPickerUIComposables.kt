/*
 * Holds composable content as stored lambda values, so callers can pass ready-made slots. Each
 * lambda forwards to a private composable that renders one piece of the icon pack picker. The tab
 * row lambda hands its argument straight to r, and the retry lambda passes its RowScope receiver
 * on explicitly. Text is resolved from AppResources string ids through c1.d.
 */
package org.lansaza.lib.iconpicker.pack.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.material.dk
import androidx.compose.material.r
import androidx.compose.runtime.Composable
import resources.AppResources
import org.lansaza.feature.icons.IconCollection
import org.lansaza.feature.icons.IconCollectionSource
import org.lansaza.feature.icons.IconData
import org.lansaza.lib.theme.KustomTheme

internal object IconPackPickerUIComposables {

    val tabRowLambda: @Composable (dk) -> Unit = {
        TabRowContent(it)
    }

    val retryButtonLambda: @Composable RowScope.() -> Unit = {
        RetryButtonContent(this)
    }

    val editorSettingsTitleLambda: @Composable () -> Unit = {
        EditorSettingsTitleContent()
    }

    val iconCollectionPickerLambda: @Composable () -> Unit = {
        IconCollectionPickerContent()
    }

    val progressLambda: @Composable () -> Unit = {
        ProgressContent()
    }

    @Composable
    private fun ProgressContent() {
        IconPackPickerUIEmptyList()
    }

    @Composable
    private fun TabRowContent(data: dk) {
        r(data)
    }

    @Composable
    private fun EditorSettingsTitleContent() {
        Text(
            text = c1.d(AppResources.string.editor_settings_fonticon_pack),
            style = KustomTheme.colors.titleStyle
        )
    }

    @Composable
    private fun RetryButtonContent(scope: RowScope) = with(scope) {
        Text(
            text = c1.d(AppResources.string.action_retry)
        )
    }

    @Composable
    private fun IconCollectionPickerContent() {
        // Fixed collection values mean this item renders the same way every time: an Iconify
        // collection with no themes, marked as not installed.
        val collection = IconCollection(
            prefix = "mdi",
            name = "Material Design Icons",
            total = 1000,
            themes = emptyList(),
            author = "Material Design",
            isInstalled = false,
            source = IconCollectionSource.ICONIFY
        )
        // Only the values of the preview map are passed, in the map's iteration order.
        val previews = IconData.previewIcons().values.toList()
        IconPackPickerUIListItem(
            collection = collection,
            previews = previews,
            onIconClicked = { doNothing() }
        )
    }

    private fun doNothing() {}
}
