/*
 * Checks the cache content provider under its cache authority. A file written through its output
 * stream reads back unchanged and deletes with a count of 1. After that the same entry reads as
 * empty content rather than failing. A path that climbs out with .. is refused on open and deletes
 * nothing.
 */
package org.lansaza.lib.brokers

import android.app.Application
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import java.io.FileNotFoundException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class KServiceCacheProviderTest {

    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val resolver = context.contentResolver

    @Before
    fun setUp() {
        // Registered before each test so the resolver routes the content URIs below to this
        // provider.
        Robolectric.setupContentProvider(KServiceCacheProvider::class.java, "org.lansaza.wallpaper.cache")
    }

    /**
     * Reads every byte from the opened stream and decodes them as UTF-8, and use closes the
     * stream.
     */
    private fun read(uri: Uri) = resolver.openInputStream(uri)!!.use { it.readBytes().decodeToString() }

    @Test
    fun cacheFileWrittenThroughTheProviderIsReadBackAndDeleted() {
        val uri = Uri.parse("content://org.lansaza.wallpaper.cache/cache/location.json")
        resolver.openOutputStream(uri, "w")!!.use { it.write("{\"lat\":1}".toByteArray()) }

        assertEquals("{\"lat\":1}", read(uri))
        assertEquals(1, resolver.delete(uri, null, null))
        // A missing entry reads as empty content.
        assertEquals("", read(uri))
    }

    @Test
    fun pathsLeavingTheFolderAreRefused() {
        val uri = Uri.parse("content://org.lansaza.wallpaper.cache/cache/..")
        assertThrows(FileNotFoundException::class.java) { resolver.openInputStream(uri) }
        assertEquals(0, resolver.delete(uri, null, null))
    }
}
