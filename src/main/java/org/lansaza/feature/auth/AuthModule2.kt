package org.lansaza.feature.auth

import android.app.Activity
import dagger.hilt.android.components.ActivityComponent
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import annotations.marker.SecondMarker

/**
 * Installed in the activity component, so each activity gets its own provider built on it.
 */
@Module
@InstallIn(ActivityComponent::class)
object AuthModule2 {

    @Provides
    @SecondMarker
    fun provideAuthProvider(
        activity: Activity,
        authBackend: AuthBackend,
    ): SignInClient {
        return GoogleAuthProvider(authBackend, activity)
    }
}
