package org.lansaza.lib.editor

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Messenger
import androidx.test.core.app.ApplicationProvider
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.config.AppConfig.ActivityActions
import org.lansaza.app.FlowEditorActivity
import org.lansaza.lib.floweditor.ui.FlowEditorEvent
import org.lansaza.lib.render.flows.RenderFlow
import org.lansaza.lib.render.flows.actions.RenderFlowActionType
import org.lansaza.lib.render.flows.triggers.RenderFlowTrigger
import org.lansaza.lib.render.flows.triggers.RenderFlowTriggerType
import resources.R
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The flow editor opens from DIALOG_FLOW_EDITOR on a flow of the edited preset and hands the edit back. */
@RunWith(RobolectricTestRunner::class)
class FlowEditorActivityTest {
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Before
    fun answerSessionsService() {
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, "com.google.firebase.sessions.SessionLifecycleService"),
            Messenger(Handler(Looper.getMainLooper())).binder,
        )
    }

    @After
    fun removeProcessHandlers() {
        Thread.setDefaultUncaughtExceptionHandler(null)
        RxJavaPlugins.reset()
    }

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        assertTrue(done())
    }

    @Test
    fun addsEditsAndTestRunsAnActionThenSavesTheFlowIntoThePreset() {
        val manager = EditorPresetManager.getInstance(app)
        val states = mutableListOf<EditorPresetState.State>()
        val subscription = manager.stateObservable.subscribe { states.add(it.state) }
        manager.loadEmptyPreset()
        waitFor { EditorPresetState.State.PRESET_LOADED in states }
        subscription.dispose()
        val root = EditorContext.getInstance(app).preset.rootModule
        root.addFlow(RenderFlow.RenderFlowBuilder("Flow001").addTrigger(RenderFlowTrigger.Builder(RenderFlowTriggerType.MANUAL).build()).build())
        val flow = root.flows.single()

        val intent = Intent(ActivityActions.FLOW_EDITOR_DIALOG).setPackage(app.packageName)
            .putExtra(ActivityActions.ExtraKeys.FLOW_EDITOR_FLOW_EXTRA, flow.id)
            .putExtra(ActivityActions.ExtraKeys.MODULE_ID_EXTRA, root.id)
            .putExtra(ActivityActions.ExtraKeys.GLOBALS_EXTRA, "{}")
        val host = app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name
        val editor = Robolectric.buildActivity(FlowEditorActivity::class.java, intent.setClassName(app, host)).setup().get()
        val model = editor.viewModel

        // The action picker lists the action kinds; picking the formula action adds it and opens its parameters.
        editor.onEvent(FlowEditorEvent.OnAddTask)
        runBlocking { model.runAction(RenderFlowActionType.FORMULA.toString()).join() }
        val params = model.stateFlow.value.bottomSheetData!!.taskData!!
        runBlocking { model.runTask(params.replaceData(params.data.single().copy(input = "\$1+2\$"))).join() }
        val action = model.stateFlow.value.flow.actions.single()
        assertEquals("\$1+2\$", action.params["formula"]?.data)

        // A test run through the preset's module logs the action.
        runBlocking { model.testFlow().join() }
        val play = model.stateFlow.value.bottomSheetData!!.playState!!
        assertNotNull(play.completedSeconds)
        assertTrue(play.actionStateMap.containsKey(action.id))

        model.refreshFlows()
        waitFor { editor.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(editor).resultCode)
        val saved = shadowOf(editor).resultIntent.getStringExtra(ActivityActions.ExtraKeys.VALUE_PICKER_RESULT_EXTRA)!!
        // The editor stores the result in the module (BasePreferenceActivity: FlowsContext.hasFlow).
        assertTrue(root.hasFlow(saved))
        assertEquals(RenderFlowActionType.FORMULA, root.findFlow(flow.id)!!.actions.single().type)
    }

    @Test
    fun pickedKindsFollowTheShownListAndRefusalsBecomeMessages() {
        val flow = RenderFlow.RenderFlowBuilder("Flow002").addTrigger(RenderFlowTrigger.Builder(RenderFlowTriggerType.MANUAL).build()).build()
        val intent = Intent(ActivityActions.FLOW_EDITOR_DIALOG).putExtra(ActivityActions.ExtraKeys.FLOW_EDITOR_FLOW_EXTRA, flow.toJson())
        val editor = Robolectric.buildActivity(FlowEditorActivity::class.java, intent.setClass(app, FlowEditorActivity::class.java)).setup().get()
        val model = editor.viewModel
        fun pick(type: String) = runBlocking { model.runAction(type).join() }

        pick("NO_SUCH_KIND")
        model.setInputs(RenderFlowTrigger.triggerSpecs)
        pick(RenderFlowTriggerType.MANUAL.toString())
        assertEquals(
            listOf(R.string.flow_error_node_not_found, R.string.flow_error_duplicate_type),
            model.stateFlow.value.errorMessages.map { it.messageRes },
        )
        // FORMULA names a trigger kind and an action kind: the trigger list was shown, so a trigger is added.
        model.setInputs(RenderFlowTrigger.triggerSpecs)
        pick(RenderFlowTriggerType.FORMULA.toString())
        assertEquals(listOf(RenderFlowTriggerType.MANUAL, RenderFlowTriggerType.FORMULA), model.stateFlow.value.flow.triggers.map { it.type })
        assertTrue(model.stateFlow.value.flow.actions.isEmpty())

        editor.onEvent(FlowEditorEvent.OnCancel)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).resultCode)
    }
}
