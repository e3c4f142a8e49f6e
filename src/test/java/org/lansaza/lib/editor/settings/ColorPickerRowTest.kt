/*
 * Opens the editor on a pack with one red shape, shows that shape's paint pane and taps its colour
 * row. The activity request that the tap starts must resolve to the colour picker and carry the
 * current colour. A result sent back through Robolectric must then be written into the module.
 * closeEditors runs after each test, so no editor is left open for the next one.
 */
package org.lansaza.lib.editor.settings

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.lib.R
import org.lansaza.lib.editor.EditorContext
import org.lansaza.lib.idleUntil
import org.lansaza.lib.editor.closeEditors
import org.lansaza.lib.editor.openEditorOnPack
import org.lansaza.lib.editor.testPackUrl
import org.lansaza.lib.editor.preference.ColorPreference
import org.lansaza.app.ColorPickerActivity
import android.app.Activity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The editor's colour row opens the app's colour picker by its action; the picked colour lands in the module. */
@RunWith(RobolectricTestRunner::class)
class ColorPickerRowTest {


    @After
    fun tearDown() {
        closeEditors()
    }

    /**
     * The list is measured at 1080 px wide and up to 20000 px tall, then laid out by hand.
     * RecyclerView attaches rows as children only after layout, so before this call childCount is
     * 0.
     */
    private fun rows(list: RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, list.measuredWidth, list.measuredHeight)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    @Test
    fun colorRowPicksTheModuleColorThroughTheColorPicker() {
        val app = RuntimeEnvironment.getApplication()
        val activity = openEditorOnPack(testPackUrl("color", "color.klwp", """{"preset_info":{"version":17,"title":"Color"},"preset_root":{"viewgroup_items":[
            {"internal_type":"ShapeModule","internal_id":"s1","shape_width":100,"shape_height":100,"paint_color":"#FFFF0000"}]}}"""), "s1").get()
        val editor = EditorContext.getInstance(app)
        val shape = editor.getModule("s1")!!

        // The shape's paint pane, as its section names it; a tap on the colour row opens the picker
        activity.buildEditorFragment(PaintPrefFragment::class.java, shape).commit()
        // A fragment commit runs asynchronously, so the test polls until the list exists and has
        // bound a ColorPreference row.
        idleUntil("colour row shown") {
            activity.findViewById<RecyclerView>(R.id.preferences)?.let { list -> rows(list).any { it is ColorPreference } } == true
        }
        rows(activity.findViewById(R.id.preferences)!!).first { it is ColorPreference }.findViewById<View>(R.id.summary)!!.performClick()
        // This takes the request that the tap started; the picker activity itself is never
        // launched.
        val picker = shadowOf(activity).nextStartedActivityForResult
        // The intent is resolved through the package manager, so an implicit action intent also
        // passes, as long as it lands on ColorPickerActivity.
        assertEquals(ColorPickerActivity::class.java.name, app.packageManager.resolveActivity(picker.intent, 0)!!.activityInfo.name)
        // The picker is handed the module's current colour, #FFFF0000 from the pack JSON.
        assertEquals("#FFFF0000", picker.intent.getStringExtra("org.lansaza.extra.COLOR_PICKER_COLOR"))

        // The picked colour comes back as the picker's value and is written into the module
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
            Intent().putExtra("org.lansaza.extra.VALUE_PICKER_RESULT", "#FF00FF00"))
        assertEquals("#FF00FF00", shape.getString("paint_color"))
    }
}
