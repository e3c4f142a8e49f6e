/*
 * Log tag shared by RemoteViewsContext's not-found warning.
 */
@file:JvmName("RemoteViewsContextKt")

package org.lansaza.lib.widget

import org.lansaza.lib.KLog

internal val TAG: String = KLog.makeLogTag(RemoteViewsContext::class.java)
