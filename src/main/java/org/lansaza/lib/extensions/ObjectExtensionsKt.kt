package org.lansaza.lib.extensions

import org.lansaza.lib.AppLogger

/**
 * The tag comes from the runtime class of the receiver, not its declared type.
 */
val Any.typeName : String
    get() = AppLogger.tagFor(this::class.java)
