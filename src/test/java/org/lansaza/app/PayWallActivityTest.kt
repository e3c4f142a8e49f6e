package org.lansaza.app

import android.app.Application
import android.content.Intent
import android.view.View
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.config.BillingConfig
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The paywall opens from its action and shows the app unpaid. Buying goes to the pro key's store
 * page; the in-app button starts nothing, since the build names no in-app product.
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
    fun inAppBuyWithoutProductStartsNothing() {
        val activity = open()
        activity.findViewById<View>(R.id.paywall_continue)!!.performClick()
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(activity.isFinishing)
    }
}
