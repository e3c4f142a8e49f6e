/*
 * Accuracy levels, declared from no power use up to highest accuracy.
 */
package org.lansaza.lib.locationprovider

enum class LocationProviderAccuracy {
    NO_POWER,
    LOW_POWER,
    MID_POWER,
    HIGH_ACCURACY
}
