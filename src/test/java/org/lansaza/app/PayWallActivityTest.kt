package org.lansaza.app

import android.app.Application
import android.app.PendingIntent
import android.content.Intent
import android.view.View
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.billing.LicenseCallback
import org.lansaza.billing.LicenseManager
import org.lansaza.billing.LicenseState
import org.lansaza.billing.validators.LicenseValidatorError
import org.lansaza.config.BillingConfig
import org.lansaza.lib.idleUntil
import org.lansaza.lib.utils.resetLazyValues
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The paywall opens from its action and shows the app unpaid. Buying goes to the pro key's store
 * page; the in-app button starts the purchase through Play billing, which this host answers unpaid.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PayWallActivityTest {

    private fun open(): PayWallActivity {
        val context = ApplicationProvider.getApplicationContext<Application>()
        val intent = Intent("org.lansaza.APP_PAY_WALL").setPackage(context.packageName)
        assertEquals(PayWallActivity::class.java.name,
            context.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        return Robolectric.buildActivity(PayWallActivity::class.java, intent).setup().get()
    }

    @Test
    fun showsUnpaidAndBuyOpensTheProKeyPurchase() {
        val activity = open()
        assertFalse(BillingConfig[activity].isPro)
        // No price: no product details without a purchase product
        assertEquals(View.GONE, activity.findViewById<View>(R.id.paywall_pro_price)!!.visibility)

        activity.findViewById<View>(R.id.paywall_separate_key)!!.performClick()
        val purchase = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, purchase.action)
        assertTrue(purchase.dataString!!.contains("details?id="))
        assertTrue(activity.isFinishing)
        assertFalse(BillingConfig[activity].isPro)
    }

    @Test
    fun continueStartsThePurchaseAndTheLicenceStaysUnpaid() {
        // A manager of this test's application, told of the purchase's answer.
        resetLazyValues(LicenseManager)
        val errors = ArrayList<LicenseValidatorError>()
        val manager = LicenseManager[ApplicationProvider.getApplicationContext()]
        val callback = object : LicenseCallback {
            override fun onError(error: LicenseValidatorError, message: String, resolution: PendingIntent?) { errors.add(error) }
            override fun onComplete() {}
            override fun onLicenseStateChanged(state: LicenseState, isUpgrade: Boolean) {}
        }
        manager.addListener(callback)
        try {
            val activity = open()
            activity.findViewById<View>(R.id.paywall_continue)!!.performClick()
            assertTrue(activity.isFinishing)
            // Play billing is asked for the product; with no store on this host it is unavailable.
            idleUntil("the purchase's answer") { errors.isNotEmpty() }
            assertEquals(listOf(LicenseValidatorError.GOOGLE_SERVICES_ERROR), errors)
            assertTrue(manager.getSkus().isEmpty())
            assertFalse(BillingConfig[activity].isPro)
        } finally {
            manager.removeListener(callback)
            resetLazyValues(LicenseManager)
        }
    }
}
