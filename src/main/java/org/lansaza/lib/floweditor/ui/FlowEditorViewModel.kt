/*
 * Holds the flow editor's screen state as one immutable value in a MutableStateFlow and replaces
 * it with copies through update. Edits to the flow are done by rebuilding it with
 * RenderFlowBuilder. The bottom sheet data holds one of three things: task editing data, a set of
 * input specs to pick from, or the play state of a test run. RenderFlowRunner instances are built
 * only when a layer module has been set, so setLayerModule must come first for node selection to
 * get a runner or for testFlow to run anything. Test runs are limited to one at a time by a
 * single-permit semaphore, and logger callbacks are collected into the play state.
 */
package org.lansaza.lib.floweditor.ui

import android.app.Application
import android.content.ClipData
import android.content.ClipboardManager
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.flow.editor.FlowEditorBottomSheetData
import editor.FlowEditorErrors
import app.flow.editor.FlowEditorPlayState
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import org.lansaza.lib.theme.widgets.UiMessageHost
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.Semaphore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.lansaza.config.AssetSettings
import org.lansaza.config.BuildEnv
import org.lansaza.config.ExperimentalSettings
import org.lansaza.lib.AppLogger
import org.lansaza.lib.extensions.getTypeName
import org.lansaza.lib.extensions.showToast
import org.lansaza.lib.render.FlowsLayerModule
import org.lansaza.lib.render.GlobalVar
import org.lansaza.lib.render.flows.FlowEditorTaskData
import org.lansaza.lib.render.flows.FlowParamValue
import flow.params.BaseParam
import org.lansaza.lib.render.flows.RenderFlow
import org.lansaza.lib.render.flows.RenderFlowLogger
import org.lansaza.lib.render.flows.RenderFlowRunner
import org.lansaza.lib.render.flows.RenderFlowTask
import org.lansaza.lib.render.flows.actions.RenderFlowAction
import org.lansaza.lib.render.flows.params.RenderFlowParamValue
import org.lansaza.lib.render.flows.triggers.RenderFlowTrigger
import flow.params.ParamSpec
import flow.params.RenderFlowParamBinding
import resources.R

