/*
 * Lays out a flow's play state as lazy list rows. Each entry of the play state's action state map
 * becomes a row, with the matching task's title caption above its action state. Once a completion
 * time is set, a final "done" caption with the elapsed seconds follows. The class implements
 * (LazyListScope) -> Unit, so an instance can be handed over as list content.
 */
package org.lansaza.lib.floweditor.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.flow.editor.FlowEditorPlayState
import org.lansaza.lib.render.flows.RenderFlow
import org.lansaza.lib.theme.AppTheme
import resources.R

private class FlowPlayStateLazyContent(
    private val playState: FlowEditorPlayState,
    private val flow: RenderFlow,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        scope.rows()
    }

    private fun LazyListScope.rows() {
        // Copying the entries to a list allows index lookup, so rows follow the map's iteration
        // order and the count is fixed when rows runs.
        val playStateEntries =
            playState.actionStateMap.entries
                .toList()
        items(
            count = playStateEntries.size,
            contentType = { null },
        ) { index ->
            val (taskId, state) = playStateEntries[index]
            // If no task in the flow has this id, the title is skipped and only the action state
            // shows.
            val task = flow.findTaskById(taskId)
            Column {
                if (task != null) {
                    Text(
                        "=> ${stringResource(
                            id = task.spec.titleResId,
                        )}",
                        modifier = Modifier.fillMaxWidth(),
                        color = AppTheme.colors.textPrimary,
                        style = AppTheme.typography.caption,
                    )
                }
                ActionState(state)
            }
        }
        val executionTime = playState.completedSeconds
        // While the value is null, no "done" row is added, so the list ends at the last action
        // row.
        if (executionTime != null) {
            item {
                Text(
                    "=> ${stringResource(id = R.string.action_done)} [${executionTime}s]",
                    style = AppTheme.typography.caption,
                )
            }
        }
    }
}
