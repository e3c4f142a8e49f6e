package org.lansaza.lib.editor

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.lib.AppSettings
import org.lansaza.lib.R
import org.lansaza.lib.idleUntil
import org.lansaza.lib.editor.expression.EditorView
import org.lansaza.lib.editor.expression.ExpressionEditorFragment
import org.lansaza.lib.editor.expression.samples.SampleGridFragment
import org.lansaza.lib.editor.expression.samples.SampleItem
import org.lansaza.lib.editor.expression.samples.SampleListFragment
import org.lansaza.lib.editor.preference.BasePreference
import org.lansaza.lib.editor.settings.TextPrefFragment
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowPausedAsyncTask

/**
 * The formula editor opens from a text module's text row, shows the typed formula's result live,
 * stores it into the module and the editor saves it into the preset file.
 */
@RunWith(RobolectricTestRunner::class)
class FormulaEditorTest {

    // each test opens the editor on its own Application (see EditorActivityTest)
    init { resetEditorSingletons() }

    @After
    fun tearDown() {
        closeEditors()
    }

    private fun row(activity: WpAdvancedEditorActivity, key: String): BasePreference<*>? {
        val list = activity.findViewById<RecyclerView>(R.id.preferences) ?: return null
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, list.measuredWidth, list.measuredHeight)
        return (0 until list.childCount).map { list.getChildAt(it) }
            .filterIsInstance<BasePreference<*>>().firstOrNull { it.key == key }
    }

    /** Opens the formula editor on the text row of a text module of the preset [file], as a tap on it does. */
    private fun openFormulaEditor(file: String): ExpressionEditorFragment {
        val activity = openEditorOnPack(testPackUrl("formula", file, """{"preset_info":{"version":17,"title":"Formula"},"preset_root":{"viewgroup_items":[
            {"internal_type":"TextModule","internal_id":"t1","text_expression":"Hi"}]}}"""), "t1").get()
        activity.buildEditorFragment(TextPrefFragment::class.java, EditorContext.getInstance(activity).getModule("t1")!!).commit()
        idleUntil("text row shown") { row(activity, "text_expression") != null }
        row(activity, "text_expression")!!.findViewById<View>(R.id.value)!!.performClick()
        val formula = { activity.supportFragmentManager.fragments.filterIsInstance<ExpressionEditorFragment>().firstOrNull() }
        idleUntil("formula editor shown") { formula()?.view != null }
        return formula()!!
    }

    /** The list of the formula editor's child fragment of [type], laid out once its rows are there. */
    private fun <F : androidx.fragment.app.Fragment> shownList(formula: ExpressionEditorFragment, type: Class<F>): RecyclerView {
        val list = { formula.childFragmentManager.fragments.filterIsInstance(type).firstOrNull()?.view?.findViewById<RecyclerView>(R.id.list) }
        idleUntil("list filled") {
            list()?.let {
                it.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
                it.layout(0, 0, it.measuredWidth, it.measuredHeight)
                it.childCount > 0
            } == true
        }
        return list()!!
    }

    @Test
    @Config(qualifiers = "ldpi")
    fun samplesShowOnALowDensityScreen() {
        // Below 160 dpi the samples grid still gets one column
        shownList(openFormulaEditor("lowdensity.klwp"), SampleGridFragment::class.java)
    }

    @Test
    fun theSamplesGridLeftWhileItLoadsDoesNotCrash() {
        val formula = openFormulaEditor("leftwhileloading.klwp")
        val queued = mutableListOf<Runnable>()
        ShadowPausedAsyncTask.overrideExecutor { queued += it }
        // The grid is shown again and left before its load runs, as on a rotation
        val grid = SampleGridFragment.newInstance(false)
        formula.childFragmentManager.beginTransaction().replace(R.id.container, grid).commitNow()
        formula.childFragmentManager.beginTransaction().remove(grid).commitNow()
        queued.forEach { it.run() }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun codeBackFromAnExternalEditorReplacesTheFormula() {
        val formula = openFormulaEditor("external.klwp")
        // The external editor hands the code back under the key the formula was sent under
        formula.onActivityResult(768, Activity.RESULT_OK, Intent().putExtra("org.lansaza.extra.KODE", "\$2+3\$ items"))
        idleUntil("result shown") {
            formula.requireView().findViewById<TextView>(R.id.preview)!!.text.toString() == "5 items"
        }
    }

    @Test
    fun aFaveFormulaCanBeDeleted() {
        SampleItem.addFave(RuntimeEnvironment.getApplication(), "\$df(hh:mm)\$", "Time")
        val formula = openFormulaEditor("faves.klwp")
        formula.showSample(Uri.parse("samples://org.lansaza.faves"))
        val delete = shownList(formula, SampleListFragment::class.java).getChildAt(0).findViewById<ImageView>(R.id.action_delete)!!
        assertEquals(View.VISIBLE, delete.visibility)
        assertNotNull(delete.drawable)
    }

    @Test
    fun typedFormulaShowsItsResultAndIsSavedIntoTheModule() {
        val app = RuntimeEnvironment.getApplication()
        val activity = openEditorOnPack(testPackUrl("formula", "formula.klwp", """{"preset_info":{"version":17,"title":"Formula"},"preset_root":{"viewgroup_items":[
            {"internal_type":"TextModule","internal_id":"t1","text_expression":"Hi"}]}}"""), "t1").get()
        val editor = EditorContext.getInstance(app)
        val text = editor.getModule("t1")!!

        // The text pane's text row opens the formula editor, as a tap on it does
        activity.buildEditorFragment(TextPrefFragment::class.java, text).commit()
        idleUntil("text row shown") { row(activity, "text_expression") != null }
        row(activity, "text_expression")!!.findViewById<View>(R.id.value)!!.performClick()
        val formula = { activity.supportFragmentManager.fragments.filterIsInstance<ExpressionEditorFragment>().firstOrNull() }
        idleUntil("formula editor shown") { formula()?.view != null }

        // The typed formula's result shows live
        formula()!!.requireView().findViewById<EditorView>(R.id.formula_editor)!!.insertText("\$2+3\$ items", true)
        idleUntil("result shown") {
            formula()!!.requireView().findViewById<TextView>(R.id.preview)!!.text.toString() == "5 items"
        }

        // Saved from the formula editor into the module, then by the editor into the preset file
        shadowOf(activity).clickMenuItem(R.id.action_save)
        assertEquals("\$2+3\$ items", text.getString("text_expression"))
        activity.save(true)
        idleUntil("saved") {
            runCatching { AppSettings.getInstance(app).openConfigStream(editor.getRenderState())!!.use { it.reader().readText() } }
                .getOrDefault("").contains("\$2+3\$ items")
        }
    }
}
