/*
 * Draws one action card that grows and casts a shadow while it is being dragged. ActionListItem
 * creates one per action and calls it with the reorder scope and the drag flag. The card itself is
 * an enabled taskListEntry, and the scope supplies its drag handle.
 */
package org.lansaza.lib.floweditor.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.UiComposable
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.unit.dp
import org.lansaza.lib.render.flows.actions.RenderFlowAction
import sh.calvin.reorderable.ReorderableCollectionItemScope

/**
 * Represents the content of a draggable item
 */
internal class ReorderableItemContent(
    private val action: RenderFlowAction,
    private val onEvent: (FlowEditorEvent) -> Unit
) {

    /**
     * The scope and isDragging both come from the ReorderableItem content lambda, so this is only
     * called there.
     */
    @Composable @UiComposable
    operator fun invoke(
        scope: ReorderableCollectionItemScope,
        isDragging: Boolean
    ) {
        // Animated, so the card eases up to 1.1 when a drag starts and back to 1.0 when it ends.
        val scale by animateFloatAsState(
            targetValue = if (isDragging) 1.1F else 1.0F,
            label = "scale"
        )
        // Not animated, so the shadow appears and vanishes at once while the scale is still
        // easing.
        val elevation = if (isDragging) 8.dp else 0.dp
        Box(
            modifier = Modifier
                .scale(scale)
                .shadow(elevation, RoundedCornerShape(24.dp))
        ) {
            // draggableHandle is an extension on the reorder scope, so it must be built inside
            // with(scope). The handle goes on the panel's drag icon.
            taskListEntry(
                task = action,
                onEvent = onEvent,
                enabled = true,
                contentModifier = with(scope) { Modifier.draggableHandle() },
            )
        }
    }
}
