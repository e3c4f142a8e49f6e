package org.lansaza.lib.notify

import org.lansaza.lib.ContentFlags

/**
 * The program's notification service: draws the notification preset through [NotifyService];
 * started at the app start by [NotifyService.start].
 */
class AppNotifyService : NotifyService() {

    override fun getReceiverClass(): Class<out NotifyService> = AppNotifyService::class.java

    override fun shouldRunForeground(): Boolean = true

    override fun onUpdate(updateFlags: ContentFlags) {
        // The presenter already redraws the notification for the flags
    }

    override fun setGlobalValue(name: String, value: Any) {
        NotifyPresenter.getInstance(this).setGlobalValue(name, value)
    }

    override fun reloadPresets() {
        NotifyPresenter.getInstance(this).loadArchive()
    }
}
