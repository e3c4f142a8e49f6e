package org.lansaza.lib.floweditor.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import model.FlowEntry
import org.lansaza.lib.render.flows.RenderFlow
import org.lansaza.lib.theme.KustomTheme

/**
 * Represents each flow entry item
 */
class FlowEntryListItem(
    private val entries: List<Map.Entry<String, FlowEntry>>,
    private val flow: RenderFlow
) :
    @Composable LazyItemScope.(Int) -> Unit {

    @Composable
    override fun invoke(
        lazyItem: LazyItemScope,
        index: Int
    ) {
        with(lazyItem) {
            val entry = entries[index]
            Column {
                // Entries whose key matches no task get no label, but the editor below still
                // renders. A task title such as "Start" shows as "=> Start".
                flow.findTaskById(entry.key)?.let { task ->
                    Text(
                        text = stringResource(task.descriptor().title()).let { "=> $it" },
                        modifier = Modifier.fillMaxWidth(),
                        style = KustomTheme.typography.taskLabel,
                        color = KustomTheme.colors.taskLabel
                    )
                }
                FlowEntryEditor(entry.value)
            }
        }
    }
}
