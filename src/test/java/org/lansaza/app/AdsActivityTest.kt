package org.lansaza.app

import android.app.Application
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.ads.AdsManager
import org.lansaza.billing.R
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * AdsActivity puts the banner in the screen's ads container through AdsManager (consent not
 * required, so the request goes out at once) and takes it down again.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AdsActivityTest {

    class Screen : AdsActivity() {
        override val analyticsName = "test"

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(FrameLayout(this).apply { addView(FrameLayout(context).apply { id = R.id.ads }) })
        }

        fun showAds(enabled: Boolean) = setAdsEnabled(enabled)
    }

    @Test
    fun bannerIsLoadedIntoTheContainerAndDestroyed() {
        val screen = Robolectric.buildActivity(Screen::class.java).setup().get()
        val container = requireNotNull(screen.findViewById<FrameLayout>(R.id.ads))
        screen.showAds(true)
        assertEquals(View.VISIBLE, container.visibility)
        assertTrue(container.getChildAt(0) is AdView)
        assertEquals(1, AdsManager.loadedAdCount)
        screen.showAds(false)
        assertEquals(View.GONE, container.visibility)
        assertEquals(0, AdsManager.loadedAdCount)
    }
}
