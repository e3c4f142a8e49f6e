package org.lansaza.lib.editor

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Messenger
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.app.FlowEditorActivity
import org.lansaza.config.AppConfig.ActivityActions
import org.lansaza.lib.idleUntil
import org.lansaza.lib.parser.ParsedExpression
import org.lansaza.lib.render.flows.RenderFlow
import org.lansaza.lib.render.flows.actions.RenderFlowAction
import org.lansaza.lib.render.flows.actions.RenderFlowActionType
import org.lansaza.lib.render.flows.triggers.RenderFlowTrigger
import org.lansaza.lib.render.flows.triggers.RenderFlowTriggerType
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import resources.R

/** The flow editor opens from DIALOG_FLOW_EDITOR on a flow of the edited preset, edits it on its screen and hands the edit back. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h900dp")
class FlowEditorActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    private val opened = mutableListOf<ActivityController<FlowEditorActivity>>()

    @Before
    fun answerSessionsService() {
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, "com.google.firebase.sessions.SessionLifecycleService"),
            Messenger(Handler(Looper.getMainLooper())).binder,
        )
    }

    @After
    fun closeFlowEditors() {
        opened.forEach { it.pause().stop().destroy() }
        closeEditors()
    }

    private fun open(intent: Intent): FlowEditorActivity =
        Robolectric.buildActivity(FlowEditorActivity::class.java, intent).setup().also { opened += it }.get()

    @Test
    fun addsATriggerAndAnActionSetsItsFormulaReordersAndSavesTheFlowIntoThePreset() {
        resetEditorSingletons()
        val manager = EditorPresetManager.getInstance(app)
        val states = mutableListOf<EditorPresetState.State>()
        val subscription = manager.stateObservable.subscribe { states.add(it.state) }
        manager.loadEmptyPreset()
        idleUntil("preset loaded") { EditorPresetState.State.PRESET_LOADED in states }
        subscription.dispose()
        val root = EditorContext.getInstance(app).preset.rootModule
        root.addFlow(RenderFlow.RenderFlowBuilder("Flow001")
            .addAction(RenderFlowAction.RenderFlowActionBuilder(RenderFlowActionType.DELAY).build()).build())
        val flow = root.flows.single()

        val intent = Intent(ActivityActions.FLOW_EDITOR_DIALOG).setPackage(app.packageName)
            .putExtra(ActivityActions.ExtraKeys.FLOW_EDITOR_FLOW_EXTRA, flow.id)
            .putExtra(ActivityActions.ExtraKeys.MODULE_ID_EXTRA, root.id)
            .putExtra(ActivityActions.ExtraKeys.GLOBALS_EXTRA, "{}")
        val host = app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name
        val editor = open(intent.setClassName(app, host))
        val model = editor.viewModel
        val edited = { model.stateFlow.value.flow }

        // A trigger from the trigger kinds' sheet
        compose.onNodeWithText(app.getString(R.string.flow_edit_add_trigger)).performClick()
        compose.onNodeWithText(app.getString(R.string.flow_trigger_manual)).performClick()
        compose.waitUntil(20_000) { edited().triggers.isNotEmpty() }

        // An action from the action kinds' sheet opens its parameters; the formula has its own
        // field, highlighted once the module has parsed it
        compose.onNodeWithText(app.getString(R.string.flow_edit_add_action)).performClick()
        compose.onNodeWithText(app.getString(R.string.action_formula)).performClick()
        // The formula field takes the focus; once another Compose screen has run in this JVM, the
        // focused field keeps Compose from getting idle under Robolectric, so the clock moves by
        // hand until the sheet is closed
        compose.mainClock.autoAdvance = false
        compose.waitUntil(20_000) { model.stateFlow.value.bottomSheetData?.taskData != null }
        compose.mainClock.advanceTimeBy(2_000)
        compose.onNode(hasSetTextAction() and !hasText("Flow001")).performTextReplacement("\$1+2\$")
        compose.waitUntil(20_000) {
            model.stateFlow.value.bottomSheetData?.taskData?.data?.single()?.resolved is ParsedExpression
        }
        assertEquals("3", model.stateFlow.value.bottomSheetData!!.taskData!!.data.single().output)
        compose.onNodeWithText(app.getString(R.string.action_ok)).performClick()
        compose.waitUntil(20_000) { edited().actions.any { it.params["formula"]?.data == "\$1+2\$" } }
        compose.mainClock.advanceTimeBy(2_000)
        compose.mainClock.autoAdvance = true
        assertEquals(listOf(RenderFlowActionType.DELAY, RenderFlowActionType.FORMULA), edited().actions.map { it.type })

        // The new action's handle dragged onto the first action moves it up (the drag starts
        // past the touch slop, so the pointer goes that much further)
        val handles = compose.onAllNodesWithContentDescription("drag", useUnmergedTree = true)
        val from = handles[1].fetchSemanticsNode().boundsInRoot.center
        val to = handles[0].fetchSemanticsNode().boundsInRoot.center
        handles[1].performTouchInput {
            down(center)
            val distance = to.y - from.y - viewConfiguration.touchSlop
            val steps = 20
            repeat(steps) { moveBy(Offset(0f, distance / steps)) }
        }
        compose.waitUntil(20_000) { edited().actions.first().type == RenderFlowActionType.FORMULA }
        handles[1].performTouchInput { up() }
        compose.waitForIdle()

        compose.onNodeWithContentDescription(app.getString(R.string.action_save)).performClick()
        idleUntil("editor finished") { editor.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(editor).resultCode)
        val saved = shadowOf(editor).resultIntent.getStringExtra(ActivityActions.ExtraKeys.VALUE_PICKER_RESULT_EXTRA)!!
        // The editor stores the result in the module (BasePreferenceActivity: FlowsContext.hasFlow).
        assertTrue(root.hasFlow(saved))
        val stored = root.findFlow(flow.id)!!
        assertEquals(listOf(RenderFlowTriggerType.MANUAL), stored.triggers.map { it.type })
        assertEquals(listOf(RenderFlowActionType.FORMULA, RenderFlowActionType.DELAY), stored.actions.map { it.type })
        assertEquals("\$1+2\$", stored.actions.first().params["formula"]?.data)
    }

    @Test
    fun pickedKindsFollowTheShownListAndRefusalsBecomeMessages() {
        val flow = RenderFlow.RenderFlowBuilder("Flow002").addTrigger(RenderFlowTrigger.Builder(RenderFlowTriggerType.MANUAL).build()).build()
        val intent = Intent(ActivityActions.FLOW_EDITOR_DIALOG).putExtra(ActivityActions.ExtraKeys.FLOW_EDITOR_FLOW_EXTRA, flow.toJson())
        val editor = open(intent.setClass(app, FlowEditorActivity::class.java))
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

        // Back closes the open sheet first; then the screen's back arrow cancels the edit.
        editor.onBackPressed()
        compose.onNodeWithContentDescription(app.getString(android.R.string.cancel)).performClick()
        assertTrue(editor.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).resultCode)
    }

    @Test
    fun aSendActionIsSetToFailOnAnEmptyValue() {
        val flow = RenderFlow.RenderFlowBuilder("Flow003").addTrigger(RenderFlowTrigger.Builder(RenderFlowTriggerType.MANUAL).build()).build()
        val intent = Intent(ActivityActions.FLOW_EDITOR_DIALOG).putExtra(ActivityActions.ExtraKeys.FLOW_EDITOR_FLOW_EXTRA, flow.toJson())
        val model = open(intent.setClass(app, FlowEditorActivity::class.java)).viewModel
        model.setInputs(RenderFlowAction.getDefinitions())
        // As above, the clock moves by hand while the sheet is open
        compose.mainClock.autoAdvance = false
        runBlocking { model.runAction(RenderFlowActionType.SEND.toString()).join() }
        compose.mainClock.advanceTimeBy(2_000)

        // The sheet of the send action holds the "fail if empty" box; ticked, the saved action keeps it
        compose.onNodeWithText(app.getString(R.string.flow_param_fail_empty)).assertExists()
        compose.onNode(isToggleable()).performClick()
        compose.waitUntil(20_000) { model.stateFlow.value.bottomSheetData?.taskData?.data?.any { it.spec.id == "fail_if_empty" && it.input == "true" } == true }
        compose.onNodeWithText(app.getString(R.string.action_ok)).performClick()
        compose.waitUntil(20_000) { model.stateFlow.value.flow.actions.any { it.params["fail_if_empty"]?.data == "1" } }
        compose.mainClock.advanceTimeBy(2_000)
        compose.mainClock.autoAdvance = true
    }
}
