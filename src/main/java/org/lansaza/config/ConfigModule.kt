package org.lansaza.config

import android.content.Context
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object ConfigModule {

    @Provides @Singleton fun provideConfigStore(
        @ApplicationContext context: Context
    ): AppSettings = AppSettings[context]

    @Provides @Singleton fun provideWatchConfig(
        @ApplicationContext context: Context
    ): WatchConfig = WatchConfig[context]

    @Provides @Singleton fun provideDebugSettings(
        @ApplicationContext context: Context
    ): LicenseDebugSettings = LicenseDebugSettings[context]

    @Provides @Singleton fun provideDebugLicenseProvider(
        @ApplicationContext context: Context
    ): DebugLicenseProvider = DebugLicenseProvider[context]

}
