package org.lansaza.feature.icons.icomoon

import a9.a_2
import android.content.Context
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import g9.b_2
import org.lansaza.storage.StorageScanner

@Module
@InstallIn(a_2::class)
object IcomoonModule {

    /**
     * There is no scope annotation, so each injection builds a new IcomoonIconSource.
     */
    @Provides
    fun provideIcomoonProvider(
        @b_2 context: Context,
        storageScanner: StorageScanner,
    ): IcomoonIconSource = IcomoonIconSource(context, storageScanner)
}
