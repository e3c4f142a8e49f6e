package org.lansaza.lib.floweditor.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import flowstate.PlayState
import org.lansaza.lib.render.flows.RenderFlow
import org.lansaza.lib.theme.AppTheme
import resources.R

/**
 * Lists one row per task status, in the map's iteration order, then a closing "done" row once the
 * run has an execution time.
 */
private class FlowPlayStateLazyContent(
    private val playState: PlayState,
    private val flow: RenderFlow,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // Delegates to the extension so items() and item() resolve against the given scope.
        scope.invoke()
    }

    private fun LazyListScope.invoke() {
        // Copied to a list so rows can be looked up by index.
        val playStateEntries =
            playState.editorTaskStatus.entries
                .toList()
        items(
            count = playStateEntries.size,
            contentType = { null },
        ) { index ->
            val (taskId, state) = playStateEntries[index]
            // A status whose task id is unknown to the flow still gets its card, just without the
            // title line.
            val task = flow.getTask(taskId)
            Column {
                if (task != null) {
                    Text(
                        "=> ${stringResource(
                            id = task.action().titleResource,
                        )}",
                        modifier = Modifier.fillMaxWidth(),
                        color = AppTheme.colors.text,
                        style = AppTheme.typography.caption,
                    )
                }
                FlowPlayStateTaskCard(state)
            }
        }
        val executionTime = playState.executionTime
        // No closing row until the execution time is set.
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
