package org.lansaza.lib.brokers

import android.app.WallpaperInfo
import android.app.WallpaperManager
import android.content.Context
import org.lansaza.lib.FileResourceLoader
import org.lansaza.lib.presetmanager.BaseKContext
import org.lansaza.lib.render.RenderModule
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** Test helpers shared by the tests that evaluate formulas over the app's brokers. */

/** A preview render context over the app's brokers, with no modules and no files. */
class BrokerTestContext(context: Context) : BaseKContext(context) {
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

/** Drops the brokers this test's application made and the crash handler its app set. */
fun clearBrokersAndCrashHandler() {
    BrokerManager.clearInstance()
    Thread.setDefaultUncaughtExceptionHandler(null)
}
