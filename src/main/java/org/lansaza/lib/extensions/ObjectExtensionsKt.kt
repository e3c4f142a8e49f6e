package org.lansaza.lib.extensions

import org.lansaza.lib.AppLogger

/**
 * The tag comes from the runtime class of the receiver, not its declared type.
 */
val Any.typeName : String
    get() = AppLogger.tagFor(this::class.java)

/**
 * Call form of [typeName] for callers that write `getTypeName()`.
 */
@JvmName("typeNameOf")
fun Any.getTypeName(): String = typeName
