/*
 * Runs RelayManager and RemoteEditorService against an in-process RelayBackend. The backend
 * records the session codes it hands out and can forward a request to a session or expire it. The
 * first test covers the whole cycle: licence data to session, connection, an answered request, and
 * a new session after expiry. The second checks that without a purchase the backend is never asked
 * for a session.
 */
package org.lansaza.lib.mcphttp.relay

import android.app.Application
import android.content.Context
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.config.DebugSettings
import org.lansaza.lib.mcpcore.AppMetadata
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import relaybackend.RelayBackend

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RelayManagerTest {

    /**
     * This is a field initializer, and JUnit makes a fresh instance per test method, so each test
     * gets its own started backend.
     */
    private val backend = RelayBackend().start()

    @After
    fun tearDown() {
        // RelaySessionStore is process-wide, and stopping it keeps the relay one test's service
        // created from running into the next test.
        RelaySessionStore.stop()
        backend.stop()
    }

    /**
     * Polls every 20 ms for up to 10 s and returns silently on timeout; the assertions after each
     * call report the failure.
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) Thread.sleep(20)
    }

    @Test
    fun relayCreatesASessionAndAnswersThroughIt() {
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("relay_test", Context.MODE_PRIVATE)
        val created = java.util.concurrent.CopyOnWriteArrayList<String>()
        val relay = RelayManager(backend.url, RelayHttpHandler({ null }, AppMetadata.kwgtMetadata, prefs),
            { Triple("purchase-token", "cert-hash", "purchase") }) { created += it }
        try {
            relay.start()
            waitFor { relay.status.value == RelayStatus.CONNECTED && backend.codes.isNotEmpty() && backend.isConnected(backend.codes[0]) }
            assertEquals(RelayStatus.CONNECTED, relay.status.value)
            assertEquals(backend.codes, created)

            // The forwarded message is an api request for /api/ping with the same id r1 as the
            // forward call, and the reply's status field must be 200.
            val answer = backend.forward(created[0], "r1", """{"v":1,"type":"api","id":"r1","method":"GET","path":"/api/ping"}""")
            assertEquals(200, JsonParser.parseString(answer).asJsonObject["status"].asInt)

            // An expired session is dropped and a new one created.
            backend.expire(created[0])
            // Expiry must lead to a second created code whose session the backend sees as
            // connected.
            waitFor { created.size == 2 && backend.isConnected(created[1]) }
            assertEquals(2, created.size)
        } finally {
            relay.stop()
        }
    }

    @Test
    fun unpaidRemoteEditorServiceCreatesNoSession() {
        val app = RuntimeEnvironment.getApplication()
        // Points the service at this backend and enables the relay in the service's preferences
        // before create(), which starts the relay that getCurrent returns below.
        DebugSettings.get(app).setString(DebugSettings.keyRelayBackendUrl, backend.url)
        RelaySessionStore.setEnabled(app.getSharedPreferences(RemoteEditorService.PREFS_NAME, Context.MODE_PRIVATE), true)
        val service = Robolectric.buildService(RemoteEditorService::class.java).create()

        val relay = RelaySessionStore.getCurrent()
        assertNotNull(relay)
        waitFor { relay!!.status.value == RelayStatus.ERROR }
        // No purchase: the licence gives no token, so the backend is never asked for a session.
        assertEquals(RelayStatus.ERROR, relay!!.status.value)
        // Empty codes show the backend never issued a session.
        assertTrue(backend.codes.isEmpty())
        service.destroy()
    }
}
