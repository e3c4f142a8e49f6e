/*
 * Compose widgets that frame content in rounded, clipped boxes, with dropdown, icon, text,
 * checker-pattern and collapsible-header variants. BoxedBox is the shared frame, and
 * BoxedDropdownMenu and BoxedText place their content inside it. CheckerPatternBox measures itself
 * after layout and feeds that size back into its painters, so its first frame is drawn with an
 * unspecified size. HeaderBox keeps its expanded flag in saveable state, and the preview functions
 * render sample instances with fixed arguments.
 */
package org.lansaza.lib.theme.widgets

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.Divider
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.paint
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Color.Companion.Transparent
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.toSize
import org.lansaza.lib.R.drawable as AppIcons
import org.lansaza.lib.theme.AppTheme
import org.lansaza.lib.theme.ThemeColors
import org.lansaza.lib.theme.dpToPx
import org.lansaza.lib.theme.painter.checkerPattern
import org.lansaza.lib.theme.painter.linearGradient

/**
 * Clip, background and border all use the same roundedBox shape. The padding sits on an inner Box,
 * so it insets the content without shrinking the border, while alignment and
 * propagateMinConstraints act on the outer box.
 */
@Composable
fun BoxedBox(
    modifier: Modifier = Modifier,
    alignment: Alignment = Alignment.TopStart,
    propagateMinConstraints: Boolean = false,
    borderWidth: Dp = 1.dp,
    borderColor: Color = AppTheme.colors.boxBorder,
    backgroundColor: Color = AppTheme.colors.boxBackground,
    horizontalPadding: Dp = AppTheme.dims.boxContentPadding,
    verticalPadding: Dp = AppTheme.dims.itemPadding,
    content: @Composable BoxScope.() -> Unit
) {

    // Clipped background box with optional border
    Box(
        modifier
            .clip(AppTheme.shapes.roundedBox)
            .background(color = backgroundColor, shape = AppTheme.shapes.roundedBox)
            .let {
                // A width of zero or less skips the border modifier entirely; for example,
                // borderWidth = 0.dp leaves only the clipped background.
                if (borderWidth > 0.dp) {
                    it.border(
                        width = borderWidth,
                        color = borderColor,
                        shape = AppTheme.shapes.roundedBox
                    )
                } else {
                    it
                }
            },
        alignment,
        propagateMinConstraints
    ) {

        // Padded content box
        Box(
            Modifier.padding(horizontal = horizontalPadding, vertical = verticalPadding)
        ) {
            // Content runs in the inner Box's scope, so any align() it uses refers to the padded
            // area.
            content()
        }
    }
}

@Preview(showBackground = false)
@Composable
fun BoxedDropdownMenuPreview() {
    Box(modifier = Modifier.padding(8.dp)) {
        // The callback ignores the selected key.
        BoxedDropdownMenu("Drop Down", mapOf("first" to "1", "second" to "2")) {
        }
    }
}

/**
 * Shows entry values in the menu but reports the chosen entry's key; the items follow the map's
 * iteration order.
 */
@Composable
fun BoxedDropdownMenu(
    text: String,
    entries: Map<String, String>,
    modifier: Modifier = Modifier,
    onValueChanged: (String) -> Unit
) {
    // Plain remember, so the menu starts closed whenever this enters composition and does not
    // survive recreation.
    var expanded by remember { mutableStateOf(false) }
    // Wrapping to content keeps the anchor box the size of the label, so the DropdownMenu opens
    // against it.
    Box(modifier.wrapContentSize(Alignment.TopStart)) {
        BoxedBox(
            modifier = Modifier.clickable { expanded = !expanded },
            content = {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(AppTheme.dims.itemPadding),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text,
                        color = AppTheme.colors.textPrimary,
                        style = AppTheme.typography.label
                    )
                    // The icon is the same drawable used by HeaderBox, turned a fixed 90 degrees,
                    // with an empty content description.
                    Icon(
                        painterResource(AppIcons.ic_expand),
                        "",
                        modifier = Modifier.rotate(90f),
                        tint = AppTheme.colors.textPrimary
                    )
                }
            }
        )

        // Dismissing the menu closes it without calling onValueChanged.
        DropdownMenu(expanded = expanded, onDismissRequest = {
            expanded = false
        }) {
            entries.forEach {
                // Closes the menu and then reports the key; with mapOf("first" to "1"), the row
                // shows "1" and the callback receives "first".
                DropdownMenuItem(onClick = {
                    expanded = false
                    onValueChanged(it.key)
                }) {
                    Text(text = it.value)
                }
            }
        }
    }
}

