package org.lansaza.storage.extensions

import java.io.IOException
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * Suspends the coroutine awaiting for the [Call] results.
 *
 * @param useCancellationException If true, failures are reported through an [IOException] created
 * at the call site, with the original failure set as its cause
 *
 * @return The Response object, once the call succeeds.
 * @throws [IOException] if the request could not be executed due to cancellation, a connectivity
 * problem or timeout.
 */
@Suppress("BlockingMethodInNonBlockingContext")
suspend fun Call.awaitResponse(useCancellationException: Boolean = false): Response =
    suspendCancellableCoroutine { continuation ->
        val cancellationException: IOException? = if (useCancellationException) {
            // Created before enqueue so its stack trace records the suspending caller rather than
            // the OkHttp callback thread.
            IOException().apply {
                // Indicates which method started off the exception in the caller's stack trace.
                stackTrace = stackTrace.copyOfRange(1, stackTrace.size)
            }
        } else null
        enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                // Resumes for any HTTP status, including errors; callers check isSuccessful
                // themselves.
                continuation.resumeWith(Result.success(response))
            }

            override fun onFailure(call: Call, e: IOException) {
                // Don't bother with resuming the continuation if it is already cancelled.
                if (continuation.isCancelled) return

                if (cancellationException != null) {
                    cancellationException.initCause(e)
                    continuation.resumeWithException(cancellationException)
                } else {
                    continuation.resumeWithException(e)
                }
            }
        })

        // Cancelling the coroutine cancels the HTTP call; the resulting onFailure then returns
        // early because the continuation is already cancelled.
        continuation.invokeOnCancellation {
            @Suppress("SwallowedException")
            try {
                cancel()
            } catch (ex: Throwable) {
                // Ignore cancel exception
            }
        }
    }
