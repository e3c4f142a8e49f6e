package org.lansaza.lib.brokers

import android.app.WallpaperInfo
import android.app.WallpaperManager
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Looper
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

/** The system formula reads the ringer mode the volume broker follows from system broadcasts. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [VolumeBrokerTest.NoLiveWallpaper::class])
class VolumeBrokerTest {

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
    fun ringerModeChangeReachesTheSystemFormula() {
        val app = RuntimeEnvironment.getApplication()
        BrokerManager.clearInstance()
        val audio = app.getSystemService(AudioManager::class.java)!!
        audio.ringerMode = AudioManager.RINGER_MODE_NORMAL
        val template = ExpressionTemplate(Ctx(app)).setText("\$si(ringer)$")
        assertEquals(RingerMode.NORMAL.toString(), template.evaluate())
        BrokerManager.getInstance(app).setVisible(true)

        audio.ringerMode = AudioManager.RINGER_MODE_VIBRATE
        app.sendBroadcast(Intent(AudioManager.RINGER_MODE_CHANGED_ACTION))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(RingerMode.VIBRATE.toString(), template.evaluate())
    }
}
