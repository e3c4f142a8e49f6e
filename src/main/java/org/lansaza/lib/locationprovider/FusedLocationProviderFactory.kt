/*
 * Stateless singleton that builds a FusedLocationProvider wired to the given context and callback.
 */
package org.lansaza.lib.locationprovider

import android.content.Context

object FusedLocationProviderFactory: LocationProviderFactory {
    override fun create(context: Context, callback: LocationProviderCallback): LocationProvider {
        return FusedLocationProvider(context, callback)
    }
}
