package org.lansaza.ads

import com.google.android.ump.ConsentInformation

/**
 * Runs [loader] right away when the consent state allows it, otherwise keeps it
 * pending until [onConsentChecked] is called.
 */
internal class DeferredAdLoader(
    private val consentInfo: ConsentInformation,
    private val loader: () -> Unit,
) {
    var pendingLoad: (() -> Unit)? = null
        private set

    fun start() {
        if (consentInfo.canRequestAds()) {
            loader()
            pendingLoad = null
        } else {
            pendingLoad = loader
        }
    }

    /**
     * A pending loader runs at most once and is then dropped; clearPending discards it so a
     * replaced banner never loads.
     */
    fun onConsentChecked() {
        if (consentInfo.canRequestAds()) {
            pendingLoad?.invoke()
            pendingLoad = null
        }
    }

    fun clearPending() {
        pendingLoad = null
    }
}
