/*
 * Draws a tappable box with a title line above a smaller, muted value line, using the theme's
 * medium shape for the clip, background and border. The caller owns selection: `isSelected` only
 * switches the 2dp border between the primary and surface colours, and a tap just calls `onClick`
 * without changing any state here.
 */
package org.lansaza.lib.theme.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import org.lansaza.lib.theme.KustomTheme

@Composable
fun ListFilterBox(
    modifier: Modifier = Modifier,
    title: String,
    value: String,
    isSelected: Boolean,
    onClick: () -> Unit,
) {
    val shape = KustomTheme.shapes.medium
    // The clip comes before `clickable`, so the press ripple stays inside the shape's rounded
    // corners instead of filling the square bounds.
    Box(
        modifier = modifier
            .clip(shape)
            .background(Color.Transparent, shape)
            .border(
                2.dp, if (isSelected) {
                    KustomTheme.colors.primary
                } else {
                    KustomTheme.colors.surface
                }, shape
            )
            .clickable { onClick() }
    ) {
        // Horizontal padding uses the general content padding, but vertical padding uses a
        // separate box-specific value.
        Column(
            modifier = Modifier.padding(
                horizontal = KustomTheme.dims.contentPadding,
                vertical = KustomTheme.dims.boxContentPadding
            )
        ) {
            Text(
                text = title,
                color = KustomTheme.colors.onSurface,
                style = KustomTheme.typography.titleSmall
            )
            // The value sits under the title in `onSurfaceVariant` with a body style, so it reads
            // as secondary to the title.
            Text(
                text = value,
                color = KustomTheme.colors.onSurfaceVariant,
                style = KustomTheme.typography.bodySmall
            )
        }
    }
}
