package org.lansaza.app

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.billing.LicenseManager
import org.lansaza.billing.LicenseState
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A licence-gated screen hears the licence state while in the foreground only, and without a
 * purchase it is not licensed.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LicenseActivityTest {

    class Screen : LicenseActivity() {
        override val analyticsName = "test"
        val states = ArrayList<LicenseState>()

        override fun onLicenseStateChanged(state: LicenseState, loadRemoteFromCache: Boolean) {
            super.onLicenseStateChanged(state, loadRemoteFromCache)
            states.add(state)
        }
    }

    @Test
    fun resumedScreenHearsTheStateAndIsNotLicensedWithoutPurchase() {
        val controller = Robolectric.buildActivity(Screen::class.java).setup()
        val screen = controller.get()
        assertTrue(screen.states.isNotEmpty())
        assertFalse(LicenseState.LICENSED in screen.states)
        assertFalse(screen.isLicensed)

        // Paused, the screen is no longer a listener: adding it again calls it back once more.
        controller.pause()
        val heard = screen.states.size
        LicenseManager.getInstance(screen).addListener(screen)
        assertEquals(heard + 1, screen.states.size)
        LicenseManager.getInstance(screen).removeListener(screen)
    }
}
