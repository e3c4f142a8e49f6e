/*
 * Declares stop, continuous-update and one-shot location operations; none returns a value.
 */
package org.lansaza.lib.locationprovider

import androidx.annotation.RequiresPermission

interface LocationProvider {
    fun stopUpdates()
    /**
     * Callers must hold coarse location permission before calling.
     */
    @RequiresPermission(
            android.Manifest.permission.ACCESS_COARSE_LOCATION
    )
    fun requestUpdates(request: LocationProviderRequest)
    @RequiresPermission(
            android.Manifest.permission.ACCESS_COARSE_LOCATION
    )
    fun requestLastLocation()
}
