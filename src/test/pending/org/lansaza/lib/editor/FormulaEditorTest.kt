package org.lansaza.lib.editor

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.config.AppConfig.ActivityActions
import org.lansaza.lib.R
import org.lansaza.lib.brokers.BrokerManager
import org.lansaza.lib.editor.expression.EditorView
import org.lansaza.lib.editor.expression.ExpressionEditorFragment
import org.lansaza.lib.editor.preference.BasePreference
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The formula editor opens on a text module's text as the text row opens it, shows the typed
 * formula's result live and saves it into the module. Pending: moves to src/test/java once the
 * editor cycle (EditorActivity, BasePreference, the formula editor) is in the build.
 */
@RunWith(RobolectricTestRunner::class)
class FormulaEditorTest {
    @After
    fun tearDown() {
        BrokerManager.clearInstance()
        Thread.setDefaultUncaughtExceptionHandler(null)
        RxJavaPlugins.reset()
    }

    private fun idleUntil(what: String, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(what, done())
    }

    @Test
    fun typedFormulaShowsItsResultAndIsSavedIntoTheModule() {
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(WpAdvancedEditorActivity::class.java,
            Intent(ActivityActions.PRESET_EDITOR_ACTION).setClass(app, WpAdvancedEditorActivity::class.java)).setup().get()
        val editor = EditorContext.getInstance(app)
        idleUntil("preset loaded") { runCatching { editor.getPreset().getRootModule() }.getOrNull() != null }
        val root = editor.getPreset().getRootModule()

        // As TextPreference opens it (BasePreference.createEditorBuilder): the key, the preview pane
        val tag = activity.buildEditorFragment(ExpressionEditorFragment::class.java, root).enablePreview()
            .putString(BasePreference.ARG_PREF_KEY, "text_expression").commit()
        idleUntil("editor shown") { activity.supportFragmentManager.findFragmentByTag(tag)?.view != null }
        val formula = activity.supportFragmentManager.findFragmentByTag(tag) as ExpressionEditorFragment
        formula.requireView().findViewById<EditorView>(R.id.formula_editor)!!.insertText("\$2+3\$ items", true)
        assertEquals("5 items", formula.requireView().findViewById<TextView>(R.id.preview)!!.text.toString())

        shadowOf(activity).clickMenuItem(R.id.action_save)
        assertEquals("\$2+3\$ items", root.getString("text_expression"))
    }
}
