package org.lansaza.app

import android.app.Activity
import android.app.Application
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.lib.AppEnvironment
import org.lansaza.lib.UpdateListener
import org.lansaza.lib.UpdateReceiver
import org.lansaza.lib.tasker.TaskerBundleUtils
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The automation app's "load preset" plug-in: its edit screen, and the load it asks for. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TaskerLoadPresetActionActivityTest {

    private val app = RuntimeEnvironment.getApplication().also { AppEnvironment.init(it) }
    private val preset = "kfile://${app.packageName}/wallpapers/Night.klwp"

    @Test
    fun editScreenReturnsABundleNamingThePickedPreset() {
        // The automation app opens the plug-in by the locale API's edit action.
        val edit = Intent("com.twofortyfouram.locale.intent.action.EDIT_SETTING").setPackage(app.packageName)
        assertEquals(TaskerLoadPresetActionActivity::class.java.name,
            app.packageManager.resolveActivity(edit, 0)!!.activityInfo.name)
        val activity = Robolectric.buildActivity(TaskerLoadPresetActionActivity::class.java, edit).setup().get()
        // It opens the launcher's preset picker, which is this app's search screen.
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(LoaderSearchActivity::class.java.name,
            app.packageManager.resolveActivity(picker.intent, 0)!!.activityInfo.name)
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
            Intent().putExtra("kustom.extra.PRESET_URI", preset))
        assertTrue(activity.isFinishing)
        val result = shadowOf(activity).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val bundle = result.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE")
        assertTrue(TaskerBundleUtils.isValidPresetBundle(bundle))
        assertEquals(preset, bundle!!.getString(TaskerBundleUtils.EXTRA_PRESET))
        assertEquals("Set: 'Night.klwp'", result.getStringExtra("com.twofortyfouram.locale.intent.extra.BLURB"))
    }

    @Test
    fun pickerLeftWithoutAPresetSavesNothing() {
        val activity = Robolectric.buildActivity(TaskerLoadPresetActionActivity::class.java).setup().get()
        val picker = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null)
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }

    @Test
    fun presetLoadFromTheAutomationAppIsRefusedWhileUnlicensed() {
        val listener = object : UpdateListener {
            override fun handleIntent(intent: Intent) {}
            override fun setGlobalValue(name: String, value: Any) {}
            override fun loadPreset(presetFile: String?, commandWidgetId: Int, commandNotificationId: Int,
                                    commandExternalLoad: Boolean) {}
            override fun refreshUpdateFlags(flags: Long) {}
            override fun onConfigChanged() {}
            override fun reloadPresets() {}
        }
        val receiver = UpdateReceiver(listener).apply { start(app) }
        try {
            app.sendBroadcast(Intent(UpdateReceiver.loadPresetActionForType(AppEnvironment.getEnvType()))
                .putExtra(UpdateReceiver.EXTRA_PRESET_URI, preset))
            // The load runs off the main thread and reports back on it.
            val deadline = System.currentTimeMillis() + 10_000
            while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < deadline) {
                shadowOf(app.mainLooper).idle()
                Thread.sleep(20)
            }
            assertEquals(app.getString(resources.R.string.pro_only), ShadowToast.getTextOfLatestToast())
        } finally {
            receiver.stop(app)
        }
    }
}
