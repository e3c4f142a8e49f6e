/*
 * Provides Compose list rows and a divider that take their spacing, sizes, colours and text styles
 * from AppTheme. RadioListItem pairs a radio button with a label. IconListItem lays out, left to
 * right, an optional icon, a weighted text column and optional boxed content, and becomes
 * clickable only when a handler is given. ListDivider adds fixed padding around a divider, and the
 * previews render IconListItem with different optional slots filled.
 */
package org.lansaza.lib.theme.widgets

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.RadioButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import icons.R
import org.lansaza.lib.extensions.toDisplayText
import org.lansaza.lib.theme.AppTheme

/**
 * Radio list item
 */
@Composable
fun RadioListItem(text: String, checked: Boolean = false, onClick: () -> Unit) {
    // The whole row uses the same onClick as the radio button, so tapping the label also triggers
    // it. The row keeps no selection state, so the caller must flip `checked` itself.
    val rowModifier = Modifier
        .clickable(onClick = onClick)
    // Because the label fills the remaining width, the row and its click area stretch to the width
    // the parent allows.
    val contentModifier = Modifier.fillMaxWidth()
    Row(
        modifier = rowModifier,
        horizontalArrangement = Arrangement.spacedBy(AppTheme.dims.itemPadding),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RadioButton(selected = checked, onClick = onClick)
        Text(
            text = text, modifier = contentModifier,
            style = AppTheme.typography.subtitle
        )
    }
}

/**
 * Icon list item
 */
@Composable
fun IconListItem(
    text: String,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    icon: Painter? = null,
    iconColor: Color = AppTheme.colors.onSurface,
    iconModifier: Modifier = Modifier,
    maxLines: Int = 3,
    minHeight: Dp = AppTheme.dims.listItemMinHeight,
    onClick: (() -> Unit)? = null,
    trailingContent: (@Composable () -> Unit)? = null,
    boxedContent: (@Composable (BoxScope.() -> Unit))? = null,
) {
    // The caller's modifier is applied first, then full width and a minimum height, so a row stays
    // at least listItemMinHeight tall even with a single line of text.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .defaultMinSize(minHeight = minHeight)
            .then(
                if (onClick != null) {
                    Modifier
                        .clickable(onClick = onClick)
                } else {
                    Modifier
                }
            ),
        horizontalArrangement = Arrangement.spacedBy(AppTheme.dims.itemPadding),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // With no icon, the icon is not composed at all, and spacedBy adds spacing only between
        // children that are present.
        if (icon != null) {
            Icon(
                painter = icon,
                contentDescription = null,
                modifier = iconModifier
                    .width(AppTheme.dims.listItemIconSize)
                    .height(AppTheme.dims.listItemIconSize),
                tint = iconColor,
            )
        }
        // Weight 1 gives the column all the width the icon and boxed content leave, which pushes
        // boxed content to the row's end.
        Column(modifier = Modifier.weight(1f)) {
            // Header text
            Text(
                text = text,
                color = AppTheme.colors.onSurface,
                style = AppTheme.typography.subtitle,
            )
            // Subtitle
            val correctedSubtitle = subtitle?.toDisplayText()
            // The subtitle is first passed through toDisplayText. The second line is drawn only
            // when that result is not null, and it is cut with an ellipsis after maxLines, which
            // defaults to 3.
            if (correctedSubtitle != null) {
                Text(
                    text = correctedSubtitle,
                    color = AppTheme.colors.textSecondary,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = maxLines,
                    style = AppTheme.typography.caption,
                )
            }
            // Trailing content is drawn inside the column below the texts, not at the end of the
            // row.
            trailingContent?.invoke()
        }
        if (boxedContent != null) {
            // The Box gives boxedContent its BoxScope receiver, so it can use Box alignment
            // modifiers.
            Box {
                boxedContent()
            }
        }
    }
}

/**
 * Divider
 */
@Composable
fun ListDivider(
    modifier: Modifier = Modifier,
    color: Color = AppTheme.colors.divider,
    thickness: Dp = 1.dp,
) {
    // The padding is always added after the caller's modifier: 16 dp on each side and 8 dp above
    // and below.
    Divider(
        modifier = modifier.padding(horizontal = 16.dp, vertical = 8.dp),
        color = color,
        thickness = thickness,
        startIndent = 0.dp,
    )
}

/**
 * Preview for [IconListItem]
 */
@Composable
@Preview(showBackground = false)
fun IconListItemNoIconNoContentPreview() {
    // Shows the minimal case: title only, with no icon, subtitle or slots.
    IconListItem(
        text = "A list item with no content",
        onClick = {},
    )
}

/**
 * Preview for [IconListItem]
 */
@Composable
@Preview(showBackground = false)
fun IconListItemNoContentPreview() {
    // Shows the icon with a subtitle long enough to wrap.
    IconListItem(
        "Das Item",
        subtitle = "A long description that might span over different lines",
        icon = painterResource(R.drawable.ic_blur),
        onClick = {},
    )
}

/**
 * Preview for [IconListItem]
 */
@Composable
@Preview(showBackground = false)
fun IconListItemWithBoxedTextPreview() {
    // Shows boxed content placed at the row's end.
    IconListItem(
        text = "A content",
        icon = painterResource(R.drawable.ic_global),
        onClick = {},
        boxedContent = { Text(text = "Boxed") },
    )
}
