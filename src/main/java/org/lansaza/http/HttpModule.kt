/*
 * Provides a singleton OkHttpClient to Hilt, taken from HttpClientFactory using the application
 * context.
 */
package org.lansaza.http

import android.content.Context
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import okhttp3.OkHttpClient

@Module
@InstallIn(SingletonComponent::class)
object HttpModule {
    @Provides
    @Singleton
    fun provideOkHttpClient(
        @ApplicationContext context: Context
    ): OkHttpClient {
        // The factory keeps its own single instance, so this returns the same client that direct
        // callers receive.
        return HttpClientFactory.getOkHttpClient(context)
    }
}
