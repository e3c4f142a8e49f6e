package org.lansaza.billing

import android.app.Activity
import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.billing.validators.LicenseValidatorError
import org.lansaza.billing.validators.ProKeyValidator
import org.lansaza.config.LicenseDebugSettings
import org.lansaza.lib.KAppBilling
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The licence state as the start makes it: no Play Store and no pro key app on the host, so the
 * pro key check ends unlicensed and Play billing's check gets no answer.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LicenseManagerTest {

    private val app: Application
        get() = RuntimeEnvironment.getApplication()

    private class StateRecorder : LicenseCallback {
        var state: LicenseState? = null
        override fun onError(error: LicenseValidatorError, message: String, resolution: PendingIntent?) {}
        override fun onComplete() {}
        override fun onLicenseStateChanged(state: LicenseState, isUpgrade: Boolean) {
            this.state = state
        }
    }

    private fun stateOf(manager: LicenseManager): LicenseState? {
        val recorder = StateRecorder()
        manager.addListener(recorder)
        manager.removeListener(recorder)
        return recorder.state
    }

    /** A manager as a new start of the program makes it (the companion keeps one a process). */
    private fun newManager(): LicenseManager =
        LicenseManager::class.java.getDeclaredConstructor(Context::class.java)
            .apply { isAccessible = true }
            .newInstance(app)

    private fun runChecks(manager: LicenseManager) {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        manager.startPurchase(activity)
        manager.startProKeyPurchase(activity)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun startWithoutPurchaseIsNotLicensed() {
        KAppBilling.initialize(app)
        val manager = LicenseManager[app]
        runChecks(manager)

        // The in-app check, unanswered, leaves the state unchecked: not licensed.
        assertEquals(LicenseState.NOT_CHECKED, stateOf(manager))
        assertTrue(manager.getSkus().isEmpty())
        assertNull(manager.getPurchaseDetails(app))
    }

    @Test
    fun storedStateIsRestoredAndRecheckedOnTheNextStart() {
        val settings = LicenseDebugSettings[app]

        // Unreadable or out of range stored states count as not checked
        settings.setProviderState(ProKeyValidator.GOOGLE_KEY, "9")
        assertEquals(LicenseState.NOT_CHECKED, stateOf(newManager()))
        settings.setProviderState(ProKeyValidator.GOOGLE_KEY, "x")
        assertEquals(LicenseState.NOT_CHECKED, stateOf(newManager()))

        // A licence stored by an earlier check is restored (both validators read this entry). The
        // pro key check withdraws it; the in-app validator keeps it until Play billing answers,
        // which it cannot here, so the next start restores none.
        settings.setProviderState(ProKeyValidator.GOOGLE_KEY, LicenseState.LICENSED.ordinal.toString())
        val manager = newManager()
        assertEquals(LicenseState.LICENSED, stateOf(manager))
        runChecks(manager)
        assertEquals(
            LicenseState.NOT_LICENSED.ordinal.toString(),
            settings.getProviderState(ProKeyValidator.GOOGLE_KEY)
        )
        assertEquals(LicenseState.NOT_CHECKED, stateOf(newManager()))
    }
}
