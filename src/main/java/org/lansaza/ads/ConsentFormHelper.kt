package org.lansaza.ads

/**
 * Shows the consent form when [requiresForm] is set and calls [onComplete] once,
 * also when showing the form fails.
 */
fun showConsentForm(
    requiresForm: Boolean,
    showForm: (onDismissed: () -> Unit) -> Unit,
    onComplete: () -> Unit,
) {
    // The flag stops onComplete from running twice, for example when the form is dismissed after
    // showForm has thrown.
    var completed = false
    fun complete() {
        if (!completed) {
            completed = true
            onComplete()
        }
    }

    if (!requiresForm) {
        complete()
        return
    }

    try {
        showForm {
            complete()
        }
    } catch (e: Exception) {
        complete()
    }
}

private const val TEST_DEVICE_HASH = "BD929DA63DEAED146C3D878EF7DBF056"
private const val CONSENT_DEBUG_ID = "1CEFB83C6F989F848FCE622BA6099B93"
