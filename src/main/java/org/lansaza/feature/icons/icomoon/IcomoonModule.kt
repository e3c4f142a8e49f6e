/*
 * Registers a Hilt provider in the singleton component that builds an IcomoonIconSource from the
 * application context and the storage scanner.
 */
package org.lansaza.feature.icons.icomoon

import android.content.Context
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import dagger.hilt.android.qualifiers.ApplicationContext
import org.lansaza.storage.StorageScanner

@Module
@InstallIn(SingletonComponent::class)
object IcomoonModule {

    /**
     * Without a scope annotation on this method, each injection request gets a new
     * IcomoonIconSource.
     */
    @Provides
    fun provideIcomoonProvider(
        @ApplicationContext context: Context,
        storageScanner: StorageScanner,
    ): IcomoonIconSource = IcomoonIconSource(context, storageScanner)
}
