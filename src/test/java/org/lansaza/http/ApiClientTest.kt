/*
 * Runs a JDK HttpServer on a loopback port and drives ApiClient against it. The data handler
 * counts hits, records four request headers and answers with a body that includes the hit count.
 * The other two handlers answer 500, and one of them first records the raw query string. The test
 * sends two identical keyed requests, one request to the failing path and one with a query that is
 * already encoded.
 */
package org.lansaza.http

import com.sun.net.httpserver.HttpServer
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The program's HTTP client against a loopback server: its headers, its cache, a server error, the URL as given. */
@RunWith(RobolectricTestRunner::class)
class ApiClientTest {

    @After
    fun removeProcessHandlers() {
        // Clears process-wide handlers, so nothing set during the test carries into later tests in
        // this JVM.
        Thread.setDefaultUncaughtExceptionHandler(null)
        RxJavaPlugins.reset()
    }

    @Test
    fun sendsTheProgramsHeadersCachesAndGivesNullOnAServerError() {
        val hits = AtomicInteger()
        val seen = HashMap<String, String?>()
        // Port 0 lets the system choose a free port, which is read back from server.address.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/data") { ex ->
            hits.incrementAndGet()
            listOf("x-kustom-key", "x-kustom-version-code", "x-kustom-session", "User-Agent")
                .forEach { seen[it] = ex.requestHeaders.getFirst(it) }
            // The body carries the hit count, so a second network answer would read {"a": 2} and
            // differ from the first.
            val body = "{\"a\": ${hits.get()}}".toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        // A length of -1 sends the 500 status with no body.
        server.createContext("/fail") { ex -> ex.sendResponseHeaders(500, -1); ex.close() }
        server.createContext("/search") { ex -> seen["query"] = ex.requestURI.rawQuery; ex.sendResponseHeaders(500, -1); ex.close() }
        server.start()
        try {
            val app = RuntimeEnvironment.getApplication()
            val base = "http://127.0.0.1:${server.address.port}"
            val first = ApiClient.createWithKey(app, "$base/data", "k1") { maxAgeMinutes = 5 }.fetchBody()
            // Same URL, key and five-minute max age within one test, so this answer may come from
            // the cache.
            val second = ApiClient.createWithKey(app, "$base/data", "k1") { maxAgeMinutes = 5 }.fetchBody()

            assertEquals("k1", seen["x-kustom-key"])
            assertNotNull(seen["x-kustom-version-code"])
            assertTrue(seen["x-kustom-session"]!!.isNotEmpty())
            assertTrue(seen["User-Agent"]!!.contains("Android"))
            assertEquals("the second answer comes from the cache", first, second)
            // Exactly one request reached the server; this, with the equal bodies, shows the cache
            // served the second call.
            assertEquals(1, hits.get())
            // A 500 status must give null, not a body and not an exception.
            assertNull(ApiClient.createFromUrl(app, "$base/fail").fetchBody())
            // a query the caller has encoded already, as the location search sends it, goes out as given
            ApiClient.createFromUrl(app, "$base/search?q=New+York%2C+US").fetchBody()
            assertEquals("q=New+York%2C+US", seen["query"])
        } finally {
            // Stopped in finally, so a failed assertion still frees the port and the server
            // threads.
            server.stop(0)
        }
    }
}
