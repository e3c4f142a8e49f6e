package app.sync

/**
 * Runs [action] while holding the monitor of the given lock and returns its result.
 */
object LockedRunner {
    /**
     * Inline, so action can return from the caller; the monitor is still released.
     */
    inline fun <T> runLocked(lock: LockObject, action: () -> T): T {
        synchronized(lock) {
            return action()
        }
    }
}