@Preview(showBackground = false)
@Composable
fun BoxedIconPreview() {
    Box(modifier = Modifier.padding(8.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(AppTheme.dims.itemPadding)) {
            BoxedIcon(painterResource(AppIcons.ic_icon_set), "")
        }
    }
}

/**
 * The surface is always 28.dp square, and `size` is applied as padding around the icon, so a
 * larger value shrinks the icon; the default 2.dp leaves 24.dp for it.
 */
@Composable
fun BoxedIcon(
    painter: Painter,
    contentDescription: String,
    modifier: Modifier = Modifier,
    tint: Color = AppTheme.colors.boxBackground,
    size: Dp = 2.dp
) {
    Surface(modifier = modifier.size(28.dp), shape = MaterialTheme.shapes.medium, color = tint) {
        Icon(
            painter = painter,
            contentDescription = contentDescription,
            modifier = Modifier.padding(size),
            tint = AppTheme.colors.textPrimary
        )
    }
}

@Preview(showBackground = false)
@Composable
fun BoxedTextPreview() {
    Box(modifier = Modifier.padding(8.dp)) {
        BoxedText("A test text", onClick = {})
    }
}

/**
 * Draws a text into a [BoxedBox].
 */
@Composable
fun BoxedText(
    text: String,
    modifier: Modifier = Modifier,
    style: TextStyle = AppTheme.typography.body,
    color: Color = AppTheme.colors.textPrimary,
    secondaryText: String? = null,
    onClick: (() -> Unit)? = null,
) {
    // Clicks are enabled only when onClick is non-null, and the text doubles as the accessibility
    // click label.
    BoxedBox(
        modifier = modifier.clickable(enabled = onClick != null, onClickLabel = text, role = null) {
            onClick?.invoke()
        },
        content = {
            if (text.isEmpty() && !secondaryText.isNullOrEmpty()) {
                Text(
                    text = secondaryText, color = AppTheme.colors.textSecondary, style = style
                )
            }
            Text(text = text, color = color, style = style)
        })
}

@Preview(showBackground = false)
@Composable
fun CheckerPatternBoxPreview() {
    Box(modifier = Modifier.padding(8.dp)) {
        CheckerPatternBox(borderColor = Color.White) {
        }
    }
}

/**
 * Layers a checker pattern and then a color1 to color2 gradient behind its content, both sized to
 * the box's measured size.
 */
@Composable
fun CheckerPatternBox(
    modifier: Modifier = Modifier,
    alignment: Alignment = Alignment.TopStart,
    cellSize: Dp = 10.dp,
    borderColor: Color = AppTheme.colors.checkerPrimary,
    backgroundColor: Color = AppTheme.colors.checkerSecondary,
    color1: Color = Transparent,
    color2: Color = Color(ThemeColors.INSTANCE.color26.toULong()),
    content: @Composable BoxScope.() -> Unit,
) {
    // Starts as Size.Unspecified, so both painters are built with an unspecified size until the
    // first layout reports a real one.
    var patternSize by remember { mutableStateOf(Size.Unspecified) }

    // The cell size is converted with dpToPx and then truncated to whole pixels.
    val checkerPainter = checkerPattern(
        patternSize,
        dpToPx(cellSize).toInt(),
        borderColor,
        backgroundColor
    )
    // The default color1 is Transparent, so the gradient fades in from nothing over the checker
    // pattern.
    val gradientPainter = linearGradient(
        patternSize,
        listOf(color1, color2)
    )

    // The caller's modifier sizes the outer box, and the inner box is what gets painted and
    // measured.
    Box(modifier) {
        // Pattern and gradient are sized on the measured box
        Box(
            Modifier
                .paint(checkerPainter)
                .paint(gradientPainter)
                .onGloballyPositioned {
                    // Writing the measured size triggers recomposition, which rebuilds both
                    // painters. Later layouts with an equal size do not invalidate, because
                    // mutableStateOf compares values structurally.
                    patternSize = it.size.toSize()
                }, alignment
        ) {
            content()
        }
    }
}

