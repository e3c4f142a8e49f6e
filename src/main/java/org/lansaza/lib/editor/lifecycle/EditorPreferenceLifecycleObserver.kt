/*
 * Lets a preference screen open a value picker inside this app and receive the chosen string. When
 * the lifecycle owner is created, onCreate registers a launcher with the given registry, and
 * launchPickValue later starts it with an action and optional extras. PreferenceIntentContract
 * builds the intent and returns the raw result, and the result handler passes only a non-null
 * picker string on to the callback. launchPickValue must not run before onCreate, because
 * pickValue is lateinit until then.
 */
package org.lansaza.lib.editor.lifecycle

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContract
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * A utility class to handle value picker results for preferences
 */
class EditorPreferenceLifecycleObserver(
        private val registry: ActivityResultRegistry,
        private val callback: (String) -> Unit
) : DefaultLifecycleObserver {
    data class PreferenceIntent(
            val action: String,
            var extras: Bundle?
    )

    class PreferenceIntentContract : ActivityResultContract<PreferenceIntent, ActivityResult>() {
        override fun createIntent(context: Context, preferenceIntent: PreferenceIntent): Intent {
            val intent = Intent(preferenceIntent.action)
            // Pinning the package means the action resolves only to activities of this same app.
            intent.setPackage(context.packageName)
            val bundle = preferenceIntent.extras
            if (bundle != null) {
                intent.putExtras(bundle)
            }
            return intent
        }
        /**
         * The result code and data are wrapped unchanged, so the registration handler is the one
         * that reads the picked value.
         */
        override fun parseResult(resultCode:Int, intent: Intent?): ActivityResult {
            return ActivityResult(resultCode, intent)
        }
    }

    lateinit var pickValue: ActivityResultLauncher<PreferenceIntent>

    override fun onCreate(owner: LifecycleOwner) {
        pickValue = registry.register("pick_value", owner, PreferenceIntentContract()) { result ->
            result.data?.getStringExtra("org.lansaza.extra.VALUE_PICKER_RESULT")?.let {
                callback(it)
            }
        }
    }

    fun launchPickValue(action: String, extras: Bundle?) {
        pickValue.launch(PreferenceIntent(action, extras))
    }
}
