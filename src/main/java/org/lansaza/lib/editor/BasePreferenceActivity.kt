/*
 * Lets a preference open an external value picker for a render module and writes the picked value
 * back into the preset. openPreference records the target (module path, preference key, context,
 * optional animation index) and then launches the picker through preferenceObserver.
 * applyPreferenceValue later finds the module again by its path, routes the value by context and
 * refreshes the active preference. The target fields are saved in and restored from the instance
 * state, so a result that arrives after the activity is recreated still finds its module.
 * publishRequirements sends requirements as JSON to validationObserver, and a changed result is
 * stored and broadcast as a full content update.
 */
package org.lansaza.lib.editor

import android.os.Bundle
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import app.dialog.ValidationObserver
import app.dialog.ValuePickerObserver
import org.lansaza.lib.ContentFlags
import org.lansaza.lib.ContentUpdater
import org.lansaza.lib.EditorPrefs
import org.lansaza.lib.Logger
import org.lansaza.lib.editor.preference.BasePreference
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.preset.validation.ValidationRequirementSet
import org.lansaza.lib.preset.validation.ValidationResult
import org.lansaza.lib.render.FlowsContext
import org.lansaza.lib.render.Preset
import org.lansaza.lib.render.RenderModule
import org.lansaza.lib.render.findIdByPath
import org.lansaza.lib.render.getPathOf
import org.lansaza.lib.render.spec.model.ModulePrefContext

abstract class BasePreferenceActivity : DrawerActivity() {

    /**
     * Set only by openPreference and not saved in the state bundle. After recreation it stays
     * null, so refreshPreference does nothing until another preference is opened.
     */
    private var activePreference: BasePreference<*>? = null

    private lateinit var preferenceObserver: ValuePickerObserver

    private lateinit var validationObserver: ValidationObserver

    private var prefContext = ModulePrefContext.CORE
    private var preferenceKey: String? = null
    private var modulePath: String? = null
    /**
     * -1 means there is no animation target. Only values of 0 or more are saved and applied.
     */
    private var animationIndex = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        preferenceKey = savedInstanceState?.getString(STATE_PREFERENCE_KEY)
        modulePath = savedInstanceState?.getString(STATE_MODULE_PATH)
        // The context is saved as prefContext.toString() and parsed back with valueOf. If the
        // bundle has no entry, the context falls back to CORE.
        prefContext = savedInstanceState?.getString(STATE_SECTION_TYPE)
                ?.let { ModulePrefContext.valueOf(it) }
                ?: ModulePrefContext.CORE
        animationIndex = savedInstanceState?.getInt(STATE_ANIMATION_INDEX, -1) ?: -1
        // Both observers are rebuilt on every onCreate, including after recreation, and are
        // lateinit. Calling openPreference or publishRequirements before onCreate throws.
        preferenceObserver = ValuePickerObserver(activityResultRegistry) { applyPreferenceValue(it) }
        validationObserver = ValidationObserver(activityResultRegistry) { handleValidationResult(it) }
        lifecycle.addObserver(preferenceObserver)
        lifecycle.addObserver(validationObserver)
    }

    private fun applyPreferenceValue(result: String) {
        // The module is found through its stored path rather than a held reference. Any missing
        // piece of the target drops the result without a message.
        val modulePath = modulePath ?: return
        val renderModuleId = renderPreset.rootModule.findIdByPath(modulePath)
        val renderModule = renderPreset.rootModule.findModuleById(renderModuleId) ?: return
        val preferenceKey = preferenceKey ?: return
        when (prefContext) {
            ModulePrefContext.ANIMATION ->
                if (animationIndex >= 0) {
                    logTag()
                    renderModule.setAnimationValue(animationIndex, preferenceKey, result)
                }
            ModulePrefContext.FLOW ->
                (renderModule as? FlowsContext)?.hasFlow(result)
            ModulePrefContext.GLOBAL ->
                renderModule.getKContext().getGlobals()?.setGlobalValue(preferenceKey, result)
            ModulePrefContext.CORE ->
                renderModule.setValue(preferenceKey, result)
        }
        // Runs after every branch, even when nothing was written.
        refreshPreference()
    }

    private fun handleValidationResult(result: ValidationResult?) {
        // A null or unchanged result is only logged. A changed result is persisted and then
        // dispatched with ContentFlags.ALL.
        if (result?.hasChanged() == true) {
            logTag()
            result.toString()
            EditorPrefs.getInstance(this).setLastValidationResult(result)
            ContentUpdater.getInstance().dispatchUpdate(ContentFlags.ALL)
        } else {
            logTag()
        }
    }

    override fun onDestroy() {
        // The cache is deleted on the IO dispatcher in GlobalScope, so the work is not tied to
        // this activity's lifecycle. Thrown exceptions are logged as warnings, but a false return
        // from deleteRecursively is not logged.
        GlobalScope.launch(Dispatchers.IO) {
            val cacheDir = File(applicationContext.cacheDir, "flows")
            try {
                if (cacheDir.deleteRecursively()) {
                    Logger.info(logTag(), "Cleared editor flows cache")
                }
            } catch (ex: Exception) {
                Logger.warning(logTag(), "Cannot clear editor flow cache", ex)
            }

        }
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The context is always written. The other fields are written only when set, so onCreate
        // restores them as null or -1.
        outState.putString(STATE_SECTION_TYPE, prefContext.toString())
        preferenceKey?.let {
            outState.putString(STATE_PREFERENCE_KEY, it)
        }
        modulePath?.let {
            outState.putString(STATE_MODULE_PATH, it)
        }
        if (animationIndex >= 0) {
            outState.putInt(STATE_ANIMATION_INDEX, animationIndex)
        }
    }

    /**
     * Read through requireEditorContext on every access and never cached, so lookups use the
     * current preset.
     */
    val renderPreset: Preset
        get() = requireEditorContext().getPreset()


    fun publishRequirements(requirements: ValidationRequirementSet) {
        val reqString = Json.encodeToString(ValidationRequirementSet.serializer(), requirements)
        validationObserver.validate(reqString)
    }

    /**
     * Overwrites any earlier target, so only one preference can wait for a value at a time. The
     * launch comes last so the target is recorded before the picker opens. Bundle.getInt returns 0
     * for a missing key: data without the animation extra gives index 0, while null data gives -1.
     */
    @Synchronized
    fun openPreference(
        preference: BasePreference<*>,
        module: RenderModule,
        key: String,
        prefContext: ModulePrefContext,
        action: String,
        data: Bundle?
    ) {
        modulePath = module.getPathOf()
        this.preferenceKey = key
        activePreference = preference
        this.prefContext = prefContext
        animationIndex = data?.getInt("org.lansaza.args.editor.ANIMATION_INDEX") ?: -1
        preferenceObserver.launch(action, data)
    }

    private fun refreshPreference() {
        activePreference?.prefFragment?.refreshPreferences()
        activePreference?.invalidate()
    }

    companion object {
        const val STATE_SECTION_TYPE = "org.lansaza.state.STATE_SECTION_TYPE"
        const val STATE_MODULE_PATH = "org.lansaza.state.PREFERENCE_MODULE_PATH"
        const val STATE_PREFERENCE_KEY = "org.lansaza.state.PREFERENCE_KEY"
        const val STATE_ANIMATION_INDEX = "org.lansaza.state.ANIMATION_INDEX"
    }
}