/**
 * Draws a header, optionally expandable, above its content
 */
@Composable
fun HeaderBox(
    header: String,
    modifier: Modifier = Modifier,
    expandedDefault: Boolean = false,
    expandable: Boolean = true,
    textStyle: TextStyle = AppTheme.typography.header,
    textColor: Color = if (expandable && !expandedDefault) AppTheme.colors.textPrimary else AppTheme.colors.textHeader,
    content: @Composable BoxScope.() -> Unit
) {
    // rememberSaveable keeps the flag across recreation. It starts true for non-expandable
    // headers, and since nothing else toggles it, their content is always shown.
    val isExpanded =
        rememberSaveable { mutableStateOf(expandedDefault || !expandable) }

    // Animates the expand icon between 90 degrees when collapsed and 270 degrees when expanded,
    // half a turn apart.
    val rotation by animateFloatAsState(if (isExpanded.value) 270f else 90f)

    Column(modifier) {
        Row(
            modifier = Modifier
                .let {
                    // Only expandable headers get the 20.dp minimum height and the click that
                    // toggles the expanded state.
                    if (expandable) {
                        it.defaultMinSize(minHeight = 20.dp).clickable {
                            isExpanded.value = !isExpanded.value
                        }
                    } else {
                        it
                    }
                },
            verticalAlignment = Alignment.CenterVertically
        ) {
            // This weight(1f) box and the weighted Spacer split the width left after the icon
            // equally, so the header text gets at most half of it.
            Box(
                Modifier
                    .weight(1f)
                    .padding(vertical = 8.dp)
                    .fillMaxWidth()
            ) {
                Text(
                    text = header,
                    color = textColor,
                    style = textStyle
                )
            }
            Spacer(Modifier.fillMaxWidth().weight(1f))
            // Non-expandable headers show no icon, so the row holds only the text and the spacer.
            if (expandable) {
                Icon(
                    painterResource(AppIcons.ic_expand),
                    "",
                    modifier = Modifier.rotate(rotation).size(16.dp),
                    tint = AppTheme.colors.textPrimary
                )
            }
        }
        // Content slides and fades in and out; the enclosing Box gives it the BoxScope that the
        // content lambda expects.
        AnimatedVisibility(visible = isExpanded.value) {
            Box {
                content()
            }
        }
        // The spacer and divider sit outside AnimatedVisibility, so expandable headers keep them
        // even while collapsed.
        if (expandable) {
            Spacer(Modifier.height(8.dp))
            Divider(
                Modifier.padding(vertical = 8.dp),
                color = AppTheme.colors.divider,
                thickness = 1.dp
            )
        }
    }
}

@Preview(showBackground = false)
@Composable
fun HeaderBoxPreview() {
    Box(modifier = Modifier.padding(8.dp)) {
        // Non-expandable, so the content is always visible and the header uses the textHeader
        // color.
        HeaderBox("Non expandable header", expandable = false) {
        }
    }
}

@Preview(showBackground = false)
@Composable
fun HeaderBoxCompactPreview() {
    Box(modifier = Modifier.padding(8.dp)) {
        HeaderBox("An header", expandable = false) {
        }
    }
}

@Preview(showBackground = false)
@Composable
fun HeaderBoxExpandedPreview() {
    Box(modifier = Modifier.padding(8.dp)) {
        // Starts expanded, so the icon rests at 270 degrees and the header text uses textHeader.
        HeaderBox("Expandable header", expandedDefault = true) {
        }
    }
}
