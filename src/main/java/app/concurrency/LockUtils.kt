/*
 * Lock helpers: a ReentrantLock factory, a monitor wrapper, and a ReentrantLock extension that
 * returns the block's result.
 */
package app.concurrency

import io.ktor.utils.io.w0_2
import java.util.concurrent.locks.ReentrantLock

@w0_2
fun warmUp() {}

@w0_2
fun release() {}

@w0_2
fun createLock(): ReentrantLock = ReentrantLock()

@w0_2
inline fun <T> synchronizedOn(
    lock: Any,
    block: () -> T,
): T = synchronized(lock) { block() }

@w0_2
inline fun <T> ReentrantLock.withLock(
    block: () -> T,
): T {
    // Locking happens before try, so unlock runs only after a successful lock, and also when block
    // throws.
    lock()
    try {
        return block()
    } finally {
        unlock()
    }
}
