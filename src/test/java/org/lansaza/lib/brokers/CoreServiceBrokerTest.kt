package org.lansaza.lib.brokers

import android.app.WallpaperInfo
import android.app.WallpaperManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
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

/** Variables other apps send reach the broadcast formula through the broker bound to the core service. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [CoreServiceBrokerTest.NoLiveWallpaper::class])
class CoreServiceBrokerTest {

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
        shadowOf(Looper.getMainLooper()).idle()
        Thread.setDefaultUncaughtExceptionHandler(null)
        RxJavaPlugins.reset()
    }

    @Test
    fun sentVariablesAreReadAndFormulaValuesEvaluated() {
        val app = RuntimeEnvironment.getApplication()
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        BrokerManager.clearInstance()
        val ctx = Ctx(app)
        val template = ExpressionTemplate(ctx).setText("\$br(ext, a)$ \$br(ext, b)$")
        // The first read makes the broker, which binds the core service
        assertEquals(" ", template.evaluate())
        shadowOf(Looper.getMainLooper()).idle()

        val send = Intent("org.lansaza.action.SEND_VAR").putExtra("org.lansaza.action.EXT_NAME", "ext")
            .putExtra("org.lansaza.action.VAR_NAME_ARRAY", arrayOf("a", "b"))
            .putExtra("org.lansaza.action.VAR_VALUE_ARRAY", arrayOf("on", "\$2*3\$"))
        app.sendBroadcast(send)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("on 6", template.evaluate())
    }
}
