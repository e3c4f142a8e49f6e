package app.sync

object SynchronizedRunner {

    /**
     * Runs the given [action] block under the specified [lock] and returns its result.
     */
    inline fun <T> runLocked(lock: LockObject, action: () -> T): T {
        // Returning inside the block still releases the lock's monitor, even when action throws.
        synchronized(lock) {
            return action()
        }
    }
}
