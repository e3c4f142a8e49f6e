package org.lansaza.lib.floweditor.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.flow.editor.FlowEditorPlayActionState
import org.lansaza.lib.render.flows.RenderFlow
import org.lansaza.lib.theme.KustomTheme

/**
 * Represents each flow entry item
 */
class FlowEntryListItem(
    private val entries: List<Map.Entry<String, FlowEditorPlayActionState>>,
    private val flow: RenderFlow
) {

    @Composable
    operator fun invoke(
        lazyItem: LazyItemScope,
        index: Int
    ) {
        with(lazyItem) {
            val entry = entries[index]
            Column {
                // Entries whose key matches no task get no label, but the action state below still
                // renders. A task title such as "Start" shows as "=> Start".
                flow.findTaskById(entry.key)?.let { task ->
                    Text(
                        text = stringResource(task.spec.titleResId).let { "=> $it" },
                        modifier = Modifier.fillMaxWidth(),
                        style = KustomTheme.typography.caption,
                        color = KustomTheme.colors.textSecondary
                    )
                }
                ActionState(entry.value)
            }
        }
    }
}
