/*
 * Checks the settings classes against the local config provider. A value set through a settings
 * object must be readable from the provider. Values written straight into the provider must reach
 * settings objects already handed out, once the main looper has run. It also checks the fallbacks
 * for unknown stored modes and that no switch makes the debug licence count as pro.
 */
package org.lansaza.config

import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.config.provider.LocalConfigProvider
import org.lansaza.lib.options.NotifyMode
import org.lansaza.lib.utils.resetLazyValues
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Settings classes share one instance per process (their companions hold it): each test starts
 * from new ones on its own Application, and each class is used in one test only.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SettingsStoreTest {

    /**
     * The Robolectric application context, passed to each settings class and provider call below.
     */
    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * Clears the lazily created instances of these four holders, so get(context) builds new ones
     * bound to this test's Application.
     */
    @Before
    fun newStores() = resetLazyValues(LicenseDebugSettings, LocaleSettings, NotificationSettings, DebugLicenseProvider)

    @Test
    fun settingWrittenThroughItsClassIsInTheProviderAndOthersHearIt() {
        LicenseDebugSettings.get(context).lastCheckoutSource = "paywall"
        // The lastCheckoutSource setter must store under last_checkout_source; with a null
        // default, a missing write fails as null rather than as a stale value.
        assertEquals("paywall", LocalConfigProvider.getString(context, "last_checkout_source", null))

        // Another process (the editor) changes the language: the cached locale is dropped.
        val locale = LocaleSettings.get(context)
        // Before any locale key is stored, the test expects the JVM's default locale.
        assertEquals(Locale.getDefault(), locale.locale)
        LocalConfigProvider.putString(context, LocaleSettings.LOCALE_KEY, "DE")
        // The change reaches the locale object only after pending main-looper work runs, and the
        // assertion below relies on this idle.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Locale.GERMAN, locale.locale)

        // AUTO units follow the chosen locale (German: metric); METRIC must match exactly.
        LocalConfigProvider.putString(context, LocaleSettings.UNIT_KEY, "AUTO")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(locale.isMetric())
        LocalConfigProvider.putString(context, LocaleSettings.UNIT_KEY, "metric")
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(locale.isMetric())
    }

    @Test
    fun unknownStoredModesFallBack() {
        val notification = NotificationSettings.get(context)
        // SOMETIMES names no mode, so reading it must give AUTO and not throw.
        LocalConfigProvider.putString(context, NotificationSettings.modeKey, "SOMETIMES")
        assertEquals(NotifyMode.AUTO, notification.notifyMode)
        LocalConfigProvider.putString(context, NotificationSettings.refreshKey, "M7")
        // M7 is no known refresh code, and the expected fallback is 120 minutes: 120 × 60 × 1000 =
        // 7,200,000 ms.
        assertEquals(120 * 60 * 1000L, notification.weatherRefreshMillis)
    }

    @Test
    fun noSettingGrantsTheDebugLicenceInARelease() {
        val provider = DebugLicenseProvider.get(context)
        // The test expects the debug licence to report active yet leave isPro false, both before
        // and after setSkuDebug(true).
        assertTrue(provider.isDebugLicenseActive)
        assertFalse(provider.isPro)

        provider.setSkuDebug(true)
        assertTrue(provider.isDebugLicenseActive)
        assertFalse(provider.isPro)

        val billing = BillingConfig.get(context)
        billing.setDebugPro(true)
        // Even after setDebugPro(true), the billing config must still report isPro false.
        assertFalse(billing.isPro)
    }
}
