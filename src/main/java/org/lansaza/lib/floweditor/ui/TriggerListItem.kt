package org.lansaza.lib.floweditor.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import org.lansaza.lib.render.flows.triggers.RenderFlowTrigger
import org.lansaza.lib.theme.KustomTheme

/**
 * Represents each trigger item
 */
class TriggerListItem(
    private val triggers: List<RenderFlowTrigger>,
    private val onEvent: (FlowEditorEvent) -> Unit

) {

    @Composable
    operator fun invoke(
        lazyItem: LazyItemScope,
        index: Int
    ) {
        with(lazyItem) {
            // Index must be within triggers. Triggers are shown without the drag handle.
            taskListEntry(task = triggers[index], enabled = false, onEvent = onEvent)
            // Spacing below each trigger in the list
            Spacer(
                modifier = Modifier.height(KustomTheme.dims.itemPadding),
            )
        }
    }
}
