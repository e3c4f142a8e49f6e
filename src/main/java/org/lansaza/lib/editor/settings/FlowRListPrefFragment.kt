/*
 * Shows the flows of the current render module as draggable setting rows, and lets the user add
 * flows, paste flows from the clipboard and copy selected flows to it. createItems builds one
 * FlowSettingItem per flow id, and onRenderValueChanged rebuilds the rows when "internal_flows"
 * changes. Copying writes the chosen flows into a JsonObject keyed by flow id and stores it in
 * ClipManager as KUSTOM_FLOW. Pasting reads that object back, decodes each entry and adds it with
 * the current flow's name. The paste menu item is visible only while the clip type is KUSTOM_FLOW,
 * which onPrepareOptionsMenu checks whenever the menu is invalidated, as happens after a paste.
 */
package org.lansaza.lib.editor.settings

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.mikepenz.community_material_typeface_library.CommunityMaterial
import org.lansaza.lib.AppEnvironment
import org.lansaza.lib.R as AppResourceIds
import org.lansaza.lib.Logger
import org.lansaza.lib.editor.settings.items.PrefItem
import org.lansaza.lib.editor.settings.items.FlowSettingItem
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.render.ClipManager
import org.lansaza.lib.render.ClipManager.ClipException
import org.lansaza.lib.render.ClipManager.ClipType
import org.lansaza.lib.render.FlowsContext
import org.lansaza.lib.render.FlowsLayerModule
import org.lansaza.lib.render.flows.RenderFlow
import org.lansaza.lib.serialization.fromJsonOrNull
import org.lansaza.lib.serialization.toJsonAny
import org.lansaza.lib.utils.MenuBuilder

class FlowRListPrefFragment : BaseRListPrefFragment() {

    override fun isDragEnabled(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this the fragment's add and paste menu callbacks below are not called.
        setHasOptionsMenu(true)
    }

    @Deprecated("Migrate")
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        val menuHelper = MenuBuilder(requireActivity(), menu)
        menuHelper.addIconItem(
            AppResourceIds.id.action_add,
            AppResourceIds.string.action_add,
            CommunityMaterial.Icon.cmd_plus
        )
        menuHelper.addIconItem(
            AppResourceIds.id.action_paste,
            AppResourceIds.string.action_paste,
            CommunityMaterial.Icon.cmd_content_paste
        )
    }

    @Deprecated("Migrate")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            AppResourceIds.id.action_add -> {
                (renderModule as? FlowsContext)?.let {
                    it.addFlow(it.currentFlow)
                }
                refreshItems(true)
                return true
            }


            AppResourceIds.id.action_paste -> {
                // Only ClipException is caught here; on that failure the user sees an error toast
                // and the method still returns true, so the event counts as handled.
                try {
                    (renderModule as? FlowsContext)?.also {
                        // The clip is the JsonObject written by copyToClipboard, one entry per
                        // flow keyed by its old id; entries that RenderFlow.decode cannot read
                        // come back null and filterNotNull drops them, so the readable flows in a
                        // mixed clip are still pasted.
                        ClipManager.getInstance(requireActivity())
                            .getClip(ClipType.KUSTOM_FLOW).entrySet()
                            .map {
                                RenderFlow.decode(it.value.toJsonAny())
                            }
                            .filterNotNull()
                            .map { preset ->
                                RenderFlow.RenderFlowBuilder(preset)
                                    .setId()
                                    .setName(
                                        it.currentFlow.name
                                    )
                                    .build()
                            }
                            .forEach { flow ->
                                it.addFlow(flow)
                            }
                    }
                    // Re-runs onPrepareOptionsMenu so the paste item's visibility follows the
                    // current clip type.
                    requireActivity().invalidateOptionsMenu()

                } catch (ex: ClipException) {
                    Logger.d(logTag, "Unable to paste ClipBoard", ex)
                    AppEnvironment.showErrorToast(requireContext(), ex)
                }
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    @Deprecated("Migrate")
    override fun onPrepareOptionsMenu(m: Menu) {
        val type = ClipManager.getInstance(requireActivity()).clipType
        // The null check skips the update if the menu holds no paste item.
        if (m.findItem(AppResourceIds.id.action_paste) != null) {
            // For example, if the clipboard holds any type other than KUSTOM_FLOW, paste is
            // hidden.
            m.findItem(AppResourceIds.id.action_paste).isVisible = type == ClipType.KUSTOM_FLOW
        }
    }

    override fun supportsCopy(): Boolean {
        return true
    }

    override fun getStringPref(key: String?): String {
        return super.getStringPref(key)
    }

    override fun onResume() {
        super.onResume()
        refreshPreferences()
    }

    override fun createItems(): MutableList<PrefItem<*, *>> {
        return mutableListOf<PrefItem<*, *>>().apply {
            (renderModule as? FlowsLayerModule)?.flows?.forEach {
                add(FlowSettingItem(this@FlowRListPrefFragment, it.id))
            }
        }
    }

    /**
     * Gives null when the module is not a FlowsContext or no flow has this id; if ids repeat, the
     * first match in list order wins.
     */
    fun findFlowById(flowId: String): RenderFlow? =
        (renderModule as? FlowsContext)?.flows?.firstOrNull { it.id == flowId }

    override fun onRenderValueChanged(key: String) {
        super.onRenderValueChanged(key)
        // Only the "internal_flows" key rebuilds the rows; other keys get just the base handling.
        if (key == "internal_flows") {
            refreshItems(false)
        }
    }

    override fun onDeleteItems(toRemove: Array<String>) {
        toRemove.forEach {
            (renderModule as? FlowsLayerModule)?.apply {
                this.isFlowEnabled(it)
            }
        }
    }

    override fun copyToClipboard(flowIds: Array<String>?, cut: Boolean) {
        (renderModule as? FlowsContext)?.also {
            try {
                // Each flow's toJson text is parsed back to a JsonElement and stored under its id,
                // the shape the paste path reads through entrySet; ids with no matching flow or
                // unparsable JSON are left out of the object.
                JsonObject()
                    .also { json ->
                        flowIds?.forEach { flowId ->
                            it.findFlow(flowId)
                                ?.toJson()?.let { flowJson ->
                                    flowJson.fromJsonOrNull(JsonElement::class.java)
                                }?.let {
                                    json.add(flowId, it)
                                }
                        }
                        flowIds!!.forEach {
                            ClipManager.getInstance(requireActivity()).copyTyped(ClipType.KUSTOM_FLOW, json)
                        }
                    }
                // Reached only if no ClipException was thrown, so the copied toast and the error
                // toast never both appear.
                AppEnvironment.showToast(requireContext(), AppResourceIds.string.action_copied)
            } catch (e: ClipException) {
                Logger.d(logTag, "Unable to create ClipBoard", e)
                AppEnvironment.showErrorToast(requireContext(), e)
            }
        }
    }

}
