/*
 * Backs RemoteConfigBase with Firebase Remote Config. Construction initializes FirebaseApp and
 * sets a minimum fetch interval. onLocalKeysLoaded then fetches and activates remote values and
 * completes the shared initialized signal that awaitSetup waits on. Every Firebase access goes
 * through getFirebaseRemoteConfig, which yields null when no FirebaseApp exists or the lookup
 * throws, so a missing Firebase setup gives null reads and an immediate ready signal.
 */
package org.lansaza.lib.remoteconfig

import android.content.Context
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import javax.inject.Singleton
import org.lansaza.lib.Logger
import org.lansaza.lib.extensions.logTag

/**
 * Firebase implementation of [RemoteConfig].
 */
@Singleton
internal class FirebaseRemoteConfigService(
    private val appContext: Context,
) : RemoteConfigBase(appContext) {

    init {
        Logger.debug(logTag(), "Init firebase remote config")
        try {
            // A failure here is only logged, and later lookups then return null if no app was
            // registered.
            FirebaseApp.initializeApp(appContext)
        } catch (e: Exception) {
            Logger.error(logTag(), "Unable to init firebase", e)
        }
        getFirebaseRemoteConfig()?.setConfigSettingsAsync(
            FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(CACHE_EXPIRY_SECONDS)
                .build(),
        )
    }

    private fun getFirebaseRemoteConfig(): FirebaseRemoteConfig? = try {
        // Checking for registered apps first keeps getInstance from being called when
        // initialization failed.
        if (FirebaseApp.getApps(appContext).isNotEmpty())
            FirebaseRemoteConfig.getInstance()
        else
            null
    } catch (e: Exception) {
        Logger.error(logTag(), "FirebaseRemoteConfig unavailable", e)
        null
    }

    override suspend fun awaitSetup() {
        getFirebaseRemoteConfig()?.let {
            val status = try {
                it.info.lastFetchStatus
            } catch (e: Exception) {
                Logger.error(logTag(), "Unable to read fetch status", e)
                null
            }
            // Wait only while no fetch has happened yet
            if (status == 0) {
                // This is completed by onLocalKeysLoaded, and if that never runs, this call stays
                // suspended.
                initialized.await()
            }
        }
    }

    override fun readFeatureFallback(
        context: Context,
        key: String,
    ): String? = getFirebaseRemoteConfig()?.getString(key)

    override fun onFeatureResolved(
        context: Context,
        key: String,
        value: String,
    ) {
        try {
            FirebaseAnalytics.getInstance(context.applicationContext).setUserProperty(key, value)
        } catch (e: Exception) {
            Logger.error(logTag(), "Unable to set feature user property for $key", e)
        }
    }

    override fun onLocalKeysLoaded() {
        val firebaseRemoteConfig = getFirebaseRemoteConfig()
        if (firebaseRemoteConfig == null) {
            initialized.complete(Unit)
        } else {
            // The complete listener fires on success and on failure, so the signal completes even
            // when the fetch fails.
            firebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener {
                    Logger.debug("RemoteConfig", "Remote config active")
                    initialized.complete(Unit)
                }
        }
    }

    companion object {
        /**
         * This is 48 hours in seconds: 60 * 60 * 48 = 172800.
         */
        const val CACHE_EXPIRY_SECONDS = 60L * 60L * 48L
    }
}
