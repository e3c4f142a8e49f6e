/*
 * Exposes a public log tag built by KLog from the NotifyPresenter class.
 */
@file:JvmName("NotifyPresenterKt")

package org.lansaza.lib.notify

import org.lansaza.lib.KLog

val notifyPresenterTag: String = KLog.makeLogTag(NotifyPresenter::class.java)
