/*
 * Cancellation exception base that keeps a trimmed stack trace instead of the full capture.
 */
package app.exceptions

import java.util.concurrent.CancellationException

abstract class TrimmedCancellationException(message: String? = null) : CancellationException(message) {
    /**
     * Throwable's constructor calls this, so the trimmed trace is set when the exception is
     * created.
     */
    override fun fillInStackTrace(): Throwable {
        stackTrace = StackTraces.trimmedStackTrace()
        return this
    }
}
