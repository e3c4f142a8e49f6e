/*
 * Renders one row of the reorderable action list: a draggable card for the action at the given
 * index, followed by a small arrow icon. The class holds the action list, the shared reorder state
 * and the event callback. Each call reads actions[index] and passes the card to
 * ReorderableItemContent, which adds the drag handle.
 */
package org.lansaza.lib.floweditor.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import org.lansaza.lib.render.flows.actions.RenderFlowAction
import org.lansaza.lib.theme.KustomTheme
import resources.R
import sh.calvin.reorderable.ReorderableItem
import sh.calvin.reorderable.ReorderableLazyListState

/**
 * Represents each action item that can be dragged
 */
class ActionListItem(
    private val actions: List<RenderFlowAction>,
    private val reorderState: ReorderableLazyListState,
    private val onEvent: (FlowEditorEvent) -> Unit
) {

    /**
     * The index must be within actions, and the call must be made from inside a lazy list item.
     */
    @Composable
    operator fun invoke(
        lazyItem: LazyItemScope,
        index: Int
    ) {
        with(lazyItem) {
            // The reorder state tracks this row by the action's id, so ids should be unique across
            // actions.
            ReorderableItem(
                reorderState,
                key = actions[index].id
            ) { isDragging ->
                ReorderableItemContent(actions[index], onEvent)(this, isDragging)
            }
            // A full-width row with 4 dp above and below, which keeps the arrow centred between
            // cards.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 4.dp),
                contentAlignment = Alignment.Center,

                ) {
                // The empty description gives this decorative icon no spoken label.
                Icon(
                    painter = painterResource(R.drawable.ic_arrow),
                    contentDescription = "",
                    tint = KustomTheme.colors.onSurfaceVariant,
                    modifier = Modifier
                        .rotate(270f)
                        .size(16.dp),
                )
            }
        }
    }
}
