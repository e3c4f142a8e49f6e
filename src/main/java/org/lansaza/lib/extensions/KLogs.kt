package org.lansaza.lib.extensions

import org.lansaza.lib.KLog

/**
 * The tag comes from the runtime class, so subclasses get their own tag.
 */
fun Any.TAG(): String = KLog.makeLogTag(javaClass)
