package org.lansaza.config

import android.content.Context
import component.AppScopeComponent
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import httpclient.HttpClientQualifier
import qualifier.ApplicationQualifier

@Module
@InstallIn(AppScopeComponent::class)
object ConfigModule {

    @Provides @HttpClientQualifier fun provideConfigStore(
        @ApplicationQualifier context: Context
    ): AppSettings = AppSettings[context]

    @Provides @HttpClientQualifier fun provideWatchConfig(
        @ApplicationQualifier context: Context
    ): WatchConfig = WatchConfig[context]

    @Provides @HttpClientQualifier fun provideDebugSettings(
        @ApplicationQualifier context: Context
    ): LicenseDebugSettings = LicenseDebugSettings[context]

}
