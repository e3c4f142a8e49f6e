/*
 * Hilt module for the singleton component that supplies one IconifyRepository for the app, built
 * from the shared OkHttpClient and RemoteConfig that its constructor then adapts.
 */
package org.lansaza.feature.icons.iconify

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import okhttp3.OkHttpClient
import org.lansaza.lib.remoteconfig.RemoteConfig

@Module
@InstallIn(SingletonComponent::class)
object IconifyModule {

    @Provides
    @Singleton
    fun provideIconifyRepository(
        httpClient: OkHttpClient,
        remoteConfig: RemoteConfig,
    ): IconifyRepository {
        return IconifyRepository(httpClient, remoteConfig)
    }
}
