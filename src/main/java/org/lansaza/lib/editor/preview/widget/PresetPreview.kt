/*
 * Draws a scaled device preview: a background fills the whole canvas, and a framed box sized to
 * the preview's aspect ratio is centred inside it. PresetPreview measures its own canvas, keeps
 * the size in state, and derives a fit scale from it and the resolved or screen size. Inside the
 * frame it paints a wallpaper and then either a gradient placeholder or a PresetPreviewView fed
 * from PresetPreviewState. The design-time preview at the end builds a sample state with painter
 * factories.
 */
package org.lansaza.lib.editor.preview.widget

import android.content.res.Configuration
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.paint
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RadialGradientShader
import androidx.compose.ui.graphics.ShaderBrush
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.graphics.ColorUtils
import kotlin.math.min
import org.lansaza.lib.theme.KustomTheme
import org.lansaza.lib.theme.painter.checkerPattern
import org.lansaza.lib.theme.painter.linearGradient

@Composable
fun PresetPreview(
    state: PresetPreviewState,
    modifier: Modifier = Modifier,
) {
    val screenConfiguration = LocalConfiguration.current
    val density = LocalDensity.current

    // Both start at 0 and are written by onGloballyPositioned after layout; the write causes
    // recomposition, so the background painter and the fit scale are computed again with the
    // measured canvas size.
    var canvasWidth by remember { mutableStateOf(0f) }
    var canvasHeight by remember { mutableStateOf(0f) }
    // The factory is called on every recomposition with the current canvas size; a null result
    // falls back to a transparent painter, so nothing is drawn behind the frame.
    val bgPainter = state.backgroundPainterFactory(Size(canvasWidth, canvasHeight)) ?: ColorPainter(Color.Transparent)

    // An unresolved size falls back to the screen size converted from dp to pixels, so the frame
    // takes the device's own aspect ratio.
    val width = state.resolvedWidth ?: with(density) { screenConfiguration.screenWidthDp.dp.toPx() }
    val height = state.resolvedHeight ?: with(density) { screenConfiguration.screenHeightDp.dp.toPx() }
    val padding = with(density) { state.previewToFramePadding.toPx() }

    Box(
        modifier = modifier
            .fillMaxSize()
            .onGloballyPositioned { coordinates ->
                canvasWidth = coordinates.size.width.toFloat()
                canvasHeight = coordinates.size.height.toFloat()
            }
            .paint(bgPainter),
        contentAlignment = Alignment.Center,
    ) {
        // Scale that fits the preview size into the canvas minus the padding on both sides
        val max = min(
            1f / width * (canvasWidth - padding * 2),
            1f / height * (canvasHeight - padding * 2)
        )
        // Example: a 1000x1000 px canvas, 64 px padding and a 1080x1920 preview give min(872/1080,
        // 872/1920) ≈ 0.454, so the frame is about 490.5x872 px and the height limits the scale.
        val availW = width * max
        val availH = height * max

        // Only an exact zero scale skips the frame; with zero padding this happens before the
        // first layout reports a canvas size.
        if (max != 0f) {
            Box(modifier = Modifier
                .align(Alignment.Center)
                .clip(state.frameShape)
                .border(
                    BorderStroke(state.frameBorderSize, state.frameBorderColor),
                    state.frameShape
                )
                .width(with(density) { availW.toDp() })
                .height(with(density) { availH.toDp() })
            )
            {
                // The wallpaper factory gets the unscaled preview size, not the scaled frame size,
                // and the result fills the frame.
                Box(modifier = Modifier
                    .clipToBounds()
                    .matchParentSize()
                    .paint(state.wallpaperPainterFactory(Size(width, height)) ?: ColorPainter(Color.Transparent))
                )
                // The placeholder and the live view use the same padding, aspect ratio and
                // clipping, so the content area is the same in both cases.
                if (state.rootView == null) {
                    PresetPreviewPlaceholder(
                        modifier = Modifier
                            .align(Alignment.Center)
                            .padding(state.previewToFramePadding)
                            .clipToBounds()
                            .aspectRatio(state.previewScale)
                            .matchParentSize()
                    )
                } else {
                    // The factory runs only when the view is first created, so the root view,
                    // zoom, sizes and stroke settings come from the state of that composition;
                    // later recompositions reach the view only through update, which redraws it
                    // and pushes the selected view id.
                    AndroidView(
                        factory = { context ->
                            PresetPreviewView(context)
                                .apply {
                                    // Resolved sizes are truncated to whole pixels, and a null
                                    // size is passed on as null rather than the screen fallback
                                    // used for the frame.
                                    setPreviewData(
                                        state.rootView,
                                        state.zoomedViewId,
                                        state.resolvedWidth?.toInt(),
                                        state.resolvedHeight?.toInt()
                                    )
                                    selectionBoundsStrokeColor = state.selectionStrokeColor.toArgb()
                                    selectionBoundsStrokeWidth = state.selectionStrokeSize
                                }
                        },
                        modifier = Modifier
                            .align(Alignment.Center)
                            .padding(state.previewToFramePadding)
                            .aspectRatio(state.previewScale)
                            .clipToBounds()
                            .matchParentSize(),
                        update = { view ->
                            view.invalidate()
                            view.selectedViewId = state.selectedViewId
                        }
                    )
                }
            }
        }
    }
}

@Composable
fun PresetPreviewPlaceholder(
    modifier: Modifier = Modifier,
) {
    // The radial gradient has a fixed pixel centre and radius, so it does not scale with the
    // placeholder's size.
    Box(
        modifier = modifier
            .background(
                ShaderBrush(
                    RadialGradientShader(
                        Offset(250f, 250f),
                        500f,
                        listOf(
                            Color(0xFFFE2E2E),
                            Color(0xFF222200)
                        )
                    )
                )
            )
    )
}

/**
 * Sample setup: a 1080x1920 preview on a dark checkerboard, with a wallpaper gradient of ten
 * blended stops.
 */
@Preview(name = "Preset Preview", uiMode = Configuration.UI_MODE_NIGHT_YES)
@Composable
fun PresetPreviewPreview() {
    // remember keeps the sample state across recompositions of the preview; it is only read, never
    // reassigned.
    val presetState by remember {
        mutableStateOf(
            PresetPreviewState(
                previewWidth = 1080,
                previewHeight = 1920,
                frameToBgPadding = 12.dp,
                frameShape = RoundedCornerShape(32.dp),
                frameBorderColor = Color.Unspecified,
                previewToFramePadding = 32.dp,
                frameBorderSize = 4.dp,
                backgroundPainterFactory = { canvasSize ->
                    checkerPattern(
                        canvasSize,
                        colorA = Color(0xFF1E1E1E),
                        colorB = Color(0xFF2E2E2E),
                    )
                },
                wallpaperPainterFactory = { canvasSize ->
                    val fromColor = Color.White.toArgb()
                    val toColor = Color.LightGray.toArgb()
                    linearGradient(
                        canvasSize,
                        List(10) { index ->
                            Color(ColorUtils.blendARGB(fromColor, toColor, 1f / 10 * index))
                        },
                    )
                }
            )
        )
    }
    KustomTheme {
        Box(modifier = Modifier
            .padding(32.dp)
            .background(KustomTheme.colors.background)
        ) {
            // A full-width box with aspect ratio 1 gives a square canvas, so the tall 1080x1920
            // frame is limited by the height.
            PresetPreview(presetState, modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1f, matchHeightConstraintsFirst = false)
            )
        }
    }
}
