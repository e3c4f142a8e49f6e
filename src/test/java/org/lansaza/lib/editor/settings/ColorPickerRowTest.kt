package org.lansaza.lib.editor.settings

import android.content.ContentProvider
import org.lansaza.lib.editor.TestPackProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ProviderInfo
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.config.AppConfig.ActivityActions
import org.lansaza.config.variants.PresetVariant
import org.lansaza.lib.R
import org.lansaza.lib.brokers.BrokerManager
import org.lansaza.lib.editor.EditorContext
import org.lansaza.lib.editor.awaitEditorHandledLoad
import org.lansaza.lib.editor.idleUntil
import org.lansaza.lib.editor.closeEditors
import org.lansaza.lib.editor.setupEditor
import org.lansaza.lib.editor.WpAdvancedEditorActivity
import org.lansaza.lib.editor.preference.ColorPreference
import org.lansaza.app.ColorPickerActivity
import android.app.Activity
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** The editor's colour row opens the app's colour picker by its action; the picked colour lands in the module. */
@RunWith(RobolectricTestRunner::class)
class ColorPickerRowTest {


    @After
    fun tearDown() {
        closeEditors()
        BrokerManager.clearInstance()
        Thread.setDefaultUncaughtExceptionHandler(null)
        RxJavaPlugins.reset()
    }

    private fun rows(list: RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, list.measuredWidth, list.measuredHeight)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    @Test
    fun colorRowPicksTheModuleColorThroughTheColorPicker() {
        val app = RuntimeEnvironment.getApplication()
        val authority = "${app.packageName}.colorpack"
        val url = "kfile://$authority/color.klwp"
        ZipOutputStream(File(app.cacheDir, "color.klwp").outputStream()).use {
            it.putNextEntry(ZipEntry(PresetVariant.fromPath(url).getEntryName()))
            it.write("""{"preset_info":{"version":17,"title":"Color"},"preset_root":{"viewgroup_items":[
                {"internal_type":"ShapeModule","internal_id":"s1","shape_width":100,"shape_height":100,"paint_color":"#FFFF0000"}]}}""".toByteArray())
        }
        shadowOf(app.packageManager).addOrUpdateProvider(ProviderInfo().apply {
            this.authority = authority; packageName = app.packageName; name = TestPackProvider::class.java.name
        })
        Robolectric.setupContentProvider(TestPackProvider::class.java, authority)
        val intent = Intent(ActivityActions.PRESET_EDITOR_ACTION).setPackage(app.packageName)
            .putExtra("kustom.extra.PRESET_URI", url)
        intent.setClassName(app, app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        val editor = EditorContext.getInstance(app)
        val before = editor.getPreset()
        val activity = setupEditor(intent).get()
        awaitEditorHandledLoad(app) { editor.getPreset() !== before && editor.getModule("s1") != null }
        val shape = editor.getModule("s1")!!

        // The shape's paint pane, as its section names it; a tap on the colour row opens the picker
        activity.buildEditorFragment(PaintPrefFragment::class.java, shape).commit()
        idleUntil("colour row shown") {
            activity.findViewById<RecyclerView>(R.id.preferences)?.let { list -> rows(list).any { it is ColorPreference } } == true
        }
        rows(activity.findViewById(R.id.preferences)!!).first { it is ColorPreference }.findViewById<View>(R.id.summary)!!.performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(ColorPickerActivity::class.java.name, app.packageManager.resolveActivity(picker.intent, 0)!!.activityInfo.name)
        assertEquals("#FFFF0000", picker.intent.getStringExtra("org.lansaza.extra.COLOR_PICKER_COLOR"))

        // The picked colour comes back as the picker's value and is written into the module
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
            Intent().putExtra("org.lansaza.extra.VALUE_PICKER_RESULT", "#FF00FF00"))
        assertEquals("#FF00FF00", shape.getString("paint_color"))
    }
}
