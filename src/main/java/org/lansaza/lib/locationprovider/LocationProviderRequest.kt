package org.lansaza.lib.locationprovider

/**
 * Initializes a new location request with the given parameters.
 */
data class LocationProviderRequest(
    val priority: LocationProviderAccuracy,
    val fastestInterval: Long,
    val interval: Long,
    val smallestDisplacement: Float
)
