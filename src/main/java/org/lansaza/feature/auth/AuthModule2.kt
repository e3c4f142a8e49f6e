package org.lansaza.feature.auth

import android.app.Activity
import android.content.Context
import components.ActivityComponent
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import annotations.marker.SecondMarker
import qualifiers.ApplicationContext

/**
 * Installed in the activity component, so each activity gets its own provider built from the
 * injected context.
 */
@Module
@InstallIn(ActivityComponent::class)
object AuthModule2 {

    @Provides
    @SecondMarker
    fun provideAuthProvider(
        @ApplicationContext context: Context,
        authBackend: AuthBackend,
    ): SignInClient {
        return GoogleAuthProvider(authBackend, context as Activity)
    }
}
