/*
 * Runs a preference screen for one module value and writes the returned string back into the
 * current preset. It also sends validation requirements out and stores any issues that come back.
 * openPreference records the target module path, key, context and preference in fields before
 * launching, so the result callback registered in onCreate knows where to write. The path, key and
 * context are saved to the instance Bundle and restored in onCreate, so a result that arrives
 * after the activity is recreated can still be applied. onCreate must run before openPreference or
 * sendValidation, since both use the lateinit observers.
 */
package org.lansaza.lib.editor

import android.os.Bundle
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import observers.PreferenceResultObserver
import observers.ValidationResultObserver
import org.lansaza.lib.Logger
import org.lansaza.lib.PresetValidationStore
import org.lansaza.lib.UpdateBus
import org.lansaza.lib.UpdateFlags
import org.lansaza.lib.editor.preference.EditorPreference
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.preset.validation.ValidationRequirementSet
import org.lansaza.lib.preset.validation.ValidationResult
import org.lansaza.lib.render.FlowsContext
import org.lansaza.lib.render.Preset
import org.lansaza.lib.render.RenderModule
import org.lansaza.lib.render.getModulePath
import org.lansaza.lib.render.resolveModuleId
import org.lansaza.lib.render.spec.model.ModulePrefContext

/**
 * Common logic for Editor activities, which launch and handle preference and validator activities
 *
 */
abstract class EditorLifecycleActivity : DrawerActivity() {

    // Key for saving instance
    private var preferenceKey: String? = null

    // Key for saving instance
    private var modulePath: String? = null

    // Key for saving instance
    private var prefContext: ModulePrefContext = ModulePrefContext.CORE

    // Reference to the preference used
    private var preference: EditorPreference<*>? = null

    /**
     * Assigned in onCreate; reading either observer earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var preferenceObserver: PreferenceResultObserver
    private lateinit var validationObserver: ValidationResultObserver

    /**
     * Invalidate preference changes if needed
     */
    private fun invalidatePreference() {
        // Does nothing when no preference was opened in this instance, including after recreation,
        // because this reference is not written to the Bundle.
        preference?.invalidate()
    }

    /**
     * Returns current used Preset instance
     */
    val rendrPreset: Preset
        get() = EditorPresetProvider.getInstance(this).renderPreset

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        preferenceKey = savedInstanceState?.getString(KEY_PREFERENCE_KEY)
        modulePath = savedInstanceState?.getString(KEY_PREFERENCE_MODULE_PATH)
        // The context is stored by enum name; a missing entry falls back to CORE, while a name
        // with no matching constant makes valueOf throw IllegalArgumentException.
        prefContext = savedInstanceState?.getString(KEY_STATE_SECTION_TYPE)?.let { ModulePrefContext.valueOf(it) }
            ?: ModulePrefContext.CORE
        // Inside these lambdas, this is the activity, which the companion handlers take as an
        // explicit parameter.
        preferenceObserver = PreferenceResultObserver(activityResultRegistry) {
            handlePreferenceResult(this, it)
        }
        validationObserver = ValidationResultObserver(activityResultRegistry) {
            handleValidationResult(this, it)
        }
        lifecycle.addObserver(preferenceObserver)
        lifecycle.addObserver(validationObserver)
    }

    override fun onDestroy() {
        // The cache is deleted on the IO dispatcher in GlobalScope, so the work can continue after
        // the activity is gone. deleteRecursively returns false when any entry is left behind, and
        // then nothing is logged.
        GlobalScope.launch(Dispatchers.IO) {
            val cacheDir = File(applicationContext.cacheDir, "flows")
            try {
                if (cacheDir.deleteRecursively()) {
                    Logger.info(logTag(),
                        "Cleared editor flows cache"
                    )
                }
            } catch (e: Exception) {
                Logger.warning(logTag(),
                    "Cannot clear editor flow cache", e)
            }
        }
        super.onDestroy()
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The context is always written because it has a default, while the key and path are
        // written only when set, which matches the nullable reads in onCreate.
        outState.putString(KEY_STATE_SECTION_TYPE, prefContext.toString())
        preferenceKey?.let {
            outState.putString(KEY_PREFERENCE_KEY, it)
        }
        modulePath?.let {
            outState.putString(KEY_PREFERENCE_MODULE_PATH, it)
        }
    }

    /**
     * Send the validation set to the Validation request
     */
    fun sendValidation(requirementSet: ValidationRequirementSet) {
        // The requirements are encoded to a JSON string, and the observer is launched with that
        // string.
        val jsonArgs = Json.encodeToString(ValidationRequirementSet.serializer(), requirementSet)
        validationObserver.launch(jsonArgs)
    }

    /**
     * Start activity for config which handles all marshaling stuff
     */
    @Synchronized
    fun openPreference(
        preference: EditorPreference<*>,
        module: RenderModule,
        key: String,
        prefContext: ModulePrefContext,
        action: String,
        args: Bundle?
    ) {
        // The module is stored as a path rather than as an object, so it fits in the Bundle and
        // can be resolved again against the root module when the result arrives.
        this.modulePath = getModulePath(module)
        this.preferenceKey = key
        this.preference = preference
        this.prefContext = prefContext
        preferenceObserver.launch(action, args)
    }


    companion object {

        const val KEY_STATE_SECTION_TYPE = "org.lansaza.state.STATE_SECTION_TYPE"

        const val KEY_PREFERENCE_KEY = "org.lansaza.state.PREFERENCE_KEY"

        const val KEY_PREFERENCE_MODULE_PATH = "org.lansaza.state.PREFERENCE_MODULE_PATH"

        /**
         * Handle the result coming from a preference activity.
         */
        private fun handlePreferenceResult(activity: EditorLifecycleActivity, result: String) {
            // The result is dropped unless the path resolves to a module and a key is set. CORE
            // stores the result under the key, GLOBAL stores it only if a globals context exists,
            // and FLOW passes it to modules that implement FlowsContext without using the key.
            activity.modulePath?.let { modulePath ->
                val moduleId = resolveModuleId(
                    activity.rendrPreset.rootModule,
                    modulePath
                )
                activity.rendrPreset.rootModule.findModule(moduleId)?.let { module ->
                    activity.preferenceKey?.let {
                        when (activity.prefContext) {
                            ModulePrefContext.CORE -> module.setValue(it, result)
                            ModulePrefContext.GLOBAL -> module.kContext.getGlobalsContext()?.setGlobal(it, result)
                            ModulePrefContext.FLOW -> (module as? FlowsContext)?.applyFlowResult(result)
                        }
                        // Runs after every branch, even when the GLOBAL or FLOW write was skipped
                        // because of a null.
                        activity.invalidatePreference()
                    }
                }
            }
        }

        /**
         * Handles the validation result coming from a validation dialog.
         */
        private fun handleValidationResult(activity: EditorLifecycleActivity, validation: ValidationResult?) {
            // Only non-null results that have issues replace the stored result and notify
            // listeners, so a clean result leaves the earlier stored result in place.
            if (validation != null && validation.hasIssues()) {
                activity.logTag()
                validation.toString()
                // Store the result and notify listeners
                PresetValidationStore.getInstance(activity).setResult(validation)
                UpdateBus.getInstance()
                    .post(UpdateFlags.FLAG_VALIDATION_CHANGED)
            } else {
                activity.logTag()
            }
        }
    }
}
