/*
 * Tests ResourceModelLoader: which models it accepts, and whether its fetcher returns a stream for
 * an app drawable or fails for an unknown package. The load helper runs the fetcher directly and
 * captures the callback's stream or error.
 */
package org.lansaza.lib.glide

import androidx.test.core.app.ApplicationProvider
import com.bumptech.glide.Priority
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.data.DataFetcher
import java.io.InputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ResourceModelLoaderTest {

    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()
    private val loader = ResourceModelLoader(context)

    private fun load(model: String): Pair<InputStream?, Exception?> {
        var data: InputStream? = null
        var error: Exception? = null
        // 24 by 24 is the requested size; the callback results are read as soon as loadData
        // returns.
        loader.buildLoadData(model, 24, 24, Options())!!.fetcher.loadData(Priority.NORMAL, object : DataFetcher.DataCallback<InputStream> {
            override fun onDataReady(stream: InputStream?) { data = stream }
            override fun onLoadFailed(e: Exception) { error = e }
        })
        return data to error
    }

    @Test
    fun resUriOfAnAppResourceLoadsItsStream() {
        assertTrue(loader.handles("res://${context.packageName}/1"))
        assertFalse(loader.handles("file:///sdcard/a.png"))

        // Uses a real drawable id from the resources module, so a stream must come back.
        val (stream, error) = load("res://${context.packageName}/${resources.R.drawable.ic_close}")
        assertEquals(null, error)
        assertNotNull(stream)
        // Reading at least one byte shows the stream has content.
        assertTrue(stream!!.read() >= 0)
    }

    @Test
    fun unknownPackageFailsTheLoad() {
        // A package that isn't installed gives no stream and an error.
        val (stream, error) = load("res://org.example.missing/1")
        assertEquals(null, stream)
        assertNotNull(error)
    }
}
