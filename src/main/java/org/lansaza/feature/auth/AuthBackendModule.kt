/*
 * Hilt binds AuthBackend app-wide to a single FirebaseAuthBackend, created on first injection and
 * then reused.
 */
package org.lansaza.feature.auth

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object AuthBackendModule {

    @Provides
    @Singleton
    fun provideAuthBackend(): AuthBackend = FirebaseAuthBackend()
}
