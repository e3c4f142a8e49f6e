/*
 * Keeps a module's render flows, stored as a JSON array preference, in memory as decoded flows and
 * runners, and queues their work on background task pools. reloadFlows rebuilds both maps from the
 * preference at construction, after addFlow and whenever the preference changes. Global changes
 * and content updates select runners whose triggers apply and submit their evaluation to the
 * update pool. That pool hands each evaluation's non-null result to trigger, which queues the
 * flow's run on the execution pool, where results are logged.
 */
package org.lansaza.lib.render

import android.annotation.SuppressLint
import android.os.Looper
import androidx.annotation.CallSuper
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import org.lansaza.config.BuildEnv
import org.lansaza.config.DebugSettings
import org.lansaza.lib.AppSchedulers
import org.lansaza.lib.FeatureFlags
import org.lansaza.lib.KContext
import org.lansaza.lib.KFile
import org.lansaza.lib.Logger
import org.lansaza.lib.ContentFlags
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.extensions.toFlowKey
import org.lansaza.lib.preset.validation.PresetRequirements
import org.lansaza.lib.render.flows.RenderFlow
import org.lansaza.lib.render.flows.RenderFlowLogger
import org.lansaza.lib.render.flows.RenderFlowRunner
import org.lansaza.lib.render.flows.RenderFlowTargetDevice
import org.lansaza.lib.render.flows.actions.ParamValue
import org.lansaza.lib.serialization.fromJsonOrNull
import org.lansaza.lib.serialization.toJsonAny
import org.lansaza.lib.taskqueue.TaskManager
import org.lansaza.lib.taskqueue.TaskRequest

/**
 * Layer Renderer Module abstract class
 */
