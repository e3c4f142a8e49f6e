package org.lansaza.lib.render

import android.annotation.SuppressLint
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
import org.lansaza.lib.render.flows.FlowJob
import org.lansaza.lib.render.flows.FlowTaskFactory
import org.lansaza.lib.render.flows.RenderFlow
import org.lansaza.lib.render.flows.RenderFlowTargetDevice
import org.lansaza.lib.render.flows.actions.FlowAction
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

    private var flowsById: HashMap<String, RenderFlow>? = null

    private var flowJobs: HashMap<String, FlowJob>? = null

    private val updateTaskManager: TaskManager<String> by lazy {
        createUpdateTaskManager(this)
    }

    private val executionTaskManager: TaskManager<Result<FlowAction<*>>> by lazy {
        createExecutionTaskManager(this)
    }

    init {
        // Without the flows preference, nothing is loaded and both maps stay null.
        if (hasPreference(PREF_KEY_INTERNAL_FLOWS)) {
            reloadFlows()
        }
    }

    private fun createExecutionTaskManager(module: FlowsLayerModule): TaskManager<Result<FlowAction<*>>> {
        return TaskManager
            .create<Result<FlowAction<*>>>("flows_job_pool_${module.id}", AppSchedulers.flowsIO())
            .apply {
                // A high limit lets many flow executions run at the same time instead of waiting
                // on each other.
                setMaxConcurrency(1000)
                observeOn(AppSchedulers.flowsIO())
                    .subscribe(
                        { tr ->
                            when {
                                // Result outcomes are checked before tr.error. A request with
                                // neither a result nor an error logs nothing.
                                tr.result?.isSuccess == true -> {
                                    Logger.debug(module.logTag(), "Job ${tr.id} completed: ${tr.result}")
                                }
                                tr.result?.isFailure == true -> {
                                    Logger.error(module.logTag(), "Job ${tr.id} failed", tr.result?.exceptionOrNull())
                                }
                                tr.error != null -> {
                                    Logger.error(module.logTag(), "Job ${tr.id} failed", tr.error)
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
                observeOn(AppSchedulers.flowsIO())
                    .subscribe(
                        { tr ->
                            tr.result?.let { module.trigger(it) }
                        },
                        { error ->
                            Logger.warning(module.logTag(), "Error in update task manager: ${error.message}")
                        },
                    )
            }
    }

    override fun upgrade(version: Int) {
        super.upgrade(version)
        // Presets below version 13 get an empty flow array written.
        if (version < 13) {
            setValue(PREF_KEY_INTERNAL_FLOWS, JsonArray())
        }
    }

    /**
     * Returns the job id only when update reports a change. The update pool's subscriber passes
     * that id to trigger, which starts the job.
     */
    private fun runGlobalsUpdate(
        job: FlowJob,
        name: String,
    ): String = if (job.update(null, setOf(name))) job.id else ""

    private fun runFlagsUpdate(
        job: FlowJob,
        updatedFlags: ContentFlags,
    ): String = if (job.update(updatedFlags, null)) job.id else ""

    private fun executeFlowJob(
        module: FlowsLayerModule,
        job: FlowJob,
        params: Map<String, Any>,
    ): Result<FlowAction<*>> {
        Logger.debug(module.logTag(), "Job ${job.id} queued")
        return job.execute(params)
    }

    /**
     * Perform a synchronized update of {@link #flowsById} and {@link #flowJobs}
     */
    @Synchronized
    private fun reloadFlows() {
        // The maps stay null until the first reload, so readers such as findFlow, flows and
        // flowNames return null or empty before it. Entries are updated in place, never rebuilt
        // wholesale.
        val flowsById = this.flowsById ?: hashMapOf<String, RenderFlow>().also { flowsById = it }
        val flowJobs = this.flowJobs ?: hashMapOf<String, FlowJob>().also { flowJobs = it }
        // Rebuild flows
        val flowsJson = getJsonArray(PREF_KEY_INTERNAL_FLOWS)
        val flows =
            flowsJson
                .mapNotNull { json ->
                    try {
                        // A flow that fails to decode is logged and left out, so one bad entry
                        // doesn't block the rest.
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
                    // Phone-only flows are skipped on watch builds and watch-only flows on other
                    // builds. Any other target is kept.
                    flow.deviceTarget == RenderFlowTargetDevice.PHONE && BuildEnv.isWatchBuild() -> true
                    flow.deviceTarget == RenderFlowTargetDevice.WATCH && !BuildEnv.isWatchBuild() -> true
                    else -> false
                }
                if (ignoreFlow) {
                    return@filter false
                }

                // A flow id not seen before always counts as updated. A known id counts only when
                // the decoded flow differs from the stored one by equality.
                if (!flowsById.containsKey(flow.flowId)) {
                    return@filter true
                }
                val previousVersion = flowsById[flow.flowId]
                return@filter flow != previousVersion
            }

        updatedFlows
            .forEach { flow ->
                flowsById[flow.flowId] = flow
                // Remove previous version if exists
                flowJobs.remove(flow.flowId)
            }

        val flowTasks =
            flows.map { flow ->
                FlowJob(
                    flow = flow,
                    taskFactory = FlowTaskFactory.create(logTag()),
                    consumerContext = this,
                    renderModule = this,
                    deferredConstants = !kContext.isMainThread(),
                    preparationScheduler = if (kContext.isMainThread()) AndroidSchedulers.mainThread() else AppSchedulers.flowsCompute(),
                    keepSources = !BuildEnv.isDebugBuild() || DebugSettings.get(context).isKeepFilesAfterFlow,
                )
            }

        // Only ids with no job get one, so unchanged flows keep their existing job and its state.
        flowTasks
            .filter { task ->
                !flowJobs.containsKey(task.id)
            }.forEach { task ->
                flowJobs[task.id] = task
            }
    }

    override fun trigger(
        flowId: String,
        params: Map<String, Any>,
    ) {
        flowId
            .toFlowKey()
            ?.let { flowJobs?.get(it) }
            ?.let { job ->
                val entry =
                    TaskRequest
                        .TaskRequestBuilder("${job.id}_exec") {
                            executeFlowJob(this, job, params)
                        }.setRequiresUnique(false)
                        .build()

                executionTaskManager.enqueue(entry)
            }
    }

    @Synchronized
    override fun addFlow(flow: RenderFlow) {
        // A flow whose JSON doesn't parse to an object isn't stored, but the reload still runs.
        fromJsonOrNull(flow.toJson(), JsonObject::class.java)?.let { newFlow ->
            val flowsJson = getJsonArray(PREF_KEY_INTERNAL_FLOWS)
            flowsJson.add(newFlow)
            setValue(PREF_KEY_INTERNAL_FLOWS, flowsJson)
        }
        reloadFlows()
    }

    override fun getCurrentFlow(): RenderFlow {
            // Naming starts at the current flow count and counts up past names already used. With
            // 3 flows, "Flow003" is tried first; if taken, "Flow004". With no map yet, the name is
            // "Flow001".
            var index = flowsById?.size ?: 1
            var flowName = String.format("Flow%03d", index)

            while (flowsById?.entries?.any { it.value.flowName == flowName } == true) {
                index++
                flowName = String.format("Flow%03d", index)
            }

            return RenderFlow.RenderFlowBuilder(flowName).build()
    }

    override fun findFlow(id: String): RenderFlow? = flowsById?.get(id)

    override fun hasFlow(jsonData: String): Boolean {
        val newFlow = RenderFlow.decode(jsonData)
        val newFlowJson = fromJsonOrNull(jsonData, JsonObject::class.java)

        // Returns false when the data doesn't decode as a flow or as a JSON object.
        if (newFlow == null || newFlowJson == null) {
            return false
        }

        // Stored entries that fail to decode never match. On a match, the stored JSON is replaced
        // by the new JSON and saved.
        val flowsJson = getJsonArray(PREF_KEY_INTERNAL_FLOWS)

        val index =
            flowsJson
                .indexOfFirst { json ->
                    RenderFlow.decode(json.toJsonAny())?.flowId == newFlow.flowId
                }.takeIf { it >= 0 }

        return if (index != null) {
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
                    RenderFlow.decode(it.toJsonAny())?.flowId == id
                }.takeIf { it >= 0 }

        // Removes the first matching flow from the stored array and from both maps, then saves.
        // Returns false and changes nothing when no entry has this id.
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
            val flowsById = this.flowsById ?: return emptyMap()
            return flowsById.values.associate { it.flowId to it.flowName }
    }

    override fun onDataChanged(preference: String): Boolean =
        when (preference) {
            PREF_KEY_INTERNAL_FLOWS -> {
                // Any change to the stored flow array rebuilds the maps and jobs.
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
        flowJobs?.forEach { (_, flowJob) ->
            flowJob.fillUsedFlags(updateFlags, featureFlags, globals, requirements)
        }
    }

    override fun onGetResources(
        resources: MutableList<KFile>,
        skipFlows: Boolean,
    ) {
        super.onGetResources(resources, skipFlows)
        if (!skipFlows) {
            // Adds one "flows/<flowId>" file per known flow in the on-screen space, unless
            // skipFlows is set.
            flowsById?.map { it.value.flowId }?.forEach { flowId ->
                resources.add(
                    KFile.Builder()
                        .setSpace(kContext.renderInfo.onScreenSpaceId)
                        .appendPath("flows")
                        .appendPath(flowId)
                        .build(),
                )
            }
        }
    }

    override fun onGlobalChanged(name: String) {
        super.onGlobalChanged(name)
        flowJobs
            ?.values
            ?.filter {
                // Only jobs that run on this global are queued. Each runs update with just the
                // global's name.
                it.runsOn(null, setOf(name))
            }
            ?.forEach { job ->
                val entry =
                    TaskRequest
                        .TaskRequestBuilder("${job.id}_update_globals") {
                            runGlobalsUpdate(job, name)
                        }.setRequiresUnique(false)
                        .build()

                updateTaskManager.enqueue(entry)
            }
    }

    override fun onUpdate(updatedFlags: ContentFlags): Boolean {
        val ret: Boolean = super.onUpdate(updatedFlags)

        // Lightweight updates return before any flow job is checked or queued.
        if (updatedFlags.isLightweight) {
            return ret
        }

        flowJobs
            ?.values
            ?.filter {
                it.runsOn(updatedFlags, null)
            }?.forEach { job ->
                val entry =
                    TaskRequest
                        .TaskRequestBuilder("${job.id}_update_flags") {
                            runFlagsUpdate(job, updatedFlags)
                        }.setRequiresUnique(false)
                        .build()

                updateTaskManager.enqueue(entry)
            }

        return ret
    }

    @Synchronized
    override fun getFlows(): Array<RenderFlow> = flowsById?.values?.toTypedArray() ?: emptyArray()

    companion object {
        const val PREF_KEY_INTERNAL_FLOWS = "internal_flows"
    }
}
