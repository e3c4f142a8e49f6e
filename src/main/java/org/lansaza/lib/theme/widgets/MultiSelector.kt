package org.lansaza.lib.theme.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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

private const val DEFAULT_DURATION_MS = 500

/**
 * Creates a multi-selector, which allows to select an element from a collection of options. The provided options
 * will be shown as selectable items in a row, evenly distributed.
 *
 * If at least 2 options are not provided, this composable will fail with an exception.
 *
 * @param options The list of string options that will be presented to select from.
 * @param selectedIndex Index of the currently selected option.
 * @param onOptionSelected Callback invoked when an element of the selector is selected providing index and the element
 * itself.
 * @param modifier Modifier to apply to this layout.
 * @param textStyle Style of the text of each option.
 * @param activeColor Color for the text inside the selected element (used by the default [state]).
 * @param inactiveColor Color of the sliding background behind the selected element.
 * @param outlineColor Color for the text in unselected elements (used by the default [state]).
 * @param backgroundColor Color of the background of the whole control.
 * @param shape Shape used to clip the control and the sliding background of the selected element.
 * @param state State holding the animated selection position and the text colors of the options.
 */
@Composable
fun MultiSelector(
    options: List<String>,
    selectedIndex: Int,
    onOptionSelected: (index: Int, element: String) -> Unit,
    modifier: Modifier = Modifier,
    textStyle: TextStyle = AppTheme.typography.body,
    activeColor: Color = AppTheme.colors.primary,
    inactiveColor: Color = AppTheme.colors.secondary,
    outlineColor: Color = AppTheme.colors.primary,
    backgroundColor: Color = AppTheme.colors.background,
    shape: Shape = AppTheme.shapes.medium,
    state: MultiSelectorState = rememberMultiSelectorState(
        options = options,
        selectedIndex = selectedIndex,
        activeColor = activeColor,
        inactiveColor = outlineColor
    )
) {
    // Ensure the min is 2 elements
    require(options.size >= 2) { "This composable requires at least 2 options" }

    // Move the selection whenever the options or the selected index change
    LaunchedEffect(options, selectedIndex) {
        // An out-of-range index is clamped before reaching the state, e.g. 5 with 3 options
        // becomes 2. Coroutines started in this scope are cancelled when either key changes.
        state.selectOption(this, selectedIndex.coerceIn(0, options.lastIndex))
    }

    Layout(
        modifier = modifier
            .clip(shape)
            .background(backgroundColor),
        content = {
            val colors = state.textColors
            options.forEachIndexed { index, option ->
                Box(
                    modifier = Modifier
                        .layoutId(MultiSelectorOption.Option)
                        .clickable { onOptionSelected(index, option) },
                    contentAlignment = Alignment.Center
                ) {
                    // textColors must hold at least one color per option.
                    Text(
                        text = option,
                        modifier = Modifier.padding(horizontal = 4.dp),
                        color = colors[index],
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = textStyle
                    )
                }
            }
            // Sliding background of the selected element
            Box(
                modifier = Modifier
                    .layoutId(MultiSelectorOption.Background)
                    .clip(shape)
                    .background(inactiveColor)
            )
        }
    ) { measurables, constraints ->
        // Every option gets the same width, the full height of the control
        val optionWidth = constraints.maxWidth / options.size
        // Width is split with integer division, so any remainder is left empty at the end, e.g.
        // 421px over 3 options gives 140px each and 1px unused. Both sizes come from maxWidth and
        // maxHeight, so the control needs a bounded width and height.
        val optionConstraints = Constraints.fixed(width = optionWidth, height = constraints.maxHeight)
        // filter keeps composition order, so each placeable's index matches its option's index.
        val optionPlaceables = measurables
            .filter { it.layoutId == MultiSelectorOption.Option }
            .map { it.measure(optionConstraints) }
        // Content always emits exactly one Background box, so first() finds it. It is sized
        // exactly like one option.
        val backgroundPlaceable = measurables
            .first { it.layoutId == MultiSelectorOption.Background }
            .measure(optionConstraints)
        layout(width = constraints.maxWidth, height = constraints.maxHeight) {
            // Placed before the options so it is drawn beneath their text. selectedPosition can be
            // fractional while animating, e.g. 1.5 * 140 = 210 puts it halfway between the second
            // and third option.
            backgroundPlaceable.placeRelative(
                x = (state.selectedPosition * optionWidth).toInt(),
                y = 0
            )
            optionPlaceables.forEachIndexed { index, placeable ->
                placeable.placeRelative(x = optionWidth * index, y = 0)
            }
        }
    }
}

@Preview(widthDp = 420)
@Composable
fun PreviewMultiSelector() {
    // AppTheme is needed because the default parameters read its colors, typography and shapes.
    AppTheme {
        MultiSelector(
            options = listOf("First", "Second", "Third"),
            selectedIndex = 0,
            onOptionSelected = { _, _ -> }
        )
    }
}

/**
 * Remembers the state of a [MultiSelector] for the given options.
 *
 * @param options The list of options of the selector.
 * @param selectedIndex Index of the initially selected option.
 * @param activeColor Color for the text of the selected element.
 * @param inactiveColor Color for the text of unselected elements.
 */
@Composable
fun rememberMultiSelectorState(
    options: List<String>,
    selectedIndex: Int,
    activeColor: Color,
    inactiveColor: Color
): MultiSelectorState = remember(options.size) {
    // remember is keyed on the number of options, so the state is rebuilt only when that count
    // changes; later changes to colors or selectedIndex don't rebuild it, and only selectOption
    // moves the selection.
    MultiSelectorStateImpl(options, selectedIndex, activeColor, inactiveColor)
}
