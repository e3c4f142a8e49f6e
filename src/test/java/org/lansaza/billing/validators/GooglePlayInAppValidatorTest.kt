package org.lansaza.billing.validators

import android.app.Activity
import android.app.Application
import android.app.PendingIntent
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.billing.LicenseState
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Play billing on a host without the Play Store: checks and purchases end unpaid.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GooglePlayInAppValidatorTest {

    private val errors = ArrayList<LicenseValidatorError>()

    private val listener = object : LicenseValidatorListener {
        override fun onStarted() {}
        override fun onStateChanged(validator: LicenseValidator?) {}
        override fun onError(errorType: LicenseValidatorError, message: String, intent: PendingIntent?) {
            errors.add(errorType)
        }
    }

    @Test
    fun purchaseWithoutPlayStoreFailsUnpaid() {
        val validator = GooglePlayInAppValidator(listener, LicenseState.NOT_CHECKED, "pro", listOf("pro"))
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        validator.checkLicense(activity)
        validator.startPurchase(activity)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf(LicenseValidatorError.GOOGLE_SERVICES_ERROR), errors)
        assertEquals(LicenseState.NOT_CHECKED, validator.state)
        assertTrue(validator.skus.isEmpty())
    }
}
