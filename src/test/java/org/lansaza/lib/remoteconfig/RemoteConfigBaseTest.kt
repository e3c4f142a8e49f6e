/*
 * Tests RemoteConfigBase through subclasses whose local config comes from the file-level localJson
 * string. That value lives at file level, not in a constructor argument, because the base
 * constructor starts its loads before a subclass field would be set. Each test sets localJson
 * first, builds a config, and waits on awaitStartupJobs before reading. The fetch tests replace
 * the remote file with a counter, or with a loopback HTTP server whose URL is written into
 * DebugSettings, and use onFetchFinished to learn when a fetch has ended.
 */
package org.lansaza.lib.remoteconfig

import android.app.Application
import android.content.Context
import com.sun.net.httpserver.HttpServer
import java.io.Reader
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.io.StringReader
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.config.DebugSettings
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Remote config as the app reads it: the local config file, the featured packages, and hidden
 * values that stay encoded (no cipher is built).
 */
@Volatile
private var localJson = "{}"

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RemoteConfigBaseTest {

    /**
     * Reads [localJson] as the local config; the remote file is never fetched (no outside host).
     * The loads start in the base constructor, before a subclass field would be set.
     */
    private class LocalConfig(context: Context) : RemoteConfigBase(context) {
        /**
         * An empty body never calls back, so only the local reader supplies values.
         */
        override fun fetchRemoteFile(callback: (String, Boolean) -> Unit) {}
        override fun openLocalConfigReader(context: Context): Reader = StringReader(localJson)
    }

    /**
     * media_players is a comma list with spaces that reads back trimmed; of the two featured
     * packs, only the one without pro is allowed.
     */
    private val json = """{"version_code": 3, "constants": {"media_players": "a.player, b.player"},
        "featured": {"packs": {"env": "kwgt", "entries": [{"pkg": "free.pack"}, {"pkg": "pro.pack", "pro": 1}]}}}"""

    @Test
    fun localConfigServesConstantsAndFreeFeaturedPackages() {
        localJson = json
        val config = LocalConfig(RuntimeEnvironment.getApplication())
        runBlocking { config.awaitStartupJobs() }

        assertEquals(listOf("a.player", "b.player"), config.getMediaPlayerPackages())
        assertTrue(config.isPackageAllowed("free.pack"))
        assertFalse(config.isPackageAllowed("pro.pack"))
        assertTrue(config.getLastUpdated() > 0)
    }

    @Test
    fun hiddenValuesStayEncoded() {
        localJson = "{}"
        val config = LocalConfig(RuntimeEnvironment.getApplication())
        // The override comes back unchanged as the single list item; a key with no value gives an
        // empty array, not null.
        config.putOverride("keys_main", "QUJD")

        assertArrayEquals(arrayOf("QUJD"), config.getDecodedList("keys_main"))
        assertEquals(0, config.getDecodedList("missing").size)
    }

    @Test
    fun failedFetchIsRetriedOnlyAfterTheInterval() {
        localJson = "{}"
        val fetches = AtomicInteger()
        val finished = Semaphore(0)
        val config = object : RemoteConfigBase(RuntimeEnvironment.getApplication()) {
            // The server gives no config: the callback is never called
            override fun fetchRemoteFile(callback: (String, Boolean) -> Unit) { fetches.incrementAndGet() }
            override fun openLocalConfigReader(context: Context): Reader = StringReader(localJson)
            override fun onFetchFinished() = finished.release()
        }
        runBlocking { config.awaitStartupJobs() }
        // Startup fetches once; the next read falls within the retry interval
        assertTrue(finished.tryAcquire(10, TimeUnit.SECONDS))
        Thread.sleep(200)
        // This read falls inside the retry interval, so no second fetch may start: no new permit
        // arrives within a second and the counter stays at 1.
        config.getConstant("x_key")
        assertFalse(finished.tryAcquire(1, TimeUnit.SECONDS))
        assertEquals(1, fetches.get())
    }

    @Test
    fun remoteFileIsFetchedFromTheUrlTheSettingNames() {
        // Port 0 lets the system pick a free loopback port, read back from server.address when the
        // URL is built.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/config.json") { ex ->
            val body = """{"version_code": 5, "constants": {"x_key": "remote"}}""".toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            val app = RuntimeEnvironment.getApplication()
            // The setting points the base class at this server; this anonymous subclass keeps the
            // real fetchRemoteFile, so the request is actually made.
            DebugSettings.get(app).setString(DebugSettings.keyRemoteConfigUrl, "http://127.0.0.1:${server.address.port}/config.json")
            localJson = "{}"
            val fetched = CountDownLatch(1)
            val config = object : RemoteConfigBase(app) {
                override fun openLocalConfigReader(context: Context): Reader = StringReader(localJson)
                override fun onFetchFinished() = fetched.countDown()
            }
            runBlocking { config.awaitStartupJobs() }
            config.getConstant("x_key")
            assertTrue(fetched.await(10, TimeUnit.SECONDS))
            // Once the fetch has finished, the remote constant is served, although the local
            // config was empty.
            assertEquals("remote", config.getConstant("x_key"))
        } finally {
            server.stop(0)
        }
    }
}
