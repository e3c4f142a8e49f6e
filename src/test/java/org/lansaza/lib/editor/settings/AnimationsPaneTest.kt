package org.lansaza.lib.editor.settings

import android.content.ContentProvider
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
import org.lansaza.lib.editor.AnimationEditorFragment
import org.lansaza.lib.editor.EditorContext
import org.lansaza.lib.editor.EditorFragmentLauncher
import org.lansaza.lib.editor.WpAdvancedEditorActivity
import org.lansaza.lib.editor.preference.AnimationPreference
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** A root module's Animations pane lists its animations; one added there opens in its own pane. */
@RunWith(RobolectricTestRunner::class)
class AnimationsPaneTest {

    class PackProvider : ContentProvider() {
        override fun onCreate() = true
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(File(context!!.cacheDir, "anim.klwp"), ParcelFileDescriptor.MODE_READ_ONLY)
        override fun query(u: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) = null
        override fun getType(uri: Uri) = null
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }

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

    private fun rows(list: RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, list.measuredWidth, list.measuredHeight)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    @Test
    fun animationAddedInTheAnimationsPaneOpensItsSettings() {
        val app = RuntimeEnvironment.getApplication()
        val authority = "${app.packageName}.animpack"
        val url = "kfile://$authority/anim.klwp"
        ZipOutputStream(File(app.cacheDir, "anim.klwp").outputStream()).use {
            it.putNextEntry(ZipEntry(PresetVariant.fromPath(url).getEntryName()))
            it.write("""{"preset_info":{"version":17,"title":"Anim"},"preset_root":{"viewgroup_items":[
                {"internal_type":"ShapeModule","internal_id":"s1","shape_width":100,"shape_height":100}]}}""".toByteArray())
        }
        shadowOf(app.packageManager).addOrUpdateProvider(ProviderInfo().apply {
            this.authority = authority; packageName = app.packageName; name = PackProvider::class.java.name
        })
        Robolectric.setupContentProvider(PackProvider::class.java, authority)
        val intent = Intent(ActivityActions.PRESET_EDITOR_ACTION).setPackage(app.packageName)
            .putExtra("kustom.extra.PRESET_URI", url)
        intent.setClassName(app, app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        val activity = Robolectric.buildActivity(WpAdvancedEditorActivity::class.java, intent).setup().get()
        val editor = EditorContext.getInstance(app)
        idleUntil("preset loaded") { editor.getModule("s1") != null }
        val shape = editor.getModule("s1")!!

        // The Animations section of a root module names this pane; it opens as the module's tab
        assertTrue(shape.preferenceSections.any { runCatching { it.getSettingsClass() }.getOrNull() == AnimationRListPrefFragment::class.java })
        activity.buildEditorFragment(AnimationRListPrefFragment::class.java, shape).commit()
        val fm = activity.supportFragmentManager
        val tag = EditorFragmentLauncher.getFragmentTag(AnimationRListPrefFragment::class.java, "s1")
        idleUntil("animations pane shown") { fm.findFragmentByTag(tag)?.view != null }
        val list = fm.findFragmentByTag(tag)!!.requireView().findViewById<RecyclerView>(R.id.preferences)!!
        val tab = fm.findFragmentByTag(tag) as AnimationRListPrefFragment
        assertEquals(0, rows(list).size)

        // Add: the module gets an animation and the list a row for it
        tab.onOptionsItemSelected(RoboMenuItem(R.id.action_add))
        assertEquals(1, shape.getAnimations().size())
        idleUntil("animation row shown") { rows(list).any { it is AnimationPreference } }

        // The row opens that animation's settings pane
        rows(list).first { it is AnimationPreference }.findViewById<View>(R.id.summary)!!.performClick()
        idleUntil("animation pane shown") {
            fm.findFragmentByTag(EditorFragmentLauncher.getFragmentTag(AnimationEditorFragment::class.java, "s1"))?.view != null
        }
        val animationPane = fm.findFragmentByTag(EditorFragmentLauncher.getFragmentTag(AnimationEditorFragment::class.java, "s1"))!!
        idleUntil("animation settings shown") { animationPane.childFragmentManager.fragments.any { it is AnimationPrefFragment } }
        val settings = animationPane.childFragmentManager.fragments.first { it is AnimationPrefFragment } as AnimationPrefFragment
        assertEquals(0, settings.animationIndex)
    }
}
