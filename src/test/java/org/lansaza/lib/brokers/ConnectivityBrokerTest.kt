/*
 * Checks that the nc() network formula follows what the connectivity broker takes from the system.
 * A Wi-Fi RSSI broadcast and the airplane-mode global setting must show up in wrssi, wsig and
 * airplane. A plain CDMA data network must read as 2G under dtypes. Brokers and the default crash
 * handler are cleared after each test.
 */
package org.lansaza.lib.brokers

import android.Manifest
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Looper
import android.provider.Settings
import android.telephony.TelephonyManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.lib.parser.ExpressionTemplate
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The network formula reads what the connectivity broker takes from system broadcasts and settings. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [NoLiveWallpaper::class])
class ConnectivityBrokerTest {

    @After
    fun stop() = clearBrokersAndCrashHandler()

    @Test
    fun wifiSignalBroadcastAndAirplaneModeReachTheNetworkFormula() {
        val app = RuntimeEnvironment.getApplication()
        BrokerManager.clearInstance()
        val template = ExpressionTemplate(BrokerTestContext(app)).setText("\$nc(wrssi)$ \$nc(wsig)$ \$nc(airplane)$")
        // This evaluation runs before any change is sent, so the broker exists and is set visible
        // before the broadcast arrives.
        template.evaluate()
        BrokerManager.getInstance(app).setVisible(true)

        app.sendBroadcast(Intent(WifiManager.RSSI_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_RSSI, -60))
        Settings.Global.putInt(app.contentResolver, Settings.Global.AIRPLANE_MODE_ON, 1)
        // Idling delivers the queued broadcast and any settings change before the second read.
        shadowOf(Looper.getMainLooper()).idle()
        // wsig is compared with the platform's own level for -60 dBm on a 10-step scale, computed
        // with the same call rather than a fixed number.
        assertEquals("-60 ${WifiManager.calculateSignalLevel(-60, 10)} 1", template.evaluate())
    }

    @Test
    fun plainCdmaDataNetworkShowsAsSecondGeneration() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setDataNetworkType(TelephonyManager.NETWORK_TYPE_CDMA)
        // The manager is cleared only after the phone state is set, so the broker built by this
        // evaluation starts from the CDMA type.
        BrokerManager.clearInstance()
        assertEquals("2G", ExpressionTemplate(BrokerTestContext(app)).setText("\$nc(dtypes)$").evaluate())
    }
}
