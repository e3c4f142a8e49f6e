package org.lansaza.lib.remoteconfig

import android.content.Context

object RemoteConfigHolder2 {
    private var cachedConfig: RemoteConfig? = null

    /**
     * Returns the single RemoteConfig instance for the process. The backing Context is sticky on first call.
     */
    @JvmStatic
    fun getInstance(context: Context): RemoteConfig = synchronized(this) {
        // The config starts loading its sources when constructed (RemoteConfigBase).
        cachedConfig ?: FirebaseRemoteConfigService(context.applicationContext).also {
            cachedConfig = it
        }
    }
}
