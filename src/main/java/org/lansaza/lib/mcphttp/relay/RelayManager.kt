/*
 * Keeps one relay connection alive for a backend session. start() cancels any earlier run, builds
 * a fresh coroutine scope and launches connectLoop(). That loop calls createSession() when no
 * relay URL is held, then connectRelay() suspends until the RelayClient reports a disconnect or
 * error. Session token, URL, backoff, client and scope are plain mutable fields shared by these
 * methods and cleared together by resetSession(). The status flow reports progress, and the
 * background flag stops reconnection until onForeground() runs.
 */
package org.lansaza.lib.mcphttp.relay

import android.util.Log
import java.util.concurrent.TimeUnit
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import okhttp3.OkHttpClient

class RelayManager(
    private val backendBaseUrl: String,
    private val dispatcher: RelayHttpHandler,
    private val purchaseTokenProvider: () -> Triple<String, String, String>?,
    private val appPrefix: String = "KWGT",
    private val pkg: String = "org.lansaza.widget",
    private val onSessionCreated: ((sessionToken: String) -> Unit)? = null,
) {
    /**
     * Replaced on every start(); cancelling it in resetSession() is what ends a running
     * connectLoop().
     */
    private var scope: CoroutineScope? = null
    private var relayClient: RelayClient? = null
    private var sessionToken: String? = null
    private var relayUrl: String? = null

    /**
     * Doubles after each failed creation or ended connection, capped at MAX_BACKOFF_MS: 500, 1000,
     * 2000 … 32000, then 64000 becomes 60000.
     */
    private var backoffMs = INITIAL_BACKOFF_MS
    /**
     * Both flags are checked by connectLoop() at the top of each pass and again after
     * connectRelay() returns.
     */
    private var stopped = false
    private var backgrounded = false

    fun getSessionToken(): String? = sessionToken

    private val _status = MutableStateFlow(RelayStatus.DISCONNECTED)
    val status: StateFlow<RelayStatus> = _status.asStateFlow()

    /**
     * Resetting first cancels any earlier loop and closes its client, so two calls in a row still
     * leave a single loop running.
     */
    fun start() {
        stopped = false
        backgrounded = false
        resetSession()
        scope = CoroutineScope(Dispatchers.Default + SupervisorJob())
        _status.value = RelayStatus.CONNECTING
        scope?.launch { connectLoop() }
    }

    /**
     * The flag is set before the reset so that a loop waking between the two steps exits instead
     * of reconnecting.
     */
    fun stop() {
        stopped = true
        resetSession()
        _status.value = RelayStatus.DISCONNECTED
    }

    fun isStopped(): Boolean = stopped

    /**
     * Only relabels the status and leaves the socket open; the loop returns once connectRelay()
     * comes back or at its next pass.
     */
    fun onBackground() {
        backgrounded = true
        if (_status.value != RelayStatus.CONNECTED && _status.value != RelayStatus.CONNECTING) {
            return
        }
        _status.value = RelayStatus.BACKGROUNDED
    }

    /**
     * A still-connected client only needs its status restored; otherwise start() rebuilds
     * everything, and because the reset clears relayUrl a new session is created.
     */
    fun onForeground() {
        backgrounded = false
        if (stopped) {
            return
        }
        val client = relayClient
        if (client != null && client.isConnected()) {
            _status.value = RelayStatus.CONNECTED
            return
        }
        start()
    }

    private fun resetSession() {
        scope?.cancel()
        scope = null
        relayClient?.disconnect()
        relayClient = null
        sessionToken = null
        relayUrl = null
        backoffMs = INITIAL_BACKOFF_MS
    }

    // Creates a session when needed, then keeps the relay connected with exponential backoff.
    private suspend fun connectLoop() {
        while (coroutineContext.isActive && !stopped) {
            if (backgrounded) {
                return
            }
            _status.value = RelayStatus.CONNECTING

            // relayUrl is null before the first session and after an invalidation below.
            if (relayUrl == null) {
                val created = createSession()
                if (!created) {
                    Log.w(TAG, "Session creation failed, retrying in ${backoffMs}ms")
                    _status.value = RelayStatus.ERROR
                    delay(backoffMs)
                    backoffMs = (backoffMs * 2).coerceAtMost(MAX_BACKOFF_MS)
                    continue
                }
            }

            // Reached only with a URL, since a failed creation already looped back.
            val url = relayUrl ?: continue
            val disconnectError = connectRelay(url)
            // A stop or background during the connection exits without waiting out a backoff.
            if (stopped || backgrounded) {
                return
            }

            // This is a substring test on the error text; any other error keeps the session and
            // retries the same URL after the delay.
            if (disconnectError != null &&
                (disconnectError.contains("Unknown session") || disconnectError.contains("expired"))
            ) {
                Log.w(TAG, "Session invalidated ($disconnectError), will create new session")
                sessionToken = null
                relayUrl = null
            }

            _status.value = RelayStatus.CONNECTING
            // A clean disconnect with no error also waits and doubles the backoff here.
            delay(backoffMs)
            backoffMs = (backoffMs * 2).coerceAtMost(MAX_BACKOFF_MS)
        }
    }

    private suspend fun createSession(): Boolean {
        // With no token the status briefly reads DISCONNECTED; connectLoop() then sets ERROR and
        // retries after the backoff.
        val tokenData = purchaseTokenProvider() ?: run {
            _status.value = RelayStatus.DISCONNECTED
            return false
        }

        val (purchaseToken, signingCertHash, mode) = tokenData
        val creator = RelaySessionCreator(backendBaseUrl, HTTP_CLIENT)

        return try {
            // In "integrity" mode the signing certificate hash is sent as sig, in any other mode
            // the package name.
            val sig = if (mode == "integrity") {
                signingCertHash
            } else {
                pkg
            }

            val response = creator.createSession(purchaseToken, sig, signingCertHash, appPrefix, mode)
            if (response == null) {
                Log.e(TAG, "Session creation returned null")
                return false
            }

            sessionToken = response.code
            relayUrl = backendBaseUrl.replace("http", "ws") + "/relay?token=${response.code}"
            // A successful session restarts the delay sequence at 500 ms.
            backoffMs = INITIAL_BACKOFF_MS
            Log.i(TAG, "Session created (mode=$mode)")
            onSessionCreated?.invoke(response.code)
            true
        } catch (e: Exception) {
            Log.e(TAG, "Session creation error: ${e.message}")
            false
        }
    }

    // Connects to the relay and suspends until the client disconnects, returning its error.
    private suspend fun connectRelay(url: String): String? {
        val completion = CompletableDeferred<String?>()
        // Zero means the callback never saw CONNECTED, so no backoff reset can happen.
        var connectedAtMs = 0L

        // The previous client is closed before the field is reassigned so that two sockets never
        // share this manager.
        relayClient?.disconnect()
        val client = RelayClient(dispatcher, HTTP_CLIENT) { clientStatus, error ->
            when (clientStatus) {
                RelayClient.Status.CONNECTING -> {
                    if (!backgrounded) {
                        _status.value = RelayStatus.CONNECTING
                    }
                }

                RelayClient.Status.CONNECTED -> {
                    connectedAtMs = System.currentTimeMillis()
                    if (!backgrounded) {
                        _status.value = RelayStatus.CONNECTED
                    }
                }

                RelayClient.Status.DISCONNECTED,
                RelayClient.Status.ERROR,
                -> {
                    // A connection that stayed up long enough resets the backoff.
                    if (connectedAtMs > 0 &&
                        (System.currentTimeMillis() - connectedAtMs) > STALE_CONNECTION_MS
                    ) {
                        backoffMs = INITIAL_BACKOFF_MS
                    }
                    // complete() succeeds only once, so a later DISCONNECTED after an ERROR does
                    // not change the returned error.
                    completion.complete(error)
                }
            }
        }

        relayClient = client
        client.connect(url)
        return try {
            completion.await()
        } catch (e: CancellationException) {
            // A cancelled loop closes the client it built, even if a reset already ran.
            client.disconnect()
            if (relayClient === client) {
                relayClient = null
            }
            throw e
        }
    }

    companion object {
        private const val TAG = "RelayManager"
        private const val INITIAL_BACKOFF_MS = 500L
        private const val MAX_BACKOFF_MS = 60_000L
        private const val STALE_CONNECTION_MS = 10_000L

        /**
         * A read timeout of zero disables it, so a quiet relay socket is not closed by OkHttp; one
         * client is shared by every session.
         */
        private val HTTP_CLIENT: OkHttpClient = OkHttpClient.Builder()
            .readTimeout(0, TimeUnit.MILLISECONDS)
            .build()
    }
}
