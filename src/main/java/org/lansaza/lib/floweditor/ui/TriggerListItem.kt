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

) :
    @Composable LazyItemScope.(Int) -> Unit {

    @Composable
    override fun invoke(
        lazyItem: LazyItemScope,
        index: Int
    ) {
        with(lazyItem) {
            // Index must be within triggers. Triggers are shown without a delete button.
            FlowPanel(item = triggers[index], showDelete = false, onEvent = onEvent)
            // Spacing below each trigger in the list
            Spacer(
                modifier = Modifier.height(KustomTheme.dimens.itemSpacing),
            )
        }
    }
}
