/*
 * Builds home-screen shortcuts through the legacy CREATE_SHORTCUT flow and then follows each
 * shortcut through to what the app does with it. The first test fills the builder's fields, saves,
 * and takes the EXTRA_SHORTCUT_INTENT from the activity's result. It then launches that intent's
 * proxy activity while an UpdateReceiver records the global value it receives. The second test
 * picks a preset through the loader's search screen by feeding a result back to the builder, then
 * decodes the load intent that the shortcut stores as an intent-URI string.
 */
package org.lansaza.lib.editor

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.app.LoaderSearchActivity
import org.lansaza.lib.AppEnvironment
import org.lansaza.lib.KProxyShortcut
import org.lansaza.lib.R
import org.lansaza.lib.UpdateListener
import org.lansaza.lib.UpdateReceiver
import org.lansaza.lib.brokers.BrokerManager
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The launcher's shortcut builder: a "switch global" shortcut, once launched, sets the global. */
@RunWith(RobolectricTestRunner::class)
class ShortcutActivityTest {

    @After
    fun tearDown() {
        BrokerManager.clearInstance()
        Thread.setDefaultUncaughtExceptionHandler(null)
        RxJavaPlugins.reset()
    }

    @Test
    fun switchGlobalShortcutSetsTheGlobalWhenLaunched() {
        val app = RuntimeEnvironment.getApplication()
        // The launcher asks the app for a shortcut by CREATE_SHORTCUT
        val create = Intent(Intent.ACTION_CREATE_SHORTCUT).setPackage(app.packageName)
        // The manifest must route CREATE_SHORTCUT to this builder, or a launcher would never reach
        // it.
        assertEquals(ShortcutActivity::class.java.name, app.packageManager.resolveActivity(create, 0)!!.activityInfo.name)
        val activity = Robolectric.buildActivity(ShortcutActivity::class.java, create).setup().get()

        // Position 1 of the action spinner is taken as the switch-global action here. Idling the
        // looper lets the selection listener run before the name and value fields are filled.
        activity.findViewById<Spinner>(R.id.edit_action)!!.setSelection(1)
        shadowOf(app.mainLooper).idle()
        activity.findViewById<EditText>(R.id.edit_name)!!.setText("mode")
        activity.findViewById<EditText>(R.id.edit_value)!!.setText("night")
        shadowOf(activity).clickMenuItem(R.id.action_save)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent
        assertEquals(app.getString(R.string.activity_shortcut), result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME))
        @Suppress("DEPRECATION")
        val shortcut = result.getParcelableExtra<Intent>(Intent.EXTRA_SHORTCUT_INTENT)!!
        assertEquals(KProxyShortcut::class.java.name, shortcut.component!!.className)

        // Launched from the home screen, the proxy broadcasts the stored action to the app's receiver
        val globals = mutableMapOf<String, Any>()
        // Only setGlobalValue records anything, and every other callback is a no-op, so the map
        // shows exactly which globals the broadcast set.
        val receiver = UpdateReceiver(object : UpdateListener {
            override fun handleIntent(intent: Intent) {}
            override fun setGlobalValue(name: String, value: Any) { globals[name] = value }
            override fun loadPreset(presetFile: String?, commandWidgetId: Int, commandNotificationId: Int,
                                    commandExternalLoad: Boolean) {}
            override fun refreshUpdateFlags(flags: Long) {}
            override fun onConfigChanged() {}
            override fun reloadPresets() {}
        }).apply { start(app) }
        // The finally block unregisters the receiver even when the assertion fails, so it does not
        // stay registered for later tests.
        try {
            // Creating the proxy sends its broadcast, and idling the main looper delivers it to
            // the receiver before the map is checked.
            Robolectric.buildActivity(KProxyShortcut::class.java, shortcut).create()
            shadowOf(app.mainLooper).idle()
            assertEquals(mapOf("mode" to "night"), globals)
        } finally {
            receiver.stop(app)
        }
    }

    @Test
    fun presetShortcutCarriesThePickedPresetInTheLoadActionTheReceiverHears() {
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(ShortcutActivity::class.java).setup().get()
        val preset = "kfile://${app.packageName}/wallpapers/Night.klwp"

        // The preset is picked on the loader's search screen
        activity.findViewById<TextView>(R.id.pick_preset)!!.performClick()
        // The click must start the picker for a result, and the manifest must resolve that intent
        // to LoaderSearchActivity.
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(LoaderSearchActivity::class.java.name, app.packageManager.resolveActivity(picker.intent, 0)!!.activityInfo.name)
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putExtra("kustom.extra.PRESET_URI", preset))
        // The label shows the picked preset by its file name without the extension: Night.klwp
        // becomes "Night".
        assertEquals("Night", activity.findViewById<TextView>(R.id.pick_preset)!!.text.toString())

        shadowOf(activity).clickMenuItem(R.id.action_save)
        @Suppress("DEPRECATION")
        val shortcut = shadowOf(activity).resultIntent.getParcelableExtra<Intent>(Intent.EXTRA_SHORTCUT_INTENT)!!
        // The load intent travels as an intent-URI string extra, so it is parsed back with
        // URI_INTENT_SCHEME.
        val load = Intent.parseUri(shortcut.getStringExtra("org.lansaza.lib.extra.INTENT_URI"), Intent.URI_INTENT_SCHEME)
        // The load action depends on the environment type, so it is compared with what
        // UpdateReceiver reports for the current type.
        assertEquals(UpdateReceiver.loadPresetActionForType(AppEnvironment.getEnvType()), load.action)
        assertEquals(preset, load.getStringExtra(UpdateReceiver.EXTRA_PRESET_URI))
    }
}
