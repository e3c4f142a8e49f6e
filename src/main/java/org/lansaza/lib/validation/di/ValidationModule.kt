/*
 * Hilt module installed in the singleton component that provides ValidationSettings from the
 * application context, giving all injections one shared instance.
 */
package org.lansaza.lib.validation.di

import android.content.Context
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import org.lansaza.lib.validation.data.ValidationSettings
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object ValidationModule {

    @Provides @Singleton fun provideValidationSettings(
        @ApplicationContext context: Context
    ): ValidationSettings = ValidationSettings[context]
}
