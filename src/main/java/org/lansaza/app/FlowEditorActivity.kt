package org.lansaza.app

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.material.ExperimentalMaterialApi
import com.google.gson.JsonParser
import org.lansaza.lib.AppLogger
import org.lansaza.lib.editor.EditorContext
import org.lansaza.lib.extensions.getTypeName
import org.lansaza.lib.floweditor.ui.FlowEditorUI
import org.lansaza.lib.floweditor.ui.FlowEditorViewModel
import org.lansaza.lib.floweditor.ui.FlowEditorViewModelFactory
import org.lansaza.lib.render.FlowsLayerModule
import org.lansaza.lib.render.GlobalVar
import org.lansaza.lib.render.flows.RenderFlow
import org.lansaza.lib.theme.KustomTheme
import org.lansaza.lib.options.Theme

/**
 * Host of the flow editor (DIALOG_FLOW_EDITOR, started for a value by the flow preference): the
 * flow comes by id (or as JSON) with the id of the module holding it and the preset's globals; saving hands
 * the edited flow back as the picker result, which the editor stores in the module.
 */
@OptIn(ExperimentalMaterialApi::class)
class FlowEditorActivity : ThemedActivity() {
    val viewModel: FlowEditorViewModel by viewModels { FlowEditorViewModelFactory(application) }

    override val analyticsName: String get() = "flow_editor"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The module runs the test; it is the editor's, found by id in the preset being edited.
        val module = intent?.getStringExtra("org.lansaza.extra.MODULE_ID")?.let { id ->
            if (EditorContext.isAvailable()) EditorContext.getInstance(this).getModule(id) as? FlowsLayerModule else null
        }
        // FlowPreference names the flow by its id in that module; FlowPref sends the flow's JSON.
        val flow = intent?.getStringExtra("org.lansaza.extra.FLOW_EDITOR_FLOW")?.let { module?.findFlow(it) ?: RenderFlow.decode(it) }
        if (flow == null) {
            AppLogger.error(getTypeName(), "No flow to edit")
            setResult(RESULT_CANCELED)
            finish()
            return
        }
        if (savedInstanceState == null) {
            viewModel.setFlow(flow)
        }
        viewModel.setLayerModule(module)
        intent.getStringExtra("org.lansaza.extra.GLOBALS")?.let { json ->
            val globals = JsonParser.parseString(json).asJsonObject
            viewModel.setGlobalVars(globals.keySet().mapNotNull { GlobalVar.fromJson(it, globals.getAsJsonObject(it)) })
        }
        // A saved flow (refreshFlows) is the result.
        viewModel.flowEvents.observe(this) { saved ->
            setResult(RESULT_OK, Intent().putExtra("org.lansaza.extra.VALUE_PICKER_RESULT", saved.toJson()))
            finish()
        }
        setContent {
            KustomTheme(currentTheme ?: Theme.DARK_NEW) {
                // The editor's back arrow cancels the edit.
                FlowEditorUI(viewModel) {
                    setResult(RESULT_CANCELED)
                    finish()
                }
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // An open sheet or dialog closes first.
        if (!viewModel.dismissPending()) {
            super.onBackPressed()
        }
    }
}
