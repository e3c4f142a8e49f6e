package org.lansaza.lib.appsettings.utils

import android.content.Context
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * Dagger module for providing search-related dependencies.
 */
@Module
@InstallIn(SingletonComponent::class)
object SearchModule {

    /**
     * Provides a singleton instance of [LocationSearch].
     *
     * @param context The application context.
     * @param providers A set of [LocationSearch.SearchProvider] implementations.
     * @return An instance of [LocationSearch].
     */
    @Provides
    @Singleton
    fun provideLocationSearch(
        @ApplicationContext context: Context,
        providers: @JvmSuppressWildcards Set<LocationSearch.SearchProvider>
    ): LocationSearch = LocationSearch(context, providers)

    /**
     * Provides a singleton set of [LocationSearch.SearchProvider] implementations.
     *
     * @param providerGoogle The Google geocoding provider.
     * @param providerKomoot The Komoot search provider.
     * @param providerNominatim The Nominatim search provider.
     * @return A set of [LocationSearch.SearchProvider] implementations.
     */
    @Provides
    @Singleton
    fun provideSearchProviders(
        providerGoogle: LocationSearch.GoogleGeocodingProvider,
        providerKomoot: LocationSearch.KomootSearchProvider,
        providerNominatim: LocationSearch.NominatimSearchProvider
    ): Set<LocationSearch.SearchProvider> = setOf(
        providerNominatim,
        providerKomoot,
        providerGoogle
    )
}
