/*
 * Hilt module that provides RemoteConfig through RemoteConfigHolder2, so injected callers and
 * direct callers share one process-wide instance.
 */
package org.lansaza.lib.remoteconfig

import android.content.Context
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
internal object RemoteConfigModule {
    @Provides
    @Singleton
    fun provideRemoteConfig(
        @ApplicationContext context: Context
    ): RemoteConfig = RemoteConfigHolder2.getInstance(context)
}
