/*
 * Draws a row of equal-width text options, with a highlight box behind the selected one that moves
 * there under control of a state object. The caller owns the selection. A click reports the index
 * and text through onOptionSelected, and the new selectedOptionIndex passed back in restarts an
 * effect that calls animateSelection. A custom Layout sizes the options and the highlight into
 * equal slots and places the highlight at the state's animated offset. rememberMultiSelectorState
 * builds that state, keyed only on the option count, and a preview shows several selectors sharing
 * one index.
 */
package org.lansaza.lib.theme.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import org.lansaza.lib.theme.AppTheme
import org.lansaza.lib.theme.AppThemeTokens

private const val DEFAULT_DELAY_MS = 500

/**
 * Segmented selector showing all [options] side by side, with a background
 * highlight that moves to the selected option.
 */
@Composable
fun MultiSelector(
    options: List<String>,
    selectedOptionIndex: Int,
    onOptionSelected: (Int, String) -> Unit,
    modifier: Modifier = Modifier,
    textStyle: TextStyle = AppThemeTokens.typography.body2,
    selectedTextColor: Color = AppThemeTokens.colors.onSurface,
    selectedBackgroundColor: Color = AppThemeTokens.colors.primary,
    unselectedTextColor: Color = AppThemeTokens.colors.onSurface,
    unselectedBackgroundColor: Color = AppThemeTokens.colors.surface,
    shape: Shape = AppThemeTokens.shapes.small,
    state: MultiSelectorState = rememberMultiSelectorState(
        options = options,
        selectedOptionIndex = selectedOptionIndex,
        selectedTextColor = selectedTextColor,
        unselectedTextColor = unselectedTextColor,
    ),
) {
    // Fewer than two options throws IllegalArgumentException during composition, before any layout
    // runs.
    require(options.size >= 2) { "This composable requires at least 2 options" }

    // The effect restarts whenever the options list or the requested index changes, and restarting
    // cancels the coroutine of the previous run. Its scope is passed on so that animateSelection
    // runs in that coroutine.
    LaunchedEffect(options, selectedOptionIndex) {
        // Out-of-range indices are clamped, not rejected. With 3 options, index 5 animates to 2
        // and index -1 to 0.
        state.animateSelection(this, selectedOptionIndex.coerceIn(0, options.lastIndex))
    }

    // Option boxes and the highlight are told apart by layoutId, so the measure policy can size
    // them the same way but place them differently.
    Layout(
        modifier = modifier
            .clip(shape)
            .background(unselectedBackgroundColor),
        content = {
            val optionTextColors = state.optionTextColors
            options.forEachIndexed { i, option ->
                Box(
                    modifier = Modifier
                        .layoutId(MultiSelectorOption.Option)
                        .clickable(
                            onClick = { onOptionSelected(i, option) },
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    // Text is kept to one line and ellipsized, so a long label in a narrow slot is
                    // cut off instead of growing taller. Its color comes from the state by
                    // position, so that list must have an entry for every option.
                    Text(
                        text = option,
                        modifier = Modifier.padding(horizontal = 4.dp),
                        color = optionTextColors[i],
                        style = textStyle,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                }
            }
            Box(
                modifier = Modifier
                    .layoutId(MultiSelectorOption.Background)
                    .clip(shape)
                    .background(selectedBackgroundColor),
            )
        },
        measurePolicy = { measurables, constraints ->
            val optionWidth = constraints.maxWidth / options.size
            val optionsConstraints = Constraints.fixed(
                width = optionWidth,
                height = constraints.maxHeight,
            )
            val optionPlaceables = measurables
                .filter { it.layoutId == MultiSelectorOption.Option }
                .map { it.measure(optionsConstraints) }
            val backgroundPlaceable = measurables
                .first { it.layoutId == MultiSelectorOption.Background }
                .measure(optionsConstraints)

            layout(
                width = constraints.maxWidth,
                height = constraints.maxHeight,
            ) {
                // The highlight is placed first, so it is drawn beneath the option texts placed
                // after it. Its x is the fractional offset in slots times the slot width. With
                // maxWidth 300 and 3 options, optionWidth is 100, so an offset of 1.5 puts it at x
                // 150. Integer division means that with 301 px one pixel at the right stays empty.
                backgroundPlaceable.place(
                    x = (state.animatedOffset * optionWidth).toInt(),
                    y = 0,
                )
                // Each option sits at its slot index times the slot width and spans the full
                // height.
                optionPlaceables.forEachIndexed { i, placeable ->
                    placeable.place(
                        x = i * optionWidth,
                        y = 0,
                    )
                }
            }
        },
    )
}

/**
 * A fixed 420 dp preview width makes the space each slot gets predictable.
 */
@Preview(widthDp = 420)
@Composable
fun PreviewMultiSelector() {
    AppTheme {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // One index, starting at 2, drives every selector below. Selectors with only two
            // options clamp it to 1 for the highlight.
            val index = remember { mutableIntStateOf(2) }

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {

                // weight(1f) lets the selector take all width the row has left beside the button.
                MultiSelector(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    options = listOf("None", "GPS", "Network"),
                    onOptionSelected = { i, _ -> index.intValue = i },
                    selectedOptionIndex = index.intValue,
                )
                IconButton(
                    icon = ThemedIcon.Refresh,
                    onClick = {
                    },
                )
            }

            // Ten options share the row. At 420 dp less 32 dp of padding, each slot is about 38
            // dp, which shows the ellipsis in use.
            MultiSelector(
                modifier = Modifier.height(48.dp),
                options = listOf("None", "GPS", "3", "4", "5", "6", "7", "8", "9", "10"),
                onOptionSelected = { i, _ -> index.intValue = i },
                selectedOptionIndex = index.intValue,
            )

            // Two identical two-option selectors render the same shared index.
            repeat(2) { i ->
                MultiSelector(
                    modifier = Modifier
                        .height(48.dp)
                        .padding(vertical = 8.dp),
                    options = listOf("None", "GPS"),
                    onOptionSelected = { i, _ -> index.intValue = i },
                    selectedOptionIndex = index.intValue,
                )
            }

            // Six short labels fit evenly in equal slots across the full width.
            repeat(2) { i ->
                MultiSelector(
                    modifier = Modifier
                        .height(48.dp)
                        .padding(vertical = 8.dp),
                    options = listOf("None", "<2", "<4", "<8", "<16", "<32"),
                    onOptionSelected = { i, _ -> index.intValue = i },
                    selectedOptionIndex = index.intValue,
                )
            }
        }
    }
}

/**
 * Creates and remembers a [MultiSelectorState] local state
 */
@Composable
internal fun rememberMultiSelectorState(
    options: List<String>,
    selectedOptionIndex: Int,
    selectedTextColor: Color,
    unselectedTextColor: Color,
) = remember(options.size) {
    // Rebuilt only when the number of options changes. Later color arguments don't rebuild it,
    // and selection changes reach it only through animateSelection.
    MultiSelectorStateImpl(
        options = options,
        selectedOptionIndex = selectedOptionIndex,
        selectedTextColor = selectedTextColor,
        unselectedTextColor = unselectedTextColor,
    )
}
