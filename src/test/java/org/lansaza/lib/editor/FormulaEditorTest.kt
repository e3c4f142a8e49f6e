package org.lansaza.lib.editor

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.lib.AppSettings
import org.lansaza.lib.R
import org.lansaza.lib.idleUntil
import org.lansaza.lib.editor.expression.EditorView
import org.lansaza.lib.editor.expression.ExpressionEditorFragment
import org.lansaza.lib.editor.preference.BasePreference
import org.lansaza.lib.editor.settings.TextPrefFragment
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The formula editor opens from a text module's text row, shows the typed formula's result live,
 * stores it into the module and the editor saves it into the preset file.
 */
@RunWith(RobolectricTestRunner::class)
class FormulaEditorTest {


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
