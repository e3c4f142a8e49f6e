package org.lansaza.lib.render.flows

import io.reactivex.rxjava3.core.Scheduler
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlinx.coroutines.sync.Mutex
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.lansaza.lib.AppLogger
import org.lansaza.lib.ContentFlags
import org.lansaza.lib.FeatureFlags
import org.lansaza.lib.KContext
import org.lansaza.lib.extensions.getTypeName
import org.lansaza.lib.parser.ExpressionContext
import org.lansaza.lib.preset.validation.PresetRequirements
import org.lansaza.lib.render.GlobalsContext
import org.lansaza.lib.render.flows.actions.ActionValue
import org.lansaza.lib.render.flows.actions.ParamValue
import org.lansaza.lib.render.flows.actions.RenderFlowAction
import org.lansaza.lib.render.flows.actions.RenderFlowActionOutput
import org.lansaza.lib.render.flows.triggers.RenderFlowTrigger
import org.lansaza.storage.SpaceStorage

/**
 * Runs one flow's actions in sequence and decides from its triggers when the flow should run. Task
 * contexts are cached per task id for the runner's lifetime.
 */
class RenderFlowRunner(
    private val kContext: KContext,
    private val globalsContext: GlobalsContext,
    private val flow: RenderFlow,
    private val watcher: RenderFlowLogger,
    private val onScreenStorage: Boolean,
    private val globalsWriteScheduler: Scheduler,
    private val exportEnabled: Boolean = false,
    private val checkpointEnabled: Boolean = false,
    private val cleanupEnabled: Boolean = false
) {

    companion object {
        /**
         * 120000 ms is two minutes. A RUNNING status older than this no longer blocks needsUpdate.
         */
        private const val STALE_ALIVE = 120000L
    }

    private var lastStartTime = 0L
    private var currentAction: RenderFlowAction? = null
    /**
     * The path is fixed on first access. For on-screen storage it uses the on-screen space id at
     * that moment.
     */
    private val directory by lazy { createDirectory() }
    private val actionStore by lazy { createActionStore() }
    private val triggerStore by lazy { createTriggerStore() }
    private val lock = ReentrantLock()
    private val runners = ConcurrentHashMap<String, RenderFlowTaskContext>()
    private val mutex = Mutex()
    private val runLock = Object()

    val flowId: String get() = flow.id

    val flowName: String get() = flow.name

    var status: RenderFlowStatus = RenderFlowStatus.IDLE
        private set

    private fun createActionStore(): ExpressionContext {
        return ExpressionContext(kContext, ContentFlags(), FeatureFlags(), HashSet())
    }

    private fun createTriggerStore(): ExpressionContext {
        return ExpressionContext(kContext, ContentFlags(), FeatureFlags(), HashSet())
    }

    private fun createDirectory(): File {
        return if (onScreenStorage) {
            SpaceStorage.forSpace(kContext.renderState.variant).getStorageFile(kContext.context, flow.name)
        } else {
            File(kContext.context.cacheDir, "flows/${flow.name}")
        }
    }

    /**
     * Forwards a task-level log message to the [watcher].
     *
     * @param task The task that emitted the message.
     * @param level Value reported by the task together with the message.
     * @param msg  The log message text.
     */
    private fun logTaskMessage(task: RenderFlowTask, level: Int, msg: String) {
        watcher.onLog(flow.id, task, level, msg)
    }

    fun onStart() {
    }

    /**
     * Executes all actions in the flow sequentially, chaining each action's output into the next.
     *
     * Before the first action runs, stores [params] in `#trigger` and `#last` on the action
     * context: a single value as its string form, several values serialised as JSON.
     *
     * For each action:
     *  - Obtains a [RenderFlowTaskContext] via [getOrCreateRunner] and clears its
     *    created files.
     *  - Runs the action's executor with the previous result, or an empty value.
     *  - Invokes [onTaskCompleted] before inspecting the result.
     *  - If the result is a failure and the action's spec stops on failure, reports the error
     *    through [RenderFlowTaskContext.logger], calls [cleanupUnusedFiles], and returns
     *    the failure immediately without running subsequent actions.
     *  - If the result is successful and the action's spec output is not
     *    [RenderFlowActionOutput.CLONE], stores the output value in `#last` and forwards
     *    the result to the next action.
     *
     * After all actions have completed, calls [cleanupUnusedFiles].
     *
     * The entire run is synchronised on [runLock] via `synchronized`, so concurrent callers
     * are serialised rather than interleaved.
     *
     * @param params          Key-value pairs passed as the trigger payload, stored as
     *                        `#trigger` and `#last` before the first action runs.
     * @param onTaskCompleted Per-task completion callback invoked after each action finishes,
     *                        regardless of success or failure. Defaults to [logTaskCompleted].
     * @return The result of the last successful non-clone action, or the first blocking
     *         failure encountered, or [Result.success] of an empty value when no such
     *         action ran.
     */
    fun run(
        params: Map<String, Any> = emptyMap(),
        onTaskCompleted: (RenderFlowTask, Result<ParamValue<*>>) -> Unit = ::logTaskCompleted
    ): Result<ParamValue<*>> {
        // Status, the current action and lastResult are shared per runner, so runs must not
        // interleave. evaluateTriggers guards itself with a different lock.
        return synchronized(runLock) {
            var lastResult: Result<ParamValue<*>> = Result.success(ActionValue.Empty())
            // If run exits without reaching cleanupUnusedFiles, for example because an executor
            // throws, status stays RUNNING until the stale check in needsUpdate lets updates
            // through.
            lock.withLock { setStatus(RenderFlowStatus.RUNNING) }
            lastStartTime = System.currentTimeMillis()
            // Only the action store is reset here. The trigger store is reset separately in
            // evaluateTriggers.
            actionStore.reset()
            flow.actions.forEachIndexed { index, action ->
                setCurrentAction(action)
                val actionContext = getOrCreateRunner(action)
                actionContext.clearCreatedFiles()
                // The payload is stored only once, on the first action's context. For example,
                // {"a" to 5} is stored as "5", while two or more entries are stored as one JSON
                // object.
                if(index == 0 && params.isNotEmpty()){
                    val paramStr = if(params.size == 1) {
                        params.values.first().toString()
                    } else {
                        Json.encodeToString(params.mapValues { it.value.toString() })
                    }
                    actionContext.storeLocalVar("#trigger", ActionValue.Text(paramStr))
                    actionContext.storeLocalVar("#last", ActionValue.Text(paramStr))
                }
                // lastResult only ever holds a success, so each action receives the output of the
                // most recent successful non-clone action. The first action receives an empty
                // value.
                val result = action.executor.run(actionContext, lastResult.getOrDefault(ActionValue.Empty()))
                onTaskCompleted(action, result)
                // A failure from an action that does not stop on failure is ignored. The flow
                // continues, and lastResult keeps its previous value.
                if (result.isFailure && action.spec.stopsOnFailure) {
                    result.exceptionOrNull()?.let {
                        actionContext.logger.error(it.localizedMessage ?: result.exceptionOrNull()?.message ?: "Failed")
                    }
                    cleanupUnusedFiles()
                    // The early return still resets status to IDLE and prunes files through
                    // cleanupUnusedFiles.
                    return@synchronized result
                }
                // CLONE outputs update neither #last nor the value chained to the next action.
                if (result.isSuccess && action.spec.output != RenderFlowActionOutput.CLONE) {
                    result.getOrNull()?.let {
                        // This is the last non cloned result
                        // Store it as #last
                        actionContext.storeLocalVar("#last", it)
                    }
                    lastResult = result
                }
            }
            cleanupUnusedFiles()
            return@synchronized lastResult
        }
    }

    fun updateTasks(
        updateFlags: ContentFlags,
        featureFlags: FeatureFlags,
        globals: MutableSet<String>,
        requirements: PresetRequirements
    ) {
        flow.getAllTasks().forEach { task ->
            val runner = getOrCreateRunner(task)
            // Each task is prepared before its flags, globals and requirements are merged into the
            // caller's accumulators.
            task.run(runner)
            runner.mergeInto(updateFlags, featureFlags, globals, requirements)
        }
    }

    private fun logTaskCompleted(task: RenderFlowTask, result: Result<*>) {
        AppLogger.info(getTypeName(), "Task ${task.id} completed: $result")
    }

    fun getOrCreateRunner(task: RenderFlowTask): RenderFlowTaskContext {
        // Serialises creation so that concurrent callers share a single context per task id.
        synchronized(mutex) {
            val taskId = task.id
            // A cached context is returned even if a different task object has the same id.
            // Triggers get the trigger store, and every other task shares the action store.
            return runners[taskId] ?: kotlin.run {
                val runner = RenderFlowTaskContext(
                    flow,
                    globalsContext,
                    kContext,
                    task,
                    when(task) {
                        is RenderFlowTrigger -> triggerStore
                        else -> actionStore
                    },
                    globalsWriteScheduler,
                    flowStorageDir = directory,
                    logger = TaskErrorReporter.create({ status, msg ->
                        logTaskMessage(task, status.toInt(), msg)
                    }),
                    isTestContext = exportEnabled,
                    isPreviewContext = checkpointEnabled
                )
                this.runners[taskId] = runner
                return runner
            }
        }
    }

    fun evaluateTriggers(
        flags: ContentFlags = ContentFlags.ALL,
        globals: Set<String> = emptySet()
    ): Boolean = lock.withLock {
        // The reset happens on every call, including when status short-circuits evaluation.
        triggerStore.reset()
        when (status) {
            RenderFlowStatus.RUNNING -> false
            // READY stays READY until the next run, so the triggers are not evaluated again.
            RenderFlowStatus.READY -> true
            else -> {
                var newResult = false
                for (trigger in flow.triggers) {
                    val triggerContext = getOrCreateRunner(trigger)
                    val runnerFlags = triggerContext.collectedUpdateFlags
                    // A trigger with null update flags is evaluated on every call.
                    if (runnerFlags == null || runnerFlags.intersects(flags)
                        || globals.any { triggerContext.isGlobalTracked(it) }) {
                        val result = trigger.action.execute(triggerContext)
                        // A failed evaluation counts as not fired. The first trigger that fires
                        // stops the loop.
                        if (result.isSuccess && result.getOrNull() == true) {
                            newResult = true
                            break
                        }
                    }
                }
                if (newResult) {
                    setStatus(RenderFlowStatus.READY)
                }
                newResult
            }
        }
    }

    /**
     * This never evaluates triggers. It only reports whether some trigger could be affected by
     * these flags or globals.
     */
    fun needsUpdate(
        flags: ContentFlags = ContentFlags.NONE,
        globals: Set<String> = emptySet()
    ): Boolean {
        if (status == RenderFlowStatus.RUNNING) {
            val aliveTime = System.currentTimeMillis() - lastStartTime
            if (aliveTime < STALE_ALIVE) {
                return false
            } else {
                AppLogger.warn(getTypeName(), "Job $flowName stale! $aliveTime>${STALE_ALIVE}ms, updating")
            }
        }
        if(status == RenderFlowStatus.READY) {
            return true
        }
        for (trigger in flow.triggers) {
            val triggerContext = getOrCreateRunner(trigger)
            val runnerFlags = triggerContext.collectedUpdateFlags
            if (runnerFlags == null || runnerFlags.intersects(flags) ||
                globals.any { triggerContext.isGlobalTracked(it) }) {
                return true
            }
        }
        return false
    }

    /**
     * The watcher is notified only while an action is current.
     */
    private fun setStatus(newStatus: RenderFlowStatus) {
        this.status = newStatus
        currentAction?.let {
            watcher.onStatus(flow.id, it, newStatus)
        }
    }

    private fun setCurrentAction(action: RenderFlowAction?) {
        currentAction = action
        action?.let {
            watcher.onStatus(flow.id, it, status)
        }
    }

    // Resets the current action and status; when cleanup is enabled, deletes files in the
    // flow directory that no task context reports as created.
    private fun cleanupUnusedFiles() {
        // The current action is cleared first, so the switch to IDLE is not reported to the
        // watcher.
        setCurrentAction(null)
        lock.withLock { setStatus(RenderFlowStatus.IDLE) }
        if(!cleanupEnabled) {
            return
        }
        // Files created by trigger contexts are kept as well as those created by action contexts.
        val toKeep = runners.values
            .flatMap { it.createdFileList }
            .map { it.absolutePath }
            .toSet()

        if (directory.exists()) {
            // Only top-level entries are checked. A subdirectory that is not listed as created is
            // removed only if it is empty, because File.delete fails on non-empty directories.
            directory.listFiles()?.forEach { file ->
                if (!toKeep.contains(file.absolutePath)) {
                    AppLogger.info(getTypeName(), "Deleting task file $file, not exported")
                    file.delete()
                }
            }
        }
    }

}
