package org.lansaza.billing.validators

import android.app.Activity
import android.app.Application
import android.app.PendingIntent
import android.content.pm.PackageInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.billing.LicenseState
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The pro key check: the licence server is the companion app `<pkg>.pro`, which refuses here.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProKeyValidatorTest {

    private val states = ArrayList<LicenseState>()
    private val errors = ArrayList<LicenseValidatorError>()
    private var resolution: PendingIntent? = null

    private val listener = object : LicenseValidatorListener {
        override fun onStarted() {}
        override fun onStateChanged(validator: LicenseValidator?) {
            states.add(validator!!.state)
        }
        override fun onError(errorType: LicenseValidatorError, message: String, intent: PendingIntent?) {
            errors.add(errorType)
            resolution = intent
        }
    }

    private val activity: Activity
        get() = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun storedLicenceIsWithdrawnWithoutProKeyApp() {
        val validator = ProKeyValidator(listener, LicenseState.LICENSED, 0)

        validator.checkLicense(activity)

        assertEquals(listOf(LicenseState.NOT_LICENSED), states)
        assertTrue(validator.skus.isEmpty())
        assertTrue(errors.isEmpty())
    }

    @Test
    fun proKeyAppBelowMinimumReleaseIsRefused() {
        val app = activity
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "${app.packageName}.pro"
            @Suppress("DEPRECATION")
            versionCode = 4
        })
        val validator = ProKeyValidator(listener, LicenseState.NOT_CHECKED, 5)

        validator.checkLicense(app)

        assertEquals(listOf(LicenseState.NOT_LICENSED), states)
        assertEquals(listOf(LicenseValidatorError.KEY_RELEASE_TOO_OLD), errors)
        assertNotNull(resolution)
    }
}
