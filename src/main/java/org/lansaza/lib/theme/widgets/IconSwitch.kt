/*
 * Draws a custom on/off switch as a rounded track with a round thumb that slides across it and
 * shows one of two icons. checked drives an animated bias that places the thumb, and SwitchColors
 * supplies the thumb and track colors for the enabled and checked state. A click anywhere on the
 * outer box goes to the callback, with no ripple.
 */
package org.lansaza.lib.theme.widgets

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.SwitchColors
import androidx.compose.material.SwitchDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.BiasAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.lansaza.lib.theme.AppTheme

/**
 * A switch whose round thumb shows an icon for its state (IconSwitchKt.java is its compiled form).
 * The switch never flips itself: a click reports !checked and the caller passes the new value
 * back in; with a null callback a click changes nothing.
 */
@Composable
fun IconSwitch(
    checked: Boolean,
    onCheckedChange: ((Boolean) -> Unit)?,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    colors: SwitchColors = SwitchDefaults.colors(),
    checkedThumbIcon: Painter = rememberVectorPainter(Icons.Filled.Check),
    uncheckedThumbIcon: Painter = rememberVectorPainter(Icons.Filled.Close),
    thumbRadius: Dp = 1.dp,
    trackWidth: Dp = 36.dp,
    trackRoundedCornerPercent: Int = 50,
    trackPadding: Dp = 4.dp,
    trackHeight: Dp = 20.dp,
) {
    // Remembered so the clickable keeps the same interaction source across recompositions. With
    // indication null, a press shows no ripple.
    val interactionSource = remember { MutableInteractionSource() }
    // Thumb position animates between -1 (off) and 1 (on), used as the horizontal bias.
    val thumbPosition by animateFloatAsState(if (checked) 1f else -1f)
    // Recomputed only when the animated thumbPosition changes, giving one BiasAlignment per
    // animation frame, with the vertical bias held at the centre.
    val thumbAlignment by remember { derivedStateOf { BiasAlignment(thumbPosition, 0f) } }
    // Both colors are State values that SwitchColors returns for the current pair of enabled and
    // checked.
    val thumbColor by colors.thumbColor(enabled, checked)
    val trackColor by colors.trackColor(enabled, checked)
    // Wide enough for the track plus the thumb's overhang at both ends; with the defaults this is
    // 36 + 2 × 1 = 38 dp.
    Box(
        modifier = modifier
            .width(trackWidth + thumbRadius * 2)
            .clickable(interactionSource = interactionSource, indication = null, enabled = enabled) {
                // Reached only when enabled is true, because clickable is disabled otherwise.
                onCheckedChange?.invoke(!checked)
            },
        contentAlignment = Alignment.CenterStart,
    ) {
        // The track is inset 2 dp on every side, so the thumb overhangs it.
        Box(
            Modifier.fillMaxWidth().height(trackHeight)
                .padding(horizontal = 2.dp, vertical = 2.dp)
                .background(trackColor, RoundedCornerShape(trackRoundedCornerPercent))
        )
        // Padding by thumbRadius keeps the thumb inside the outer box, and the bias then moves it
        // between the start and end of the remaining width.
        Box(Modifier.padding(thumbRadius).fillMaxWidth(), contentAlignment = thumbAlignment) {
            // The thumb is trackHeight square with trackPadding inside, so with the defaults the
            // icon draws in 20 - 2 × 4 = 12 dp. Its tint is onBackground in both states.
            Icon(
                painter = if (checked) checkedThumbIcon else uncheckedThumbIcon,
                contentDescription = if (checked) "ON" else "OFF",
                modifier = Modifier.size(trackHeight)
                    .shadow(2.dp, CircleShape)
                    .background(thumbColor, CircleShape)
                    .padding(trackPadding),
                tint = AppTheme.colors.onBackground,
            )
        }
    }
}
