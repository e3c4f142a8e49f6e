/*
 * Holds the settings for a preset preview: the root view and optional zoomed view to show, size
 * overrides, frame and selection styling, and composable factories for the background and
 * wallpaper painters. As an immutable data class it is changed by copying; the internal getters
 * resolve the preview size and derive a ratio from it.
 */
package org.lansaza.lib.editor.preview.widget

import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.lansaza.lib.theme.KustomTheme
import org.lansaza.lib.theme.painter.checkerPattern

@Immutable
data class PresetPreviewState(
    val rootView: ViewGroup? = null,
    val zoomedViewId: Int? = null,
    val previewWidth: Int? = null,
    val previewHeight: Int? = zoomedViewId?.let { rootView?.findViewById<View>(it)?.height } ?: rootView?.height,
    val frameToBgPadding: Dp = 8.dp,
    val frameShape: Shape = RoundedCornerShape(8.dp),
    val frameBorderColor: Color = Color.Gray,
    val frameBorderSize: Dp = 1.dp,
    val previewToFramePadding: Dp = 0.dp,
    val selectedViewId: Int? = null,
    val selectionStrokeColor: Color = Color.Red,
    val selectionStrokeSize: Float = 2f,
    val backgroundPainterFactory: @Composable (Size) -> Painter? = {
        checkerPattern(it)
    },
    val wallpaperPainterFactory: @Composable (Size) -> Painter? = {
        ColorPainter(KustomTheme.colors.background)
    },
    internal val timeStamp: Long? = null
) {

    // The default for previewHeight is read once at construction, so a defaulted height is a
    // snapshot; this fallback chain only runs when null was passed explicitly, whereas width is
    // looked up on every read.
    internal val resolvedHeight: Float?
        get() {
            return (previewHeight ?: zoomedViewId?.let { rootView?.findViewById<View>(it)?.height } ?: rootView?.height)
                ?.toFloat()
        }

    internal val resolvedWidth: Float?
        get() {
            return (previewWidth ?: zoomedViewId?.let { rootView?.findViewById<View>(it)?.width } ?: rootView?.width)
                ?.toFloat()
        }

    // Despite the name this is width divided by height, for example 1080 by 1920 gives 0.5625; a
    // missing width gives 0, which fails the positive check and falls back to 1, while a missing
    // height divides by 1.
    internal val previewScale: Float
        get() = ((resolvedWidth ?: 0f) / (resolvedHeight ?: 1f)).takeIf { it > 0f } ?: 1f
}
