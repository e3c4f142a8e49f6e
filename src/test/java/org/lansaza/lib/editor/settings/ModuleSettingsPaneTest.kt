package org.lansaza.lib.editor.settings

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.lib.R
import org.lansaza.lib.editor.AnimationEditorFragment
import org.lansaza.lib.editor.EditorContext
import org.lansaza.lib.idleUntil
import org.lansaza.lib.editor.closeEditors
import org.lansaza.lib.editor.openEditorOnPack
import org.lansaza.lib.editor.testPackUrl
import org.lansaza.lib.editor.WpAdvancedEditorActivity
import org.lansaza.lib.editor.preference.BasePreference
import org.lansaza.lib.editor.preference.BitmapPickerPref
import org.lansaza.lib.editor.preference.NumberPreference
import org.lansaza.lib.options.FontSize
import org.lansaza.lib.options.GlobalType
import org.lansaza.lib.render.GlobalVar
import org.lansaza.lib.render.GlobalsLayerModule
import org.lansaza.lib.utils.JsonUtils
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** Module settings panes, opened in the preset editor, edit their module; their rules hide rows. */
@RunWith(RobolectricTestRunner::class)
class ModuleSettingsPaneTest {


    @After
    fun tearDown() {
        closeEditors()
    }

    /** The row of the shown settings list for this key, or null while the list hides it. */
    private fun row(activity: WpAdvancedEditorActivity, key: String): BasePreference<*>? {
        val list = activity.findViewById<RecyclerView>(R.id.preferences) ?: return null
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, list.measuredWidth, list.measuredHeight)
        return (0 until list.childCount).map { list.getChildAt(it) }
            .filterIsInstance<BasePreference<*>>().firstOrNull { it.key == key }
    }

    /** Opens the editor on a pack preset holding a text, a progress, an image and a font icon module, as the loader does. */
    private fun openTextPack(): WpAdvancedEditorActivity = openEditorOnPack(testPackUrl("text", "text.klwp", """{"preset_info":{"version":17,"title":"Text"},"preset_root":{"viewgroup_items":[
        {"internal_type":"TextModule","internal_id":"t1","text_expression":"Hi","text_size":40,"text_size_type":"SINGLE_FONT_HEIGHT"},
        {"internal_type":"ProgressModule","internal_id":"p1","progress_mode":"SPLIT"},
        {"internal_type":"BitmapModule","internal_id":"b1"},
        {"internal_type":"FontIconModule","internal_id":"i1","icon_size":80}]}}"""), "t1").get()

    @Test
    fun textPaneEditsTheModuleAndHidesRowsByRule() {
        val activity = openTextPack()
        val text = EditorContext.getInstance(activity).getModule("t1")!!

        // The pane the text module's section names, opened as the editor opens it
        activity.buildEditorFragment(TextPrefFragment::class.java, text).commit()
        idleUntil("size row shown") { row(activity, "text_size") != null }

        // The size row's + button writes the module's setting
        (row(activity, "text_size") as NumberPreference).findViewById<View>(R.id.action_add)!!.performClick()
        assertEquals(41f, text.getFloat("text_size"), 0f)

        // A single-line size has no width: its rule hides the width row; choosing a fixed width
        // in the size type row shows it in the open pane
        assertTrue(row(activity, "text_width") == null)
        row(activity, "text_size_type")!!.findViewById<View>(R.id.value)!!.performClick()
        val chooser = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        chooser.clickOnItem(chooser.items.indexOf(FontSize.FIXED_WIDTH.label(activity)))
        assertEquals("FIXED_WIDTH", text.getString("text_size_type"))
        idleUntil("width row shown") { row(activity, "text_width") != null }
    }

    @Test
    fun touchPaneAddsAnEventWhoseRowOpensTheTouchEditor() {
        val activity = openTextPack()
        val text = EditorContext.getInstance(activity).getModule("t1")!!
        activity.buildEditorFragment(EventListPrefFragment::class.java, text).commit()
        idleUntil("touch pane shown") { activity.supportFragmentManager.fragments.any { it is EventListPrefFragment && it.view != null } }

        // The pane's add action adds a touch event to the module and a row for it
        shadowOf(activity).clickMenuItem(R.id.action_add)
        assertEquals(1, text.getTouchEvents().size)
        idleUntil("event row shown") { row(activity, "0") != null }

        // The row opens the touch editor on that event
        row(activity, "0")!!.findViewById<View>(R.id.value)!!.performClick()
        idleUntil("touch editor shown") {
            activity.supportFragmentManager.fragments.any { it is org.lansaza.lib.editor.TouchEditorFragment && it.view != null }
        }
    }

    @Test
    fun everyTabOfTheRootAndOfEachModuleKindBuildsItsPane() {
        val activity = openTextPack()
        val editor = EditorContext.getInstance(activity)
        for (module in listOf(editor.getPreset().getRootModule()) + listOf("t1", "p1", "b1", "i1").map { editor.getModule(it)!! }) {
            val tag = activity.buildEditorFragment(org.lansaza.lib.editor.ModuleTabbedEditorFragment::class.java, module).commit()
            val pane = { activity.supportFragmentManager.findFragmentByTag(tag) }
            idleUntil("tabs shown") { pane()?.view != null }
            val pager = pane()!!.requireView().findViewById<androidx.viewpager.widget.ViewPager>(R.id.pager)!!
            val sections = module.preferenceSections
            assertEquals(sections.size, pager.adapter!!.count)
            // Each tab in turn, as a swipe shows it: its section's pane is made and shown
            for (i in sections.indices) {
                pager.currentItem = i
                shadowOf(Looper.getMainLooper()).idle()
                assertTrue(sections[i].getTitle(), pane()!!.childFragmentManager.fragments.any {
                    it.javaClass == sections[i].getSettingsClass() && it.view != null })
            }
        }
    }

    @Test
    fun animationsPaneAddsAnAnimationWhoseRowOpensItsPane() {
        val activity = openTextPack()
        val text = EditorContext.getInstance(activity).getModule("t1")!!
        activity.buildEditorFragment(AnimationRListPrefFragment::class.java, text).commit()
        idleUntil("animations pane shown") { activity.supportFragmentManager.fragments.any { it is AnimationRListPrefFragment && it.view != null } }

        shadowOf(activity).clickMenuItem(R.id.action_add)
        shadowOf(activity).clickMenuItem(R.id.action_add)
        assertEquals(2, text.getAnimations().size())
        idleUntil("animation row shown") { row(activity, "1") != null }

        // The second animation's row opens the animation pane: one tab, holding that animation's settings
        row(activity, "1")!!.findViewById<View>(R.id.value)!!.performClick()
        val pane = { activity.supportFragmentManager.fragments.firstOrNull { it is AnimationEditorFragment && it.view != null } }
        idleUntil("animation pane shown") { pane() != null }
        val tabs = pane()!!.requireView().findViewById<com.google.android.material.tabs.TabLayout>(R.id.tabs)!!
        assertEquals(1, tabs.tabCount)
        assertEquals(activity.getString(R.string.editor_common_animate), tabs.getTabAt(0)!!.text)
        val settings = { pane()!!.childFragmentManager.fragments.firstOrNull { it is AnimationPrefFragment && it.view != null } as AnimationPrefFragment? }
        idleUntil("animation settings shown") { settings() != null && row(activity, "speed") != null }
        assertEquals(1, settings()!!.getAnimationIndex())

        // The new animation runs at speed 100 (the module's value for a missing speed): the pane
        // shows that, so one tap on + writes 101, into that animation, not the first
        val first = text.getAnimationObject(0).toString()
        row(activity, "speed")!!.findViewById<View>(R.id.action_add)!!.performClick()
        assertEquals(101f, JsonUtils.getDouble(text.getAnimationObject(1), "speed", 0.0).toFloat(), 0f)
        assertEquals(first, text.getAnimationObject(0).toString())
    }

    @Test
    fun progressImageAndIconPanesWriteTheirModules() {
        val activity = openTextPack()
        val editor = EditorContext.getInstance(activity)

        // Progress style: grow moves in steps of 10 (a split bar grows)
        val progress = editor.getModule("p1")!!
        activity.buildEditorFragment(ProgressStylePrefFragment::class.java, progress).commit()
        idleUntil("grow row shown") { row(activity, "style_grow") != null }
        row(activity, "style_grow")!!.findViewById<View>(R.id.action_fast_add)!!.performClick()
        assertEquals(10f, progress.getFloat("style_grow"), 0f)

        // Image: the spec offers background removal to a bitmap; its row switches it on
        val image = editor.getModule("b1")!!
        activity.buildEditorFragment(BitmapPrefFragment::class.java, image).commit()
        idleUntil("remove background row shown") { row(activity, "bitmap_rmbg") != null }
        row(activity, "bitmap_rmbg")!!.findViewById<View>(R.id.value)!!.performClick()
        assertEquals(1f, image.getFloat("bitmap_rmbg"), 0f)

        // Font icon: size moves in steps of 20
        val icon = editor.getModule("i1")!!
        activity.buildEditorFragment(FontIconPrefFragment::class.java, icon).commit()
        idleUntil("icon size row shown") { row(activity, "icon_size") != null }
        row(activity, "icon_size")!!.findViewById<View>(R.id.action_fast_add)!!.performClick()
        assertEquals(100f, icon.getFloat("icon_size"), 0f)
    }

    @Test
    fun globalsPaneStoresANestedGlobalInsideItsFolders() {
        val activity = openTextPack()
        val root = EditorContext.getInstance(activity).getPreset().getRootModule() as GlobalsLayerModule
        activity.buildEditorFragment(GlobalRListPrefFragment::class.java, root).commit()
        shadowOf(Looper.getMainLooper()).idle()
        val pane = activity.supportFragmentManager.fragments.filterIsInstance<GlobalRListPrefFragment>().single()

        // The add dialog hands back "a/b/x": the folders a and a/b are made, the global goes inside them
        pane.onGlobalVarCreated(GlobalVar("a/b/x", "x", GlobalType.TEXT))
        assertEquals(GlobalType.FOLDER, root.getGlobalVar("a/b")!!.type)
        assertEquals(GlobalType.TEXT, root.getGlobalVar("a/b/x")!!.type)
    }

    @Test
    fun globalsPaneShowsAnImagePickerForABitmapGlobal() {
        val activity = openTextPack()
        val root = EditorContext.getInstance(activity).getPreset().getRootModule()
        activity.buildEditorFragment(GlobalRListPrefFragment::class.java, root).commit()
        shadowOf(Looper.getMainLooper()).idle()
        val pane = activity.supportFragmentManager.fragments.filterIsInstance<GlobalRListPrefFragment>().single()

        pane.onGlobalVarCreated(GlobalVar("pic", "pic", GlobalType.BITMAP))
        idleUntil("bitmap global row shown") { row(activity, "pic") != null }
        assertTrue(row(activity, "pic") is BitmapPickerPref)
    }

    @Test
    fun shortcutsPaneRowKeepsItsModuleTitle() {
        val activity = openEditorOnPack(testPackUrl("shortcut", "shortcut.klwp", """{"preset_info":{"version":17,"title":"Shortcut"},"preset_root":{"viewgroup_items":[
            {"internal_type":"TextModule","internal_id":"t1","internal_title":"Clock","text_expression":"Hi",
             "internal_events":[{"type":"SINGLE_TAP","action":"LAUNCH_ACTIVITY"}]}]}}"""), "t1").get()
        val root = EditorContext.getInstance(activity).getPreset().getRootModule()
        activity.buildEditorFragment(ShortcutListPrefFragment::class.java, root).commit()
        idleUntil("shortcut row shown") { row(activity, "0") != null }

        // The row is titled with its module's title, not the action's default title
        assertEquals("Clock", row(activity, "0")!!.findViewById<TextView>(R.id.title)!!.text.toString())
    }
}
