/*
 * Adapts the Play services fused location client to the LocationProvider interface and sends every
 * one-shot or periodic result through updateLocation to the callback. updateLocation keeps the
 * last non-null location, which requestLastLocation reuses when the client's query fails. Periodic
 * updates arrive on the main looper and continue until stopUpdates removes the shared callback.
 */
package org.lansaza.lib.locationprovider

import android.Manifest
import android.content.Context
import android.location.Location
import android.os.Looper
import androidx.annotation.RequiresPermission
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices

/**
 * A Location Provider implementation using FusedLocationProvider APIs
 */
class FusedLocationProvider(context: Context, private val callback: LocationProviderCallback) :
    LocationProvider {
    private val locationClient: FusedLocationProviderClient =
        LocationServices.getFusedLocationProviderClient(context.applicationContext)
    private var lastLocation: Location? = null

    /**
     * One shared instance, so stopUpdates removes exactly the callback registered in
     * requestUpdates.
     */
    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(result: LocationResult) {
            // Only the first entry of a batch is forwarded, and an empty batch passes null.
            updateLocation(result.locations.getOrNull(0))
        }
    }

    override fun stopUpdates() {
        locationClient.removeLocationUpdates(locationCallback)
    }

    @RequiresPermission(value = Manifest.permission.ACCESS_COARSE_LOCATION)
    override fun requestLastLocation() {
        // The task can succeed with a null location when none is known; that null still reaches
        // the callback.
        locationClient.lastLocation
            .addOnSuccessListener { location: Location? ->
                updateLocation(location)
            }
            .addOnFailureListener {
                // Fall back to the cached location, if any
                lastLocation?.let { updateLocation(it) }
            }
    }

    @RequiresPermission(value = Manifest.permission.ACCESS_COARSE_LOCATION)
    override fun requestUpdates(request: LocationProviderRequest) {
        locationClient.requestLocationUpdates(
            request.buildLocationRequest(),
            locationCallback,
            Looper.getMainLooper()
        )
    }

    private fun LocationProviderRequest.buildLocationRequest(): LocationRequest {
        // The interval becomes the desired interval, fastestInterval the minimum interval, and
        // smallestDisplacement the minimum distance in meters.
        return LocationRequest.Builder(this.interval)
            .setPriority(
                when (this.priority) {
                    LocationProviderAccuracy.HIGH_ACCURACY -> LocationRequest.PRIORITY_HIGH_ACCURACY
                    LocationProviderAccuracy.MID_POWER -> LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
                    LocationProviderAccuracy.LOW_POWER -> LocationRequest.PRIORITY_LOW_POWER
                    LocationProviderAccuracy.NO_POWER -> LocationRequest.PRIORITY_NO_POWER
                }
            )
            .setWaitForAccurateLocation(false)
            .setMinUpdateIntervalMillis(this.fastestInterval)
            .setMinUpdateDistanceMeters(this.smallestDisplacement)
            .build()
    }

    private fun updateLocation(location: Location?) {
        // A null result keeps the cached value but is still reported. With A cached and null
        // received, lastLocation stays A and the callback gets null.
        lastLocation = location ?: lastLocation
        callback.onLocationChanged(location)
    }
}
