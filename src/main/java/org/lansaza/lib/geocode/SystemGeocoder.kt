/*
 * Wraps Android's Geocoder to look up a single result in either direction, returning null instead
 * of throwing when nothing is found. Both methods first check Geocoder.isPresent and then make up
 * to three attempts. The first attempt uses the caller's locale, the next two use the device
 * default, and a failed attempt is followed by a 100 ms pause.
 */
package org.lansaza.lib.geocode

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.os.Bundle
import org.lansaza.lib.KLog
import org.lansaza.lib.extensions.logTagOf
import org.lansaza.lib.firebase.AnalyticsEventHelper
import java.util.Locale

@Suppress("MemberVisibilityCanBePrivate")
object SystemGeocoder {

    /**
     * Reverse geocode given lat/lon using system geocoder
     */
    @JvmStatic
    fun reverseGeocode(ctx: Context, lat: Double, lon: Double, locale: Locale): Address? {
        if (!Geocoder.isPresent()) {
            KLog.w(logTagOf(this), "System geocoder not available")
            return null
        }

        repeat (3) {
            try {
                // For example, with locale fr and default en, attempt 0 uses fr and attempts 1 and
                // 2 use en.
                val loc = if (it == 0) locale else Locale.getDefault()
                val list = Geocoder(ctx, loc)
                        .getFromLocation(lat, lon, 1)
                        ?.takeIf { it.isNotEmpty() }

                // The event is sent as soon as getFromLocation returns, before the empty-result
                // check, with an item id naming attempt 0, 1 or 2.
                AnalyticsEventHelper(ctx, "geocode_reverse")
                        .setOutcome(true)
                        .setGroup("Geocoder")
                        .setItemId("Geocoder_$it")
                        .send()

                // A null or empty list throws here, so the catch logs it and the loop retries as
                // it would for any other failure.
                val address = list?.get(0) ?: throw NullPointerException()

                // These extras mark the result's source as "System".
                address.extras = Bundle().apply {
                    putString("source", "System")
                }
                return address
            } catch (e: Exception) {
                KLog.w(logTagOf(this), "Geocode $lat/$lon:${e.message}")
            }

            try {
                Thread.sleep(100)
            } catch (ignored: Exception) {
                // ignore
            }
        }
        KLog.w(logTagOf(this), "System geocoder unable to resolve $lat/$lon")
        return null
    }

    /**
     * Forward geocode given search string using system geocoder
     */
    @JvmStatic
    fun forwardGeocode(ctx: Context, search: String, locale: Locale): Address? {
        if (!Geocoder.isPresent()) {
            KLog.w(logTagOf(this), "System geocoder not available")
            return null
        }
        repeat(3) {
            try {
                val loc = if (it == 0) locale else Locale.getDefault()
                val list = Geocoder(ctx, loc)
                        .getFromLocationName(search, 1)

                // Because repeat is inline, the return inside let leaves forwardGeocode itself. An
                // empty list throws on get(0) and reaches the catch, while a null list skips the
                // pause and retries at once.
                list?.get(0)?.let { address -> return address }
            } catch (e: Exception) {
                KLog.w(logTagOf(this), "Search $search:${e.message}")
                try {
                    Thread.sleep(100)
                } catch (ignored: Exception) {
                    // ignore
                }
            }
        }
        KLog.w(logTagOf(this), "System geocoder unable to search for $search")
        return null

    }
}
