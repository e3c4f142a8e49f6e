/*
 * Builds one T lazily from the argument of the first get, using double-checked locking; later
 * arguments are ignored and the creator is then released.
 */
package org.lansaza.lib.utils

open class SingletonHolder<out T: Any, in A>(creator: (A) -> T) {
    private var creator: ((A) -> T)? = creator
    @Volatile private var value: T? = null

    operator fun get(arg: A): T {
        return value ?: synchronized(this) {
            value ?: creator!!(arg).apply {
                value = this
                creator = null
            }
        }
    }
}
