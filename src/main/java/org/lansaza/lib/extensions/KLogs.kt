package org.lansaza.lib.extensions

import org.lansaza.lib.KLog

/**
 * The tag comes from the runtime class, so subclasses get their own tag.
 */
fun Any.TAG(): String = KLog.makeLogTag(javaClass)

/**
 * Log tag of the receiver's runtime class; the same value as [typeName].
 */
val Any.logTag: String
    get() = typeName

/**
 * Call form of [logTag] for callers that write `logTag()`.
 */
fun Any.logTag(): String = typeName

/**
 * Form of [logTag] that takes the object as an argument: `logTag(this)`.
 */
@JvmName("logTagFor")
fun logTag(any: Any): String = any.typeName

/**
 * Same as `logTag(any)`.
 */
fun logTagOf(any: Any): String = any.typeName
