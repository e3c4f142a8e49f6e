/*
 * Builds a file-private log tag from the NotifyContext class through KLog.
 */
@file:JvmName("NotifyContextKt")

package org.lansaza.lib.notify

import org.lansaza.lib.KLog

private val logTag: String = KLog.makeLogTag(NotifyContext::class.java)
