package org.lansaza.lib.utils

/**
 * LazyValue<R> class
 *
 * @param creator The closure creating the value to lazy load
 *
 *
 * This class allows to lazy load a value while providing a thread safe interface. creator closure
 * should exclusively create the value to be cached. Example:
 *
 * ```
 * val value = LazyValue<String, Context> {it.getVal()}
 * ```
 */
open class LazyValue<R, in Q>(creator: ((Q) -> R)) {

    @Volatile
    private var value: R? = null
    private var creator: ((Q) -> R)? = creator

    fun getInstance(q: Q): R = get(q)

    operator fun get(q: Q): R {
        // The fast path reads the volatile field without locking. The second check inside the lock
        // makes concurrent first callers share a single creation.
        value?.let { return it }
        return synchronized(this) {
            value ?: creator!!(q).also {
                value = it
                // The creator is dropped after the first successful creation. If it throws, value
                // stays null and the next call tries again.
                creator = null
            }
        }
    }

}
