/*
 * Edits a Tasker/Locale plugin action that loads a preset. It returns a settings bundle and a
 * short blurb to the host app. In the kwgtVariant build, onCreate first opens a spaces picker to
 * choose a widget index, then the preset picker. Other builds go straight to the preset picker.
 * onActivityResult fills the shared widgetId, presetName and presetUri fields. The overridden
 * finish turns them into the result intent, so every exit path leaves through finish.
 */
package org.lansaza.app

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import org.lansaza.config.BuildEnv
import org.lansaza.config.PresetSpace
import org.lansaza.config.variants.AppVariant
import org.lansaza.lib.Logger
import org.lansaza.lib.tasker.TaskerBundleUtils

class TaskerLoadPresetActionActivity : LocalePluginActivity() {

    companion object {
        private val TAG = Logger.tagFor(TaskerLoadPresetActionActivity::class.java)

        // Request codes
        private const val REQUEST_PRESET_URI = 34235
        /**
         * These request codes tell the two picker results apart in onActivityResult.
         */
        private const val REQUEST_SPACES = 34234

        // Crops messages to at most 50 chars.
        fun truncate(message: String): String {
            // Strings of 50 chars or fewer return unchanged, and a 60-char string is cut to its
            // first 50.
            var msg = message
            if (msg.length > 50) {
                msg = msg.substring(0, 50)
            }
            return msg
        }
    }

    private val titleRes: Int = R.string.preset_from_storage

    /**
     * widgetId stays 0 unless a picked space supplies its index.
     */
    private var widgetId: Int = 0
    private var presetName = ""
    /**
     * presetName and presetUri stay empty until a preset is picked, and finish returns a result
     * only when both are set.
     */
    private var presetUri = ""

    override val subtitle: Int
        get() = titleRes

    override fun finish() {
        // When this condition fails, no result is set here and the activity closes with whatever
        // result was set before.
        if (!isDontSaveRequested && !TextUtils.isEmpty(presetName) && !TextUtils.isEmpty(presetUri)) {
            val returnIntent = Intent()
            val context = getApplicationContext()
            returnIntent.putExtra(
                "com.twofortyfouram.locale.intent.extra.BUNDLE",
                TaskerBundleUtils.createPresetBundle(context, presetUri, widgetId)
            )
            // For example, a preset named Clock gives "Set: 'Clock'" (12 chars). In kwgtVariant, "
            // on widgetId: 2" is appended and the combined text is truncated again to 50.
            val blurb = truncate("Set: '$presetName'")
            returnIntent.putExtra(
                "com.twofortyfouram.locale.intent.extra.BLURB",
                if (BuildEnv.buildVariant == AppVariant.kwgtVariant)
                    truncate(blurb + " on widgetId: " + widgetId)
                else
                    blurb
            )
            setResult(RESULT_OK, returnIntent)
        }
        super.finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A preset result counts only when it is OK and carries the preset URI extra; anything
        // else falls to the cancel branch.
        if (requestCode == REQUEST_PRESET_URI && resultCode == RESULT_OK && data != null && data.hasExtra(
                "kustom.extra.PRESET_URI"
            )
        ) {
            val uri = Uri.parse(data.getStringExtra("kustom.extra.PRESET_URI"))
            Logger.debug(TAG, "Picket preset: %s", uri)
            // The last path segment becomes the display name. An empty name here stops finish from
            // returning a result.
            presetName = uri?.lastPathSegment ?: ""
            presetUri = uri!!.toString()
            finish()
        } else if (requestCode == REQUEST_SPACES && resultCode == RESULT_OK && data != null) {
            val space = PresetSpace.fromIntent(data)
            // A missing space falls back to widget index 0, and the preset picker opens next in
            // either case.
            widgetId = space?.index ?: 0
            startPresetPicker()
        } else {
            // Cancelling either picker, or any other unmatched result, marks the action cancelled
            // and closes.
            setResult(RESULT_CANCELED)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.k_loader_tasker_activity)

        if( BuildEnv.buildVariant == AppVariant.kwgtVariant ) {
            // widgetId is reset before the spaces picker, so only its result can change it.
            widgetId = 0
            startSpacesPicker()
        } else {
            startPresetPicker()
        }
    }

    /**
     * Starts the preset picker
     */
    private fun startPresetPicker() {
        // The search is limited to this build variant's default preset variant and this app's
        // package.
        val variant = BuildEnv.buildVariant.defaultPresetVariant
        val packageName = getApplication().packageName
        startActivityForResult(
            LoaderSearchActivity.createIntent(variant, packageName),
            REQUEST_PRESET_URI
        )
    }

    private fun startSpacesPicker() {
        val selectAction = Intent("org.lansaza.APP_LOADER_SPACES")
        // Setting the package keeps the spaces action resolved within this app.
        selectAction.setPackage(getPackageName())
        startActivityForResult(selectAction, REQUEST_SPACES)
    }
}
