/*
 * Draws a rounded, bordered, tappable box with a title line above a value line, taking every
 * shape, color, spacing and text style from AppTheme.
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
import org.lansaza.lib.theme.AppTheme

/**
 * The caller's modifier starts the chain, so any size or placement it sets applies outside the
 * clip and border. onClick fires on a tap anywhere in the box. Here enabled only chooses the
 * border color.
 */
@Composable
fun ListFilterBox(
    modifier: Modifier = Modifier,
    title: String,
    value: String,
    enabled: Boolean,
    onClick: () -> Unit
) {
    // The clip comes before clickable, so the press ripple stays inside the same medium shape used
    // for the border instead of spilling past the rounded corners.
    Box(
        modifier = modifier
            .clip(shape = AppTheme.shapes.medium)
            .background(
                Color.Transparent,
                shape = AppTheme.shapes.medium
            )
            .border(
                width = 2.dp,
                color = if (enabled)
                    AppTheme.colorScheme.primary
                else
                    AppTheme.colorScheme.primaryBackgroundDisabled,
                shape = AppTheme.shapes.medium
            )
            .clickable(onClick = onClick)

    ) {
        // The padding sits inside the border, using contentPadding horizontally and
        // contentPaddingSmall vertically, which keeps the text off the 2 dp outline.
        Column(
            modifier = Modifier.padding(
                horizontal = AppTheme.dimensions.contentPadding,
                vertical = AppTheme.dimensions.contentPaddingSmall,
            )
        ) {
            Text(
                text = title,
                color = AppTheme.colorScheme.primaryText,
                style = AppTheme.typography.heading,
            )
            // The value uses the caption style and secondary text color, which sets it apart from
            // the heading-styled title above it.
            Text(
                text = value,
                color = AppTheme.colorScheme.secondaryText,
                style = AppTheme.typography.caption,
            )
        }
    }
}
