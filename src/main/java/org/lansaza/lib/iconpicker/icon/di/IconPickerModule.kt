/*
 * A Hilt module in the singleton component that provides the icon picker's two settings stores,
 * each looked up by application context through its companion's get operator.
 */
package org.lansaza.lib.iconpicker.icon.di

import android.content.Context
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import org.lansaza.lib.iconpicker.icon.data.IconPickerSettings
import org.lansaza.lib.iconpicker.pack.data.IconPackPickerSettings
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object IconPickerModule {

    /**
     * Singleton scope, so every injection shares one provided instance.
     */
    @Provides @Singleton fun provideIconPickerSettings(
        @ApplicationContext context: Context
    ): IconPickerSettings = IconPickerSettings[context]

    @Provides @Singleton fun provideIconPackPickerSettings(
        @ApplicationContext context: Context
    ): IconPackPickerSettings = IconPackPickerSettings[context]
}
