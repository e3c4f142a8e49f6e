package org.lansaza.lib.editor.dialogs

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.appcompat.view.ActionMode
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.config.variants.PresetVariant
import org.lansaza.lib.R
import org.lansaza.lib.editor.EditorContext
import org.lansaza.lib.idleUntil
import org.lansaza.lib.editor.closeEditors
import org.lansaza.lib.editor.openEditorOnPack
import org.lansaza.lib.editor.testPackUrl
import org.lansaza.lib.editor.WpAdvancedEditorActivity
import org.lansaza.lib.editor.preference.BasePreference
import org.lansaza.lib.editor.settings.BaseRListPrefFragment
import org.lansaza.lib.editor.settings.LayerPrefFragment
import org.lansaza.lib.editor.settings.ModuleRListPrefFragment
import org.lansaza.lib.render.KomponentModule
import org.lansaza.lib.render.LayerModule
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The editor's dialogs as its panes open them: search and replace, mass edit, a komponent added from the module list, the layer's time zone. */
@RunWith(RobolectricTestRunner::class)
class EditorDialogsTest {


    @After
    fun tearDown() {
        closeEditors()
    }

    private fun layOut(list: View) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, list.measuredWidth, list.measuredHeight)
    }

    /** The row of the shown settings list for this key, or null while it is not there. */
    private fun row(activity: WpAdvancedEditorActivity, key: String): BasePreference<*>? {
        val list = activity.findViewById<RecyclerView>(R.id.preferences) ?: return null
        layOut(list)
        return (0 until list.childCount).map { list.getChildAt(it) }
            .filterIsInstance<BasePreference<*>>().firstOrNull { it.key == key }
    }

    /** Opens the editor on a pack preset holding one text module [id] with a formula, as the loader does. */
    private fun openEditor(id: String): WpAdvancedEditorActivity {
        val url = testPackUrl("dialogs", "$id.klwp", """{"preset_info":{"version":17,"title":"Dialogs"},"preset_root":{"viewgroup_items":[
            {"internal_type":"TextModule","internal_id":"$id","text_expression":"Hi","internal_toggles":{"text_expression":10},
             "internal_formulas":{"text_expression":"Hi ${'$'}gv(name)${'$'}"}}]}}""")
        val activity = openEditorOnPack(url, id).get()
        idleUntil("items pane shown") { row(activity, id) != null }
        return activity
    }

    /** Selects the items pane's row of [id] by a long press and runs [action] of the selection's action bar. */
    private fun selectAndRun(activity: WpAdvancedEditorActivity, id: String, action: Int) {
        row(activity, id)!!.performLongClick()
        shadowOf(Looper.getMainLooper()).idle()
        val pane = activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .filterIsInstance<ModuleRListPrefFragment>().first()
        val mode = BaseRListPrefFragment::class.java.getDeclaredField("actionMode")
            .apply { isAccessible = true }.get(pane) as ActionMode
        mode.menu.performIdentifierAction(action, 0)
    }

    @Test
    fun searchAndReplaceOnSelectedRowsChangesTheirFormulas() {
        val activity = openEditor("replace1")
        val text = EditorContext.getInstance(activity).getModule("replace1")!!

        // A long press selects the module's row; the selection's action bar offers replace
        selectAndRun(activity, "replace1", R.id.action_replace)

        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        dialog.customView!!.findViewById<EditText>(R.id.search)!!.setText("gv(name)")
        dialog.customView!!.findViewById<EditText>(R.id.replace)!!.setText("gv(title)")
        dialog.getActionButton(DialogAction.POSITIVE).performClick()
        assertEquals("Hi \$gv(title)\$", text.getFormula("text_expression"))
    }

    @Test
    fun massEditMovesTheSelectedModules() {
        val activity = openEditor("mass1")
        val text = EditorContext.getInstance(activity).getModule("mass1")!!
        val x = text.getFloat("position_offset_x")
        selectAndRun(activity, "mass1", R.id.action_mass_move)

        // The mass edit pane's offset row moves every selected module by its step
        idleUntil("mass edit shown") { row(activity, "position_offset_x") != null }
        row(activity, "position_offset_x")!!.findViewById<View>(R.id.action_add)!!.performClick()
        assertEquals(x + 1f, text.getFloat("position_offset_x"), 0f)
    }

    @Test
    fun aKomponentPickedFromTheLoaderIsAddedToTheLayer() {
        val activity = openEditor("komp1")
        val root = EditorContext.getInstance(activity).getPreset().getRootModule() as LayerModule
        val komp = testPackUrl("dialogs", "clock.komp.zip", """{"preset_info":{"version":17,"title":"Clock"},"preset_root":{"viewgroup_items":[
            {"internal_type":"ShapeModule","internal_id":"k1","shape_width":50}]}}""")

        // The items pane's add action opens the module list; its first entry, the komponent, opens the loader
        shadowOf(activity).clickMenuItem(R.id.action_add)
        val list = { activity.supportFragmentManager.fragments.filterIsInstance<ModuleListFragment>().firstOrNull()?.view?.findViewById<RecyclerView>(R.id.list) }
        idleUntil("module list filled") { list()?.let { layOut(it); it.childCount > 1 } == true }
        list()!!.getChildAt(0).performClick()
        val loader = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals("org.lansaza.APP_LOADER", loader.action)
        assertEquals(PresetVariant.getKomponents().fileExtension, loader.getStringExtra("kustom.loader.extra.PRESET_EXTENSION"))

        // The loader answers with the picked komponent's URI: it is added to the layer with its modules
        shadowOf(activity).receiveResult(loader, Activity.RESULT_OK, Intent().putExtra("kustom.extra.PRESET_URI", komp))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, root.getModuleCount())
        val added = root.getModules()[1] as KomponentModule
        assertEquals(1, added.getModuleCount())
    }

    @Test
    fun theLayerTimeZoneRowSetsTheZoneOfTheLayersTime() {
        val activity = openEditor("tz1")
        val root = EditorContext.getInstance(activity).getPreset().getRootModule() as LayerModule
        activity.buildEditorFragment(LayerPrefFragment::class.java, root).commit()
        idleUntil("time zone row shown") { row(activity, "config_tz") != null }

        // The row's list of zones: a picked zone is the layer's setting and its time's zone
        row(activity, "config_tz")!!.findViewById<View>(R.id.value)!!.performClick()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        layOut(dialog.recyclerView)
        val zone = dialog.items!![3].toString()
        dialog.recyclerView.getChildAt(3).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(zone, root.getString("config_tz"))
        assertEquals(zone, root.getTime().zone.id)
    }
}
