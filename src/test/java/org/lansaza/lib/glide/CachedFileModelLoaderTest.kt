package org.lansaza.lib.glide

import androidx.test.core.app.ApplicationProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.data.DataFetcher
import java.io.File
import java.io.InputStream
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.config.PresetSpace
import org.lansaza.config.variants.PresetVariant
import org.lansaza.lib.caching.KFileCache
import org.lansaza.storage.SpaceStorage
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Glide serves kfile:// models (a space's files) through the kfile cache. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CachedFileModelLoaderTest {
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    private val space = PresetSpace(PresetVariant.widget(), 5)

    /** Glide and the cache are one per process, made over the first caller's (test) app: each test gets its own. */
    @Before
    @After
    fun dropCache() {
        Glide.tearDown()
        // Reflection nulls the private static instance field, so the next caller builds a fresh
        // cache.
        KFileCache::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // Also empties the memory cache, which outlives the reset instance.
        KFileCache.clearMemory()
    }

    private fun load(url: String): Pair<ByteArray?, Exception?> {
        // single fails unless exactly one loader of this type is registered for the string.
        val loader = Glide.get(app).registry.getModelLoaders(url).filterIsInstance<CachedFileModelLoader>().single()
        var bytes: ByteArray? = null
        var error: Exception? = null
        // Sizes of 0; the variables are read right after loadData returns, so this needs the
        // fetcher to call back before it returns.
        loader.buildLoadData(url, 0, 0, Options())!!.fetcher.loadData(Priority.NORMAL, object : DataFetcher.DataCallback<InputStream> {
            override fun onDataReady(data: InputStream?) { bytes = data?.readBytes() }
            override fun onLoadFailed(e: Exception) { error = e }
        })
        return bytes to error
    }

    @Test
    fun aSpaceFileIsServedAndAMissingOneFails() {
        val dir = File(SpaceStorage.forSpace(space).getStorageDir(app), "bitmaps").apply { mkdirs() }
        File(dir, "pic.png").writeBytes(byteArrayOf(1, 2, 3))
        // The host names the space by its folderName, and the path is relative to the space's
        // storage dir.
        val base = "kfile://org.lansaza.space.${space.folderName}/bitmaps"

        assertTrue(load("$base/pic.png").first!!.contentEquals(byteArrayOf(1, 2, 3)))
        // A missing file yields no bytes and a reported error.
        val (missing, error) = load("$base/none.png")
        assertTrue(missing == null)
        assertNotNull(error)
    }
}
