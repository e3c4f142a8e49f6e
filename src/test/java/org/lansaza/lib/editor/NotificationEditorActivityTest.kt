package org.lansaza.lib.editor

import android.content.Intent
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.viewpager.widget.ViewPager
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.config.AppConfig.ActivityActions
import org.lansaza.config.PresetSpace
import org.lansaza.config.variants.PresetVariant
import org.lansaza.lib.AppSettings
import org.lansaza.lib.KContext
import org.lansaza.lib.R
import org.lansaza.lib.idleUntil
import org.lansaza.lib.brokers.BrokerManager
import org.lansaza.lib.editor.settings.NotifyPrefFragment
import org.lansaza.lib.options.NotifyStyle
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The notification editor opens from its action on the notification's preset and saves it back there. */
@RunWith(RobolectricTestRunner::class)
class NotificationEditorActivityTest {

    private val app = RuntimeEnvironment.getApplication().also { resetEditorSingletons() }
    private val opened = mutableListOf<ActivityController<NotificationAdvancedEditorActivity>>()

    /** Opens the editor as Android does for its action. */
    private fun open(intent: Intent): ActivityController<NotificationAdvancedEditorActivity> =
        Robolectric.buildActivity(NotificationAdvancedEditorActivity::class.java, intent).also { opened.add(it) }

    @After
    fun tearDown() {
        // A live notification editor would apply its space to the shared editor context on every
        // later load: closed, and the context back to the preset editor's render state
        opened.forEach { if (it.get().lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) it.pause().stop(); it.destroy() }
        EditorContext.getInstance(app).initRenderOptions()
        BrokerManager.clearInstance()
        Thread.setDefaultUncaughtExceptionHandler(null)
        RxJavaPlugins.reset()
    }

    private fun stored(space: KContext.RenderState): String =
        runCatching { AppSettings.getInstance(app).openConfigStream(space).use { it.reader().readText() } }.getOrDefault("")

    @Test
    fun opensTheNotificationsPresetAndSavesItBackIntoItsSpace() {
        // notification 1's preset (the notification service reads it from the same space)
        val space = KContext.RenderState().apply { setVariantId(1) }
        AppSettings.getInstance(app).openConfigOutput(space).use {
            it.write("""{"preset_info":{"title":"N","version":17},"preset_root":{"internal_style":"NOTIFICATION",
                "viewgroup_items":[{"internal_type":"ShapeModule","internal_id":"s1","shape_width":100,"shape_height":100}]}}""".toByteArray())
        }

        // as the notification's "customize" action starts it: the action, resolved in the manifest
        val intent = Intent(ActivityActions.NOTIFICATION_EDITOR_ACTION).setPackage(app.packageName)
            .putExtra("org.lansaza.extra.notificationId", 1)
        intent.setClassName(app, app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        val activity = open(intent).setup().get()
        val editor = EditorContext.getInstance(app)
        awaitEditorHandledLoad(app) { editor.getModule("s1") != null }
        assertEquals("N", editor.getPreset().getPresetInfo().title)
        // the editor renders in the notification's space at the notification's height
        val state = editor.getRenderState()
        assertEquals(1, state.getVariantId())
        assertEquals((NotifyStyle.FULL_NORMAL.height * state.getScale()).toInt(), state.getHeight())

        // the root pane's notification tab builds its pane
        val rootPane = { activity.supportFragmentManager.findFragmentByTag(EditorActivity.ROOT_SETTINGS_FRAGMENT_TAG) }
        idleUntil("root pane shown") { rootPane()?.view?.findViewById<ViewPager>(R.id.pager)?.adapter != null }
        val sections = editor.getPreset().getRootModule().preferenceSections
        val notify = sections.indexOfFirst { it.getSettingsClass() == NotifyPrefFragment::class.java }
        assertTrue(notify >= 0)
        rootPane()!!.requireView().findViewById<ViewPager>(R.id.pager)!!.currentItem = notify
        idleUntil("notification pane shown") {
            rootPane()!!.childFragmentManager.fragments.any { it is NotifyPrefFragment && it.view != null }
        }

        // an edit saved from the editor lands in the notification's space
        editor.getPreset().getRootModule().setValue("background_color", "#FF445566")
        activity.save(true)
        idleUntil("saved") { stored(space).contains("#FF445566") }
    }

    @Test
    fun aNotificationWithoutPresetOpensTheLoaderOnItsSpace() {
        // nothing saved for notification 2: the editor sends the user to the loader for that space
        val intent = Intent(ActivityActions.NOTIFICATION_EDITOR_ACTION).setPackage(app.packageName)
            .putExtra("org.lansaza.extra.notificationId", 2)
        val activity = open(intent).create().get()
        val loader = generateSequence { shadowOf(activity).nextStartedActivity }.first { it.action == ActivityActions.APP_LOADER_ACTION }
        assertEquals(PresetSpace(PresetVariant.notification(), 2).toUri().toString(), loader.getStringExtra("kustom.extra.SPACE_ID"))
    }
}
