/*
 * Builds a LocationProvider bound to a context and the callback receiving its results.
 */
package org.lansaza.lib.locationprovider

import android.content.Context

interface LocationProviderFactory {
    fun create(context: Context, callback: LocationProviderCallback): LocationProvider
}
