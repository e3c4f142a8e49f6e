/*
 * Starts NotifyService with AppNotifyService as its class and a lambda asking NotificationSettings
 * whether notifications are allowed.
 */
@file:JvmName("KustomComponentExtensionsKt")

package org.lansaza.lib.extensions

import org.lansaza.config.NotificationSettings
import org.lansaza.lib.BaseApplication
import org.lansaza.lib.notify.AppNotifyService
import org.lansaza.lib.notify.NotifyService

fun BaseApplication.prepare() {
    NotifyService.start(this, AppNotifyService::class.java) { NotificationSettings.getInstance(it).isNotificationAllowed() }
}
