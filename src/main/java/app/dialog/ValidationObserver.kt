/*
 * Starts a validation activity in this app through the activity result registry and passes the
 * parsed reply to the callback. The launcher is registered in onCreate, so validate works only
 * after that has run. The contract puts the requirements JSON into the outgoing intent and turns
 * the reply into a ValidationResult or null.
 */
package app.dialog

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContract
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import org.lansaza.lib.preset.validation.ValidationResult

class ValidationObserver(
    private val registry: ActivityResultRegistry,
    private val callback: (ValidationResult?) -> Unit
) : DefaultLifecycleObserver {

    private lateinit var startValidation: ActivityResultLauncher<String>

    override fun onCreate(owner: LifecycleOwner) {
        // The fixed key ties this launcher to the owner's lifecycle. Until this assignment runs,
        // the lateinit field is unset and validate throws.
        startValidation =
            registry.register("start_validation", owner, ValidationContract()) { result ->
                callback(result)
            }
    }

    fun validate(requirementsJson: String) {
        startValidation.launch(requirementsJson)
    }

    class ValidationContract :
        ActivityResultContract<String, ValidationResult?>() {
        override fun createIntent(context: Context, input: String): Intent {
            return Intent("org.lansaza.DIALOG_VALIDATION").apply {
                setPackage(context.packageName)
                putExtra("kustom.extra.VALIDATION_REQUIREMENTS", input)
            }
        }

        override fun parseResult(resultCode: Int, intent: Intent?): ValidationResult? {
            // Any result code other than RESULT_OK, such as a cancel, gives null. A missing intent
            // or a missing result bundle gives null too.
            if (resultCode != Activity.RESULT_OK) return null
            val validationResult = intent?.getBundleExtra("kustom.extra.VALIDATION_RESULT")
            return validationResult?.let { ValidationResult.fromBundle(it) }
        }
    }
}