class FlowEditorViewModel(
    application: Application
) : AndroidViewModel(application), UiMessageHost {

    /**
     * The initial state takes showTarget from BuildEnv, and every other field starts at its
     * FlowEditorUIState default.
     */
    private val state = MutableStateFlow(FlowEditorUIState(showTarget = BuildEnv.isShowTarget()))
    val stateFlow: StateFlow<FlowEditorUIState> = state.asStateFlow()
    /**
     * Written only from the main dispatcher in refreshFlows, because LiveData.setValue must be
     * called on the main thread.
     */
    val flowEvents = MutableLiveData<RenderFlow>()

    /**
     * One permit, so testFlow allows at most one run at a time; a second call fails tryAcquire and
     * returns instead of waiting.
     */
    private val playLock = Semaphore(1)
    /**
     * Holds the last validation job launched by updateParamValue, which cancels it before starting
     * a new one.
     */
    private var flowJob: Job? = null
    private var layerModule: FlowsLayerModule? = null

    fun getLayerModule(): FlowsLayerModule? {
        return layerModule
    }

    /**
     * Sets the flow to be used and closes the bottom sheet
     */
    fun setFlow(flow: RenderFlow) {
        state.update { it.copy(flow = flow, bottomSheetData = null) }
    }

    fun setLayerModule(layerModule: FlowsLayerModule?) {
        this.layerModule = layerModule
    }

    fun setGlobalVars(names: List<GlobalVar>) {
        state.update { it.copy(globals = names) }
    }

    /**
     * Returns without changing state when no task matches nodeId. The runner is null when no layer
     * module is set, and then FlowEditorTaskData.create receives null.
     */
    fun selectNode(nodeId: String? = null) {
        val node = state.value.flow.findTaskById(nodeId) ?: return
        state.update {
            // This runs inside the update lambda, and update may run the lambda again on
            // contention, so a runner can be built more than once.
            val runner = createRunner()?.getOrCreateRunner(node)
            it.copy(
                bottomSheetData = FlowEditorBottomSheetData(
                    taskData = FlowEditorTaskData.create(node, runner)
                )
            )
        }
    }

    fun setInputs(inputs: Map<String, FlowParamValue>? = null) {
        // Force re-set even for same map
        state.update {
            it.copy(bottomSheetData = null)
        }
        // StateFlow skips a value equal to the current one, so the null in between makes
        // collectors see this sheet even when the inputs equal the previous map.
        state.update {
            it.copy(
                bottomSheetData = FlowEditorBottomSheetData(taskSpecs = inputs)
            )
        }
    }

    /**
     * Works in two phases. It writes the raw input into the sheet at once, then validates in the
     * background and replaces the binding with the resolved output and any error.
     */
    fun updateParamValue(paramId: String, stringValue: String) {
        // Does nothing when no task is open in the sheet or when the task's spec has no param with
        // this id.
        val currentTask = state.value.bottomSheetData?.taskData?.task ?: return
        val param = currentTask.spec.params.find { it.id == paramId } ?: return

        flowJob?.cancel()
        state.value.bottomSheetData?.taskData?.let { value ->
            val newData = value.data.toList().map {
                if (it.spec.id == param.id) {
                    it.copy(input = stringValue)
                } else {
                    it
                }
            }
            val taskData = value.copy(data = newData)
            state.update {
                it.copy(
                    bottomSheetData = it.bottomSheetData?.copy(
                        taskData = taskData
                    )
                )
            }
        }

        flowJob = viewModelScope.launch(Dispatchers.Default) {
            val runner = createRunner()?.getOrCreateRunner(currentTask)
            // The output picks the validator's message first, then the display value, then the raw
            // text. For example, no message and a value shown as "Red" gives "Red"; if both are
            // missing, the typed string itself is used.
            val resolverResult = param.validate(stringValue, runner)
            val storedValue = resolverResult.value?.let {
                param.displayValue(it.data, runner)
            }
            val label = resolverResult.message
            // A failure in onValueSet is logged and shown as a long toast but does not stop the
            // binding below from being written.
            runCatching {
                param.onValueSet(resolverResult.value?.data, runner)
            }.onFailure {
                AppLogger.warnWithException(getTypeName(), "Value changed failed", it)
                it.localizedMessage?.let { message ->
                    showToast(getApplication<Application>(), message, duration = Toast.LENGTH_LONG)
                }

            }
            // Reads the old state inside update so other changes made meanwhile are kept. If the
            // sheet was closed while validating, bottomSheetData is null and nothing is written.
            state.update { old ->
                old.copy(
                    bottomSheetData = old.bottomSheetData?.copy(
                        taskData = old.bottomSheetData?.taskData?.replaceData(
                            RenderFlowParamBinding(
                                spec = param,
                                input = stringValue,
                                output = label ?: storedValue ?: stringValue,
                                error = resolverResult.error?.localizedMessage,
                                resolved = resolverResult.data
                            )
                        )
                    )
                )
            }
        }

    }
    /**
     * Drops every error message whose id equals downloadId; unknown ids leave the list unchanged.
     */
    override fun removeMessage(downloadId: Long) {
        state.update {
            it.copy(errorMessages = it.errorMessages.filter { notif -> notif.id != downloadId })
        }
    }

    fun copyToClipboard(data: String) {
        val application = getApplication<Application>()
        // getSystemService can return null. The clip is then skipped, but the toast below is still
        // shown.
        val clipboardManager =
            application.getSystemService(ClipboardManager::class.java)
        val clip = ClipData.newPlainText("Copied Text", data)
        clipboardManager?.setPrimaryClip(clip)
        Toast.makeText(application, R.string.action_copied, Toast.LENGTH_SHORT).show()
    }

    /**
     * Captures the specs shown in the sheet before closing it, because the action is looked up
     * among those specs.
     */
    fun runAction(actionId: String? = null): Job = viewModelScope.launch(Dispatchers.Default) {
        val shownSpecs = state.value.bottomSheetData?.taskSpecs
        state.update {
            it.copy(bottomSheetData = null)
        }
        val action = RenderFlowTask.find(actionId, shownSpecs)
        if (action == null) {
            state.update { it.copy(errorMessages = it.errorMessages + FlowEditorErrors.nodeNotFound()) }
        } else {
            // Rejects a second task of the same type unless the spec allows duplicates. Types are
            // compared by their toString over every task in the flow.
            if (!action.spec.allowsDuplicates &&
                state.value.flow.getAllTasks().any { it.type.toString() == action.type.toString() }
            ) {
                state.update {
                    it.copy(
                        errorMessages = it.errorMessages + FlowEditorErrors.duplicateType()
                    )
                }
            } else if (action.spec.params.any { it is BaseParam.GlobalVar }
                && state.value.globals.isEmpty()
            ) {
                state.update {
                    it.copy(errorMessages = it.errorMessages + FlowEditorErrors.noGlobals())
                }
            } else {
                state.update {
                    // Appends the action, then opens the sheet to edit it only when its spec has
                    // params; an action without params just closes the sheet.
                    val newFlow = RenderFlow.RenderFlowBuilder(it.flow)
                        .addTask(action).build()
                    it.copy(
                        flow = newFlow,
                        bottomSheetData = if (action.spec.params.isEmpty()) {
                            null
                        } else {
                            FlowEditorBottomSheetData(
                                taskData = FlowEditorTaskData.create(
                                    action,
                                    createRunner()?.getOrCreateRunner(action)
                                )
                            )
                        }
                    )
                }
            }
        }
    }

    fun setTask(taskId: String) {
        state.update {
            // Removes the task with taskId from the flow and closes the sheet.
            val newFlow = RenderFlow.RenderFlowBuilder(it.flow).removeTask(taskId).build()
            it.copy(flow = newFlow, bottomSheetData = null)
        }
    }

    fun clearPending() {
        state.update {
            it.copy(bottomSheetData = null)
        }
    }

    fun moveAction(fromId: String, toId: String) {
        AppLogger.info(getTypeName(), "Move action $fromId to $toId")
        state.update {
            // Reorders the flow with swapActions and leaves the bottom sheet as it is.
            val newFlow = RenderFlow.RenderFlowBuilder(it.flow).swapActions(fromId, toId).build()
            it.copy(flow = newFlow)
        }
    }

    /**
     * Closes one layer per call, the sheet before the dialog, and returns false only when neither
     * was open.
     */
    fun dismissPending(): Boolean {
        if (state.value.bottomSheetData != null) {
            clearPending()
            return true
        } else if (state.value.shownDialog != null) {
            state.update {
                it.copy(shownDialog = null)
            }
            return true
        }
        return false
    }

    fun setDialog(dialog: FlowEditorDialogState?) {
        state.update {
            it.copy(shownDialog = dialog)
        }
    }
    fun testFlow(): Job = viewModelScope.launch(Dispatchers.Default) {
        if (!playLock.tryAcquire()) {
            AppLogger.warn(getTypeName(), "Flow already running")
            return@launch
        }
        // The finally block releases the permit even when the run throws or is cancelled, so later
        // test runs are not blocked.
        try {
        val currentFlow = state.value.flow
        val startTime = System.currentTimeMillis()

        AppLogger.info(getTypeName(), "Trying to play flow ${currentFlow.name} (${currentFlow.id}")
        // A null play state makes the callbacks below start from a fresh FlowEditorPlayState, so
        // messages from an earlier run are not kept.
        state.update {
            it.copy(bottomSheetData = FlowEditorBottomSheetData(playState = null))
        }
        layerModule?.let { layerModule ->
            val logger = RenderFlowLogger.RenderFlowLoggerBuilder()
                .setStatusCallback { tag, messageId, status ->
                    state.update { oldState ->
                        val oldPlayState =
                            oldState.bottomSheetData?.playState ?: FlowEditorPlayState()
                        // The status text is lowercased and its first letter titlecased, so a
                        // status printing as "RUNNING" is stored as "Running" at INFO level.
                        val playState = oldPlayState.addTaskMessage(
                            messageId.id,
                            Log.INFO,
                            status.toString()
                                .lowercase()
                                .replaceFirstChar {
                                    if (it.isLowerCase()) it.titlecase(Locale.getDefault())
                                    else it.toString()
                                }
                        )
                        // Replaces the whole sheet data with only the play state, so task editing
                        // data open in the sheet is dropped.
                        oldState.copy(bottomSheetData = FlowEditorBottomSheetData(playState = playState))
                    }
                }.setLogCallback { tag, messageId, priority, message ->
                    if (priority >= Log.INFO) {
                        // Only priorities from INFO upward are kept; VERBOSE and DEBUG messages
                        // are ignored.
                        state.update { oldState ->
                            val oldPlayState =
                                oldState.bottomSheetData?.playState ?: FlowEditorPlayState()
                            val playState = oldPlayState.addTaskMessage(
                                messageId.id,
                                priority,
                                message
                            )
                            oldState.copy(bottomSheetData = FlowEditorBottomSheetData(playState = playState))
                        }
                    }
                }
                .build()

            // Cleanup is turned off only when the keep-files setting is on and the build is debug
            // or experimental settings are enabled. For example, a release build with experimental
            // off still cleans up.
            val runner = RenderFlowRunner(
                layerModule.kContext,
                layerModule,
                currentFlow,
                logger,
                onScreenStorage = false,
                AndroidSchedulers.mainThread(),
                exportEnabled = true,
                checkpointEnabled = true,
                cleanupEnabled = !((BuildEnv.isDebugBuild() || ExperimentalSettings.isExperimentalEnabled(
                    getApplication<Application>()
                )) && AssetSettings.getInstance(getApplication<Application>()).isKeepFilesAfterFlow())
            )
            // Each task result clears that task's state in the play view through onRunCompleted.
            runner.run(onTaskCompleted = { task, result ->
                onRunCompleted(task, result)
            })
        } ?: run {
            // Without a layer module nothing runs, but the completed time below is still written.
            AppLogger.warn(getTypeName(), "Cannot test flow without a layer module")
        }
        state.update {
            val oldPlayState =
                stateFlow.value.bottomSheetData?.playState ?: FlowEditorPlayState()
            val playState =
                oldPlayState.copy(completedSeconds = ((System.currentTimeMillis() - startTime) / 1000).toInt())
            it.copy(
                bottomSheetData = FlowEditorBottomSheetData(playState = playState)
            )
        }
        } finally {
            playLock.release()
        }
    }

    private fun onRunCompleted(
        action: RenderFlowTask,
        result: Result<*>
    ) {
        // Reads the play state outside update and then writes a new sheet holding only the reset
        // play state.
        val oldPlayState = stateFlow.value.bottomSheetData?.playState ?: FlowEditorPlayState()
        val playState = oldPlayState.resetTaskState(action.id)
        state.update {
            it.copy(bottomSheetData = FlowEditorBottomSheetData(playState = playState))
        }
    }

    fun refreshFlows(): Job = viewModelScope.launch(Dispatchers.Default) {
        // Switches to the main dispatcher because LiveData.setValue must be called on the main
        // thread; observers receive the result of copy() on the current flow.
        launch(Dispatchers.Main) {
            flowEvents.setValue(
                state.value.flow.copy()
            )
        }
    }

    /**
     * Returns null without a layer module; otherwise builds a new runner over the current flow on
     * each call, with a logger tagged by this class's type name.
     */
    private fun createRunner(): RenderFlowRunner? {
        val layer = layerModule ?: return null
        return RenderFlowRunner(
            layer.kContext,
            layer,
            state.value.flow,
            RenderFlowLogger.createLogger(getTypeName()),
            onScreenStorage = false,
            AndroidSchedulers.mainThread(),
            checkpointEnabled = true,
        )
    }

    fun runTask(taskData: FlowEditorTaskData) = viewModelScope.launch(Dispatchers.Default) {
        val paramsMap = HashMap<String, RenderFlowParamValue>()
        taskData.data.forEach { data ->
            val resolved = data.spec.validate(data.input, ctx = null).value ?: return@forEach
            paramsMap[data.spec.id] = RenderFlowParamValue(
                resolved.data
            )
        }
        val currentFlow = stateFlow.value.flow
        // Rebuilds an action or trigger with the same type and id but the new params; any other
        // task kind gives null and leaves the flow unchanged.
        val runFlow = when (val instance = taskData.task) {
            is RenderFlowAction -> RenderFlowAction.RenderFlowActionBuilder(instance.type, instance.id, paramsMap).build()
            is RenderFlowTrigger -> RenderFlowTrigger.Builder(instance.type, instance.id, paramsMap).build()
            else -> null
        }
        runFlow?.let { task ->
            state.update {
                // Replaces the task in the flow read before validation, then closes the sheet.
                val newFlow = RenderFlow.RenderFlowBuilder(currentFlow)
                    .replaceTask(task).build()
                it.copy(flow = newFlow, bottomSheetData = null)
            }
        }
    }

}