@SuppressLint("CheckResult")
abstract class FlowsLayerModule(
    context: KContext?,
    parent: RenderModule?,
    json: JsonObject?,
) : GlobalsLayerModule(context, parent, json),
    FlowsContext {

    /**
     * Decoded flows keyed by flow id; stays null until the first reloadFlows, which readers treat
     * as having no flows.
     */
    private var flowsById: HashMap<String, RenderFlow>? = null

    /**
     * One runner per flow id, replaced when reloadFlows sees a changed version of that flow.
     */
    private var flowJobs: HashMap<String, RenderFlowRunner>? = null

    /**
     * Created on first submit; each completed request's result is passed to trigger.
     */
    private val updateTaskManager: TaskManager<String> by lazy {
        createUpdateTaskManager(this)
    }

    /**
     * Created on first submit; its observer only logs how each run ended.
     */
    private val executionTaskManager: TaskManager<Result<ParamValue<*>>> by lazy {
        createExecutionTaskManager(this)
    }

    /**
     * Without the preference the maps stay null until addFlow or a preference change calls
     * reloadFlows.
     */
    init {
        if (hasPreference(PREF_KEY_INTERNAL_FLOWS)) {
            reloadFlows()
        }
    }

    private fun createExecutionTaskManager(module: FlowsLayerModule): TaskManager<Result<ParamValue<*>>> {
        return TaskManager
            .create<Result<ParamValue<*>>>("flows_job_pool_${module.id}", AppSchedulers.flowsIO())
            .apply {
                // On the io scheduler many flow executions run at the same time instead of waiting
                // on each other.
                observe().observeOn(AppSchedulers.flowsIO())
                    .subscribe(
                        { tr ->
                            when {
                                // Result outcomes are checked before tr.exception. A request with
                                // neither a result nor an error logs nothing.
                                tr.result?.isSuccess == true -> {
                                    Logger.debug(module.logTag(), "Job ${tr.id} completed: ${tr.result}")
                                }
                                tr.result?.isFailure == true -> {
                                    Logger.error(module.logTag(), "Job ${tr.id} failed", tr.result?.exceptionOrNull())
                                }
                                tr.exception != null -> {
                                    Logger.error(module.logTag(), "Job ${tr.id} failed", tr.exception)
                                }
                            }
                        },
                        { error ->
                            Logger.warning(module.logTag(), "Error in execution task manager: ${error.message}")
                        },
                    )
            }
    }

    private fun createUpdateTaskManager(module: FlowsLayerModule): TaskManager<String> {
        return TaskManager
            .create<String>("flows_update_pool_${module.id}", AppSchedulers.flowsIO())
            .apply {
                // A result reaches here as the flow id, or as an empty string when
                // runGlobalsUpdate or runFlagsUpdate found no firing trigger; either is passed on
                // to trigger with no parameters.
                observe().observeOn(AppSchedulers.flowsIO())
                    .subscribe(
                        { tr ->
                            tr.result?.let { module.trigger(it, emptyMap()) }
                        },
                        { error ->
                            Logger.warning(module.logTag(), "Error in update task manager: ${error.message}")
                        },
                    )
            }
    }

    override fun upgrade(version: Int) {
        super.upgrade(version)
        // For example, upgrading from version 12 replaces any stored flows with an empty array,
        // while version 13 or later leaves them untouched.
        if (version < 13) {
            setValue(PREF_KEY_INTERNAL_FLOWS, JsonArray())
        }
    }

    /**
     * Returns the flow id when a trigger on the changed global fires, else an empty string.
     */
    private fun runGlobalsUpdate(
        job: RenderFlowRunner,
        name: String,
    ): String = if (job.evaluateTriggers(ContentFlags.NONE, setOf(name))) job.flowId else ""

    private fun runFlagsUpdate(
        job: RenderFlowRunner,
        updatedFlags: ContentFlags,
    ): String = if (job.evaluateTriggers(updatedFlags)) job.flowId else ""

    /**
     * Runs the flow on the calling pool thread; the returned Result is what the execution pool's
     * observer logs.
     */
    private fun executeFlowJob(
        module: FlowsLayerModule,
        job: RenderFlowRunner,
        params: Map<String, Any>,
    ): Result<ParamValue<*>> {
        Logger.debug(module.logTag(), "Job ${job.flowId} queued")
        return job.run(params)
    }

    /**
     * Perform a synchronized update of {@link #flowsById} and {@link #flowJobs}
     */
    @Synchronized
    private fun reloadFlows() {
        // Both maps are created lazily here and then filled in place, so existing entries survive
        // a reload.
        val flowsById = this.flowsById ?: hashMapOf<String, RenderFlow>().also { flowsById = it }
        val flowJobs = this.flowJobs ?: hashMapOf<String, RenderFlowRunner>().also { flowJobs = it }
        // Rebuild flows
        val flowsJson = getJsonArray(PREF_KEY_INTERNAL_FLOWS)
        val flows =
            flowsJson
                .mapNotNull { json ->
                    try {
                        // A flow that fails to decode is logged and left out, so one bad entry
                        // does not stop the others from loading.
                        RenderFlow.decode(json.toJsonAny())
                    } catch (e: Exception) {
                        Logger.error(logTag(), "Unable to unserialize flow: $json", e)
                        null
                    }
                }

        val updatedFlows =
            flows.filter { flow ->
                // Flows targeted to the other device type are skipped
                val ignoreFlow = when {
                    flow.target == RenderFlowTargetDevice.PHONE && BuildEnv.isWatchBuild() -> true
                    flow.target == RenderFlowTargetDevice.WATCH && !BuildEnv.isWatchBuild() -> true
                    else -> false
                }
                if (ignoreFlow) {
                    return@filter false
                }

                // Flows that are new, or differ from the stored version, count as updated; equal
                // ones are skipped.
                if (!flowsById.containsKey(flow.id)) {
                    return@filter true
                }
                val previousVersion = flowsById[flow.id]
                return@filter flow != previousVersion
            }

        // Removing the old runner lets the loop below install a fresh one for the changed flow.
        // Flows missing from the stored array are not removed here.
        updatedFlows
            .forEach { flow ->
                flowsById[flow.id] = flow
                // Remove previous version if exists
                flowJobs.remove(flow.id)
            }

        // Runners are built for every current flow, but the next step only keeps those whose id
        // has no runner yet, so unchanged flows keep their existing runner.
        val flowTasks =
            flows.filter { flowsById[it.id] == it }.map { flow ->
                RenderFlowRunner(
                    kContext = kContext,
                    globalsContext = this,
                    flow = flow,
                    watcher = RenderFlowLogger.createLogger(logTag()),
                    onScreenStorage = true,
                    globalsWriteScheduler = if (Looper.myLooper() == Looper.getMainLooper()) AndroidSchedulers.mainThread() else AppSchedulers.flowsCompute(),
                    cleanupEnabled = !(BuildEnv.isDebugBuild() && DebugSettings.get(context).isKeepFilesAfterFlow),
                )
            }

        flowTasks
            .filter { task ->
                !flowJobs.containsKey(task.flowId)
            }.forEach { task ->
                flowJobs[task.flowId] = task
            }
    }

    override fun trigger(
        flowId: String,
        params: Map<String, Any>,
    ) {
        // Nothing is queued when the key conversion yields null or no runner is registered under
        // that key.
        flowId
            .toFlowKey()
            ?.let { flowJobs?.get(it) }
            ?.let { job ->
                val entry =
                    TaskRequest(
                        "${job.flowId}_exec",
                        { executeFlowJob(this, job, params) },
                        requiresUnique = false,
                    )

                executionTaskManager.submit(entry)
            }
    }

    @Synchronized
    override fun addFlow(flow: RenderFlow) {
        // The flow is appended to the stored array only when it serializes to a JSON object; the
        // reload runs either way.
        flow.toJson().fromJsonOrNull(JsonObject::class.java)?.let { newFlow ->
            val flowsJson = getJsonArray(PREF_KEY_INTERNAL_FLOWS)
            flowsJson.add(newFlow)
            setValue(PREF_KEY_INTERNAL_FLOWS, flowsJson)
        }
        reloadFlows()
    }

    override fun getCurrentFlow(): RenderFlow {
            // Starts at the current flow count, or 1 before any load, and counts up past taken
            // names: with two flows and one named Flow002, the result is Flow003.
            var index = flowsById?.size ?: 1
            var flowName = String.format("Flow%03d", index)

            while (flowsById?.entries?.any { it.value.name == flowName } == true) {
                index++
                flowName = String.format("Flow%03d", index)
            }

            return RenderFlow.RenderFlowBuilder(flowName).build()
    }

    override fun findFlow(id: String): RenderFlow? = flowsById?.get(id)

    override fun hasFlow(jsonData: String): Boolean {
        // Returns false if the data decodes neither as a flow nor as a JSON object.
        val newFlow = RenderFlow.decode(jsonData)
        val newFlowJson = jsonData.fromJsonOrNull(JsonObject::class.java)

        if (newFlow == null || newFlowJson == null) {
            return false
        }

        val flowsJson = getJsonArray(PREF_KEY_INTERNAL_FLOWS)

        // Matching is by decoded flow id; entries that fail to decode never match.
        val index =
            flowsJson
                .indexOfFirst { json ->
                    RenderFlow.decode(json.toJsonAny())?.id == newFlow.id
                }.takeIf { it >= 0 }

        return if (index != null) {
            // The matching stored entry is replaced by the new JSON and the preference is written
            // back; the in-memory maps are left to the change callback.
            flowsJson[index] = newFlowJson
            setValue(PREF_KEY_INTERNAL_FLOWS, flowsJson)
            true
        } else {
            false
        }
    }

    @Synchronized
    override fun isFlowEnabled(id: String): Boolean {
        val flowJson = getJsonArray(PREF_KEY_INTERNAL_FLOWS)

        val index =
            flowJson
                .indexOfFirst {
                    RenderFlow.decode(it.toJsonAny())?.id == id
                }.takeIf { it >= 0 }

        // A match is dropped from the stored array and from both maps before the array is saved,
        // and true is returned; without a match nothing changes.
        return if (index != null) {
            flowJson.remove(index)
            flowsById?.remove(id)
            flowJobs?.remove(id)
            setValue(PREF_KEY_INTERNAL_FLOWS, flowJson)
            true
        } else {
            false
        }
    }

    override fun getFlowNames(): Map<String, String> {
            // Returns an empty map before any flows have been loaded.
            val flowsById = this.flowsById ?: return emptyMap()
            return flowsById.values.associate { it.id to it.name }
    }

    override fun onDataChanged(preference: String): Boolean =
        when (preference) {
            // A write of the flow list, such as in addFlow or hasFlow, brings the maps back in
            // sync with storage.
            PREF_KEY_INTERNAL_FLOWS -> {
                reloadFlows()
                false
            }
            else -> super.onDataChanged(preference)
        }

    @CallSuper
    override fun onFillUsedFlags(
        updateFlags: ContentFlags,
        featureFlags: FeatureFlags,
        globals: MutableSet<String>,
        requirements: PresetRequirements,
    ) {
        super.onFillUsedFlags(updateFlags, featureFlags, globals, requirements)
        // After the base class fills the sets, each runner adds what its own tasks need.
        flowJobs?.forEach { (_, flowJob) ->
            flowJob.updateTasks(updateFlags, featureFlags, globals, requirements)
        }
    }

    override fun onGetResources(
        resources: MutableList<KFile>,
        skipFlows: Boolean,
    ) {
        super.onGetResources(resources, skipFlows)
        if (!skipFlows) {
            // Adds one file per flow, at flows/<id> in the current render variant's space.
            flowsById?.map { it.value.id }?.forEach { flowId ->
                resources.add(
                    KFile.Builder()
                        .setSpace(kContext.renderState.variant)
                        .appendPath("flows")
                        .appendPath(flowId)
                        .build(),
                )
            }
        }
    }

    override fun onGlobalChanged(name: String) {
        super.onGlobalChanged(name)
        // The runner list is copied under the lock, so trigger checks and submission run without
        // holding it.
        synchronized(this) { flowJobs?.values?.toList() }
            ?.filter {
                it.needsUpdate(ContentFlags.NONE, setOf(name))
            }
            ?.forEach { job ->
                val entry =
                    TaskRequest(
                        "${job.flowId}_update_globals",
                        { runGlobalsUpdate(job, name) },
                        requiresUnique = false,
                    )

                updateTaskManager.submit(entry)
            }
    }

    override fun onUpdate(updatedFlags: ContentFlags): Boolean {
        val ret: Boolean = super.onUpdate(updatedFlags)

        // Updates carrying only sensor flags never reach the flows.
        if (updatedFlags.isSensorOnly) {
            return ret
        }

        // Same snapshot pattern as onGlobalChanged; the evaluation itself happens later on the
        // update pool.
        synchronized(this) { flowJobs?.values?.toList() }
            ?.filter {
                it.needsUpdate(updatedFlags)
            }?.forEach { job ->
                val entry =
                    TaskRequest(
                        "${job.flowId}_update_flags",
                        { runFlagsUpdate(job, updatedFlags) },
                        requiresUnique = false,
                    )

                updateTaskManager.submit(entry)
            }

        return ret
    }

    @Synchronized
    override fun getFlows(): Array<RenderFlow> = flowsById?.values?.toTypedArray() ?: emptyArray()

    companion object {
        const val PREF_KEY_INTERNAL_FLOWS = "internal_flows"
    }
}
