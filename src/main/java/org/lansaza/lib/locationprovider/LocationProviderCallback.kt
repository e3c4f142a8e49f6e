/*
 * Receives each reported location, which may be null.
 */
package org.lansaza.lib.locationprovider

import android.location.Location

interface LocationProviderCallback {
    fun onLocationChanged(location: Location?)
}
