/*
 * Abstract base activity that connects an editor screen to a PresetManagerViewModel. onCreate gets
 * the view model and observes its presets stream, and handleState sends each PresetState to
 * overridable hooks. onResume reads the space ID from the intent. Without one it opens a space
 * picker and finishes; with one it asks the view model to load the preset URI for that space, then
 * removes the URI extra. The last state seen is kept so the DONE hook can report which state type
 * came before it.
 */
package org.lansaza.app

import android.content.Intent
import android.os.Bundle
import androidx.annotation.i_2
import androidx.lifecycle.ViewModelProvider
import org.lansaza.config.ConfigSpace
import org.lansaza.lib.KLog as AppLog
import org.lansaza.lib.PresetFlags
import org.lansaza.lib.editor.viewmodel.PresetManagerViewModel
import org.lansaza.lib.extensions.UriUtils
import org.lansaza.lib.extensions.classTag
import org.lansaza.lib.extensions.startLoaderActivity
import org.lansaza.lib.presetmanager.PresetManager
import org.lansaza.lib.presetmanager.PresetManagerStateType
import org.lansaza.lib.presetmanager.PresetState
import org.lansaza.lib.render.Preset

/**
 * Base activity to manage and monitor preset loading for editing.
 */
abstract class PresetManagerActivity : BaseActivity() {
    /**
     * Null until onCreate runs, and every use goes through a safe call, so requests made before
     * onCreate are ignored.
     */
    private var viewModel: PresetManagerViewModel? = null
    /**
     * Read only to give onPresetLoaded its previousStateType.
     */
    private var lastState: PresetState? = null

    /**
     * Replaces the activity intent with a copy that has no preset URI, so a later onResume passes
     * a null URI to loadPreset instead of the same one again.
     */
    private fun clearPresetUriExtra() {
        if (intent.hasExtra(EXTRA_PRESET_URI)) {
            val newIntent = Intent(intent)
            newIntent.removeExtra(EXTRA_PRESET_URI)
            setIntent(newIntent)
        }
    }

    private val presetUri: String?
        get() = intent?.getStringExtra(EXTRA_PRESET_URI)?.let {
            UriUtils.normalize(it)
        }

    /**
     * Null when the space ID extra is missing; otherwise whatever ConfigSpace.fromId returns for
     * it.
     */
    protected fun getSpaceId(): ConfigSpace? =
        intent?.getStringExtra(EXTRA_SPACE_ID)
            ?.let {
                ConfigSpace.fromId(it)
            }

    private fun handleState(state: PresetState) {
        AppLog.d(
            this.classTag(),
            "Preset manager state changed to: ${state.stateType}"
        )
        // INITIALIZED, and any type not listed, does nothing here but is still stored as
        // lastState.
        when (state.stateType) {
            PresetManagerStateType.INITIALIZED -> {
            }

            PresetManagerStateType.LOAD_RESET,
            PresetManagerStateType.LOADING,
            PresetManagerStateType.SAVE_RESET -> onStateTypeChanged(state.stateType)

            PresetManagerStateType.MESSAGE -> onStateMessage(state.message)

            // The preset is read from the PresetManager singleton, not from the state, and
            // onFlagsChanged runs after onPresetLoaded.
            PresetManagerStateType.DONE -> {
                val preset = PresetManager
                    .getInstance(this)
                    .currentPreset
                onPresetLoaded(preset, lastState?.stateType)
                onFlagsChanged(state.flags)
            }

            else -> {
            }
        }
        // Set only after the when, so during DONE lastState still holds the earlier state; LOADING
        // followed by DONE reports LOADING as previousStateType.
        lastState = state
    }

    protected fun loadPresetsForSpace() {
        getSpaceId()
            ?.let { viewModel?.savePreset(it) }
    }

    protected fun refreshPresetsForSpace() {
        getSpaceId()
            ?.let { viewModel?.savePresetRestorePoint(it) }
    }

    /**
     * Sends the space ID and that space type's preset extension to the loader, then finishes this
     * activity.
     */
    protected fun startPresetPicker() {
        startLoaderActivity("org.lansaza.APP_LOADER") {
            it.putExtra(
                EXTRA_SPACE_ID,
                getSpaceId().toString()
            )
            it.putExtra(
                "kustom.loader.extra.PRESET_EXTENSION",
                getSpaceId()?.type?.presetExtension()
            )

        }
        finish()
    }

    protected fun startSpacePicker(target: String = "org.lansaza.APP_LOADER") {
        startLoaderActivity("org.lansaza.APP_LOADER_SPACES") {
            it.putExtra("kustom.loader.extra.TARGET_ACTION", target)
        }
        finish()
    }

    protected fun updateFlags(flags: PresetFlags) {
        viewModel?.updateFlags(flags)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this)[PresetManagerViewModel::class.java]
        viewModel?.presets?.observe(this) { handleState(it) }
    }

    /**
     * Merges the new extras into the current intent rather than replacing it, so a newly delivered
     * URI or space ID reaches the next onResume and other extras stay.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.extras?.let {
            this.intent?.putExtras(it)
        }
    }

    /**
     * Receive notifications about particularly important state changes
     * (loading, load reset and save reset).
     *
     * @param state The new presets state
     */
    @i_2
    protected open fun onStateTypeChanged(state: PresetManagerStateType) {}

    /**
     * Receive notifications about any feedback messages about the presets.
     *
     * @param message The new feedback message
     */
    @i_2
    protected open fun onStateMessage(message: String?) {}

    /**
     * Called once the presets are done and the current [Preset] is available.
     *
     * @param preset Newly loaded preset
     * @param previousStateType the [PresetManagerStateType] that presets were in before this state
     */
    @i_2
    protected open fun onPresetLoaded(
        preset: Preset?,
        previousStateType: PresetManagerStateType?
    ) {
    }

    override fun onResume() {
        super.onResume()
        val spaceId = getSpaceId()
        // The space picker is given the preset editor action as its target.
        if (spaceId == null) {
            // Get a space ID
            AppLog.i(this.classTag(), "No space ID, get one")
            startSpacePicker("org.lansaza.PRESET_EDITOR")
            finish()
        } else {
            // Passes the raw extra, not the normalized presetUri, then clears it so it loads once.
            viewModel?.loadPreset(intent?.getStringExtra(EXTRA_PRESET_URI), spaceId)
            clearPresetUriExtra()
            AppLog.i(
                this.classTag(),
                "space: $spaceId, uri: ${intent?.getStringExtra(EXTRA_PRESET_URI)}"

            )
        }
    }

    @i_2
    open fun onFlagsChanged(flags: PresetFlags) {

    }

    companion object {
        const val EXTRA_SPACE_ID: String = "kustom.extra.SPACE_ID"
        const val EXTRA_PRESET_URI: String = "kustom.extra.PRESET_URI"
    }
}
