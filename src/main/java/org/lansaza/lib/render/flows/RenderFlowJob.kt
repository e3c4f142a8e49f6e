/*
 * Runs one render flow: trigger checks move the job from IDLE to READY, and execute runs the
 * flow's actions in order, passing each kept result on to the next action, then returns the job to
 * IDLE. Each task gets one cached RenderFlowTaskContext, keyed by task id. All triggers share one
 * expression context and all actions share another. Status and current-action changes are reported
 * to the watcher. After each run, files in the flow's storage directory that no task context
 * exports are deleted.
 */
package org.lansaza.lib.render.flows

import io.reactivex.rxjava3.core.Scheduler
import kotlinx.coroutines.sync.Mutex
import org.lansaza.lib.AppLogger
import org.lansaza.lib.FeatureFlags
import org.lansaza.lib.KContext
import org.lansaza.lib.UpdateFlags
import org.lansaza.lib.extensions.ContextExtensions
import org.lansaza.lib.parser.ExpressionContext
import org.lansaza.lib.render.GlobalsContext
import org.lansaza.lib.render.flows.actions.RenderFlowAction
import org.lansaza.lib.render.flows.actions.RenderFlowActionOutput
import org.lansaza.lib.render.flows.actions.RenderFlowActionResult
import org.lansaza.lib.render.flows.actions.RenderFlowActionResults
import org.lansaza.lib.render.flows.triggers.RenderFlowTrigger
import org.lansaza.storage.SpaceStorage
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class RenderFlowJob(
    private val kContext: KContext,
    private val globalsContext: GlobalsContext,
    private val flow: RenderFlow,
    private val watcher: RenderFlowWatcher,
    private val persistentFlowStorage: Boolean,
    private val globalsWriteScheduler: Scheduler,
    private val isTestContext: Boolean = false
) {

    /**
     * Resolved once, on first use. With persistent storage it is the space's directory plus the
     * flow name; otherwise it is cacheDir/flows/<flow name>.
     */
    private val flowStorageDir by lazy {
        if (persistentFlowStorage) {
            kContext.renderInfo.spaceId.let {
                SpaceStorage.forSpace(it).getDirectory(kContext.appContext)
            }.let { File(it, flow.getName()) }
        } else {
            File(kContext.appContext.cacheDir, "flows/" + flow.getName())
        }
    }

    /**
     * Kept apart from triggersContext, so the reset at the start of execute leaves trigger state
     * alone, and the reset in prepare leaves action state alone.
     */
    private val actionsContext: ExpressionContext by lazy {
        ExpressionContext(kContext, UpdateFlags(), FeatureFlags(), HashSet())
    }

    private val triggersContext: ExpressionContext by lazy {
        ExpressionContext(kContext, UpdateFlags(), FeatureFlags(), HashSet())
    }

    /**
     * Guards status changes made by prepare, execute and the cleanup after a run.
     */
    private val lock = ReentrantLock()

    private var currentAction: RenderFlowAction? = null

    private var status: RenderFlowStatus = RenderFlowStatus.IDLE

    /**
     * Filled on demand by getTaskContext and kept for the job's lifetime; the files these contexts
     * export are the ones cleanup keeps.
     */
    private val contextMap = ConcurrentHashMap<String, RenderFlowTaskContext>()

    private fun deleteStaleTaskFiles()  {
        // The action is cleared first, and setStatus only notifies when an action is set, so the
        // IDLE change below raises no watcher callback.
        setCurrentAction(null)
        lock.withLock { setStatus(RenderFlowStatus.IDLE) }
        // Only top-level entries of the storage directory are checked. File.delete returns false
        // and leaves a non-empty directory in place.
        contextMap.values
            .flatMap { it.getExportedFiles() }
            .map { it.absolutePath }
            .toSet()
            .let { exportedPaths ->
                flowStorageDir.takeIf { it.exists() }
                    ?.listFiles()
                    ?.filter { !exportedPaths.contains(it.absolutePath) }
                    ?.forEach {
                        AppLogger.debug(ContextExtensions.getLogTag(this), "Deleting task file $it, not exported")
                        it.delete()
                    }
            }
    }

    private fun setCurrentAction(value: RenderFlowAction?) {
        currentAction = value
        // Clearing the action (null) is not reported to the watcher.
        value?.also {
            watcher.onActionStatusChanged(flow.getId(), it, status)
        }
    }

    private fun setStatus(value: RenderFlowStatus) {
        status = value
        currentAction?.also {
            watcher.onActionStatusChanged(flow.getId(), it, status)
        }
    }

    private val contextMutex = Mutex()

    private val executeMutex = Mutex()

    /**
     * True when the task's update flags don't match and none of the given globals is used by it
     */
    private fun isSkipped(
        context: RenderFlowTaskContext,
        flags: UpdateFlags,
        globals: Set<String>
    ) = context.getUpdateFlags()?.let {
        // A context without update flags is never skipped. A task whose flags share nothing with
        // the given flags is skipped only if it uses none of the given globals; using any one of
        // them makes it run.
        !it.containsAny(flags) && globals.none { g -> context.usesGlobal(g) }
    } ?: false

    fun execute(onTaskCompleted: (RenderFlowTask, Result<RenderFlowActionResult<*>>) -> Unit = { task, result ->
        AppLogger.debug(ContextExtensions.getLogTag(this), "Task ${task.id} completed: $result")
    }): Result<RenderFlowActionResult<*>> {
        // Concurrent calls run one at a time, because the whole run holds this object's monitor.
        synchronized(executeMutex) {
            var output: Result<RenderFlowActionResult<*>> = Result.success(RenderFlowActionResults.Default())
            lock.withLock { setStatus(RenderFlowStatus.RUNNING) }
            actionsContext.reset()
            flow.actions.forEach { task ->
                setCurrentAction(task)
                val context = getTaskContext(task)
                context.beforeExecute()
                // Each action receives the last kept output. A failure without stopOnError, or a
                // CLONE output, leaves that output unchanged. For example, if A succeeds and B
                // fails, C still receives A's result.
                val result = task.getExecutor().execute(
                    context,
                    output.getOrNull() ?: RenderFlowActionResults.Default()
                )
                onTaskCompleted(task, result)
                // The remaining actions are skipped. The failure is returned after cleanup, which
                // sets the status back to IDLE.
                if (result.isFailure && task.getSpec().getStopOnError()) {
                    result.exceptionOrNull()?.also {
                        context.getLogger().logError(it.localizedMessage ?: result.exceptionOrNull()?.message ?: "Failed")
                    }
                    deleteStaleTaskFiles()
                    return result
                }

                // A kept result also becomes the "#last" variable of the action that produced it.
                if (result.isSuccess && task.getSpec().getOutput() != RenderFlowActionOutput.CLONE) {
                    output = result
                    result.getOrNull()?.also { data ->
                        context.setVariable("#last", data)
                    }
                }
            }
            deleteStaleTaskFiles()
            return output
        }
    }

    fun update(updateFlags: UpdateFlags, featureFlags: FeatureFlags, globals: Set<String>) {
        flow.getAllTasks().forEach { task ->
            val context = getTaskContext(task)
            // The task is bound before the update, so it reads from the same context the update
            // changes.
            task.bindContext(context)
            context.update(updateFlags, featureFlags, globals)
        }
    }

    fun release() {
    }

    fun getCurrentAction(): RenderFlowAction? {
        return currentAction
    }

    fun getFlowName(): String {
        return flow.getName()
    }

    fun getStatus() = status

    fun getTaskContext(task: RenderFlowTask): RenderFlowTaskContext = synchronized(contextMutex) {
        // Tasks with the same id share one context and the storage directory.
        contextMap.getOrPut(task.id) {
            RenderFlowTaskContext(
                flow,
                globalsContext,
                kContext,
                task,
                if (task is RenderFlowTrigger) {
                    triggersContext
                } else {
                    actionsContext
                },
                globalsWriteScheduler,
                storageDir = flowStorageDir,
                logger = RenderFlowTaskLogger.create { level, message ->
                    watcher.onTaskLog(flow.getId(), task, level, message)
                },
                isTestContext = isTestContext
            )
        }
    }

    fun prepare(
        flags: UpdateFlags = UpdateFlags.FLAG_UPDATE_ALL,
        globals: Set<String> = setOf()
    ) = lock.withLock {
        triggersContext.reset()
        // READY lasts until a run's cleanup resets the status to IDLE. Until then, repeated
        // prepare calls return true without evaluating any trigger.
        when (status) {
            RenderFlowStatus.RUNNING -> false
            RenderFlowStatus.READY -> true
            else -> {
                flow.triggers.any { task ->
                    val context = getTaskContext(task)
                    if (isSkipped(context, flags, globals)) {
                        false
                    } else {
                        // A failed or null evaluation counts as false. any stops at the first
                        // trigger that returns true.
                        task.getEvaluator().evaluate(context).getOrNull() ?: false
                    }
                }.also {
                    if (it) {
                        setStatus(RenderFlowStatus.READY)
                    }
                }
            }
        }
    }

    fun checkTriggers(
        flags: UpdateFlags = UpdateFlags.FLAG_UPDATE_NONE,
        globals: Set<String> = setOf()
    ): Boolean {
        // Only the skip rule is applied here; no trigger is evaluated, and the status is not
        // changed.
        return flow.triggers.any { task ->
            val context = getTaskContext(task)
            !isSkipped(context, flags, globals)
        }
    }
}
