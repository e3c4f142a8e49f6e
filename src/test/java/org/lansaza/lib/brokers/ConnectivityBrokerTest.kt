package org.lansaza.lib.brokers

import android.app.WallpaperInfo
import android.app.WallpaperManager
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Looper
import android.provider.Settings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.lib.FileResourceLoader
import org.lansaza.lib.parser.ExpressionTemplate
import org.lansaza.lib.presetmanager.BaseKContext
import org.lansaza.lib.render.RenderModule
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** The network formula reads what the connectivity broker takes from system broadcasts and settings. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ConnectivityBrokerTest.NoLiveWallpaper::class])
class ConnectivityBrokerTest {

    private class Ctx(context: Context) : BaseKContext(context) {
        override fun getModule(moduleId: String?): RenderModule? = null
        override fun getFileManager(): FileResourceLoader? = null
        override fun isPreview() = true
        override fun invalidate() {}
    }

    /** Robolectric 4.18's WallpaperManager shadow needs SDK 36 classes (Java 21): no live wallpaper set. */
    @Implements(WallpaperManager::class)
    class NoLiveWallpaper {
        @Implementation
        fun getWallpaperInfo(): WallpaperInfo? = null
    }

    @After
    fun stop() {
        BrokerManager.clearInstance()
        Thread.setDefaultUncaughtExceptionHandler(null)
    }

    @Test
    fun wifiSignalBroadcastAndAirplaneModeReachTheNetworkFormula() {
        val app = RuntimeEnvironment.getApplication()
        BrokerManager.clearInstance()
        val template = ExpressionTemplate(Ctx(app)).setText("\$nc(wrssi)$ \$nc(wsig)$ \$nc(airplane)$")
        template.evaluate()
        BrokerManager.getInstance(app).setVisible(true)

        app.sendBroadcast(Intent(WifiManager.RSSI_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_RSSI, -60))
        Settings.Global.putInt(app.contentResolver, Settings.Global.AIRPLANE_MODE_ON, 1)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("-60 ${WifiManager.calculateSignalLevel(-60, 10)} 1", template.evaluate())
    }
}
