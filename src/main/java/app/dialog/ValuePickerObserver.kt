/*
 * Starts a value picker activity in this app, named by an action string with optional extras, and
 * passes the string it returns to the callback. The launcher is registered in onCreate, so launch
 * needs that to have run first. The contract hands back the raw result code and intent unchanged.
 */
package app.dialog

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContract
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

class ValuePickerObserver(
    private val registry: ActivityResultRegistry,
    private val callback: (String) -> Unit
) : DefaultLifecycleObserver {

    lateinit var pickValue: ActivityResultLauncher<PreferenceIntent>

    override fun onCreate(owner: LifecycleOwner) {
        // The result code is not checked here. The callback runs only when the returned intent
        // carries the picker result extra.
        pickValue = registry.register("pick_value", owner, PickValueContract()) { result ->
            result.data?.getStringExtra("org.lansaza.extra.VALUE_PICKER_RESULT")
                ?.let(callback)
        }
    }

    fun launch(intentName: String, bundle: Bundle?) {
        pickValue.launch(PreferenceIntent(intentName, bundle))
    }

    data class PreferenceIntent(val action: String, var extras: Bundle?)

    class PickValueContract :
        ActivityResultContract<PreferenceIntent, ActivityResult>() {
        override fun createIntent(context: Context, input: PreferenceIntent): Intent {
            return Intent(input.action).apply {
                setPackage(context.packageName)
                input.extras?.let { putExtras(it) }
            }
        }

        override fun parseResult(resultCode: Int, intent: Intent?): ActivityResult {
            return ActivityResult(resultCode, intent)
        }
    }
}
