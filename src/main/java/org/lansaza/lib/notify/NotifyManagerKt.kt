/*
 * Exposes a public log tag built by KLog from the NotifyManager class.
 */
@file:JvmName("NotifyManagerKt")

package org.lansaza.lib.notify

import org.lansaza.lib.KLog

val notifyManagerTag: String = KLog.makeLogTag(NotifyManager::class.java)
