/*
 * Resolves a single text option to one piece of the current location held by the expression
 * context: an address field, raw or three-decimal coordinates, altitude, speed, a speed unit
 * label, or a fix or address update time. Each call first records a coarse-location requirement on
 * the context. When the context tracks flags, it also marks the content as location- and
 * visibility-dependent and notifies its listener, all before any argument is read. The option is
 * then compared without regard to case against the companion keys in a fixed order, and
 * unit-bearing values go through UnitHelper according to isMetric(exp). A missing argument or an
 * unmatched option becomes a FunctionException.
 */
package org.lansaza.lib.parser.functions

import org.lansaza.config.BuildEnv
import org.lansaza.lib.ContentFlags
import org.lansaza.lib.parser.ExpressionContext
import org.lansaza.lib.preset.validation.RequirementReason
import org.lansaza.lib.utils.UnitHelper
import resources.R

/**
 * Registered under the name "li"; its single declared argument is an option string chosen from the
 * keys in the companion object.
 */
class LocationFunction : DocumentedFunction("li", R.string.function_location_title, R.string.function_location_desc, 1) {

    init {
        // Only this one argument is consumed by evaluate; any further arguments in the iterator
        // are left unread.
        addArgument(ArgType.OPTION, "type", R.string.function_location_arg_param, false)

        // Each example pairs a companion key with its description resource, and evaluate rejects
        // any option it does not handle, so keys listed here must have a matching branch below.
        addFunctionExample("loc", R.string.function_location_example_l)
        addFunctionExample("country", R.string.function_location_example_c)
        addFunctionExample("ccode", R.string.function_location_example_cc)
        addFunctionExample("addr", R.string.function_location_example_a)
        addFunctionExample("admin", R.string.function_location_example_aa)
        addFunctionExample("neigh", R.string.function_location_example_neigh)
        addFunctionExample("postal", R.string.function_location_example_pc)
        addFunctionExample("spd", R.string.function_location_example_spd)
        addFunctionExample("spdm", R.string.function_location_example_spdm)
        addFunctionExample("spdu", R.string.function_location_example_spdu)
        addFunctionExample("alt", R.string.function_location_example_alt)
        addFunctionExample("altm", R.string.function_location_example_altm)
        addFunctionExample("lat", R.string.function_location_example_lat)
        addFunctionExample("lon", R.string.function_location_example_lon)
        addFunctionExample("lplat", R.string.function_location_example_lat_lp)
        addFunctionExample("lplon", R.string.function_location_example_lon_lp)
    }

    /**
     * The result type depends on the option: an address field, a number or a date-time. The
     * requirement and flag updates run even when the argument later proves missing or invalid.
     */
    @Throws(FunctionException::class)
    override fun evaluate(arguments: Iterator<Any>, exp: ExpressionContext): Any {
        // Declare the location requirement of this function for preset validation
        exp.applyRequirements { _, current ->
            current.withCoarseLocation(RequirementReason.functionUsage(name), BuildEnv.requirementLevel())
        }
        // Flag bits and the listener notification are applied only when the context reports that
        // it keeps flags.
        if (exp.hasFlags()) {
            exp.setFlagBits(ContentFlags.FLAG_LOCATION)
            exp.setFlagBits(ContentFlags.FLAG_VISIBILITY)
            exp.notifyListener(4)
        }
        try {
            // The argument is stringified and trimmed, so " LAT " selects lat. An empty or
            // whitespace-only argument matches no key and ends in the invalid-parameter exception.
            // With no argument at all, next() throws NoSuchElementException, which becomes
            // "Invalid number of arguments" below.
            val locationParam = arguments.next().toString().trim()
            val location = exp.kContext.location

            // Each comparison ignores case, so "Country" and "COUNTRY" both select the country,
            // and the first match returns. Because every key is a whole distinct string, the order
            // of the branches does not change which one is taken.
            if (locationParam.equals(LOC_KEY, ignoreCase = true)) {
                return location.address.locality
            } else
                if (locationParam.equals(NEIGH_KEY, ignoreCase = true)) {
                    return location.address.subLocality
                } else
                    if (locationParam.equals(ADDR_KEY, ignoreCase = true)) {
                        return location.address.address
                    } else
                        if (locationParam.equals(COUNTRY_KEY, ignoreCase = true)) {
                            return location.address.country
                        } else
                            if (locationParam.equals(CCODE_KEY, ignoreCase = true)) {
                                return location.address.countryCode
                            } else
                                if (locationParam.equals(ADMIN_KEY, ignoreCase = true)) {
                                    return location.address.adminArea
                                } else
                                    if (locationParam.equals(POSTAL_KEY, ignoreCase = true)) {
                                        return location.address.postalCode
                                    } else
                                        if (locationParam.equals(LAT_KEY, ignoreCase = true)) {
                                            return location.latitude
                                        } else
                                            if (locationParam.equals(LON_KEY, ignoreCase = true)) {
                                                return location.longitude
                                            } else
                                                if (locationParam.equals(LP_LAT_KEY, ignoreCase = true)) {
                                                    // Scaling by 1000, rounding to the nearest whole
                                                    // number and dividing back keeps three decimals. For
                                                    // example, 48.85837 becomes 48858.37, then 48858,
                                                    // then 48.858.
                                                    return Math.round(location.latitude * 1000.0) / 1000.0
                                                } else
                                                    if (locationParam.equals(LP_LON_KEY, ignoreCase = true)) {
                                                        // Longitude uses the same three-decimal rounding;
                                                        // for example, 2.29448 becomes 2294.48, then 2294,
                                                        // then 2.294.
                                                        return Math.round(location.longitude * 1000.0) / 1000.0
                                                    } else
                                                        if (locationParam.equals(ALT_KEY, ignoreCase = true)) {
                                                            // Altitude is read in meters. It stays in meters
                                                            // when isMetric(exp) is true, otherwise it is
                                                            // converted to feet.
                                                            return if (isMetric(exp))
                                                                // Both branches round to a whole number, so altitude
                                                                // output never carries decimals.
                                                                Math.round(location.altitude)
                                                            else
                                                                Math.round(UnitHelper.metersToFeet(location.altitude))
                                                        } else
                                                            if (locationParam.equals(ALT_METERS_KEY, ignoreCase = true)) {
                                                                // altm ignores isMetric and yields whole meters
                                                                // whatever the unit setting.
                                                                return Math.round(location.altitude)
                                                            } else
                                                                if (locationParam.equals(SPEED_KEY, ignoreCase = true)) {
                                                                    // Speed is read in meters per second and converted
                                                                    // to km/h or mph by the same isMetric(exp) check.
                                                                    return if (isMetric(exp))
                                                                        Math.round(UnitHelper.msToKmh(location.speed.toDouble()))
                                                                    else
                                                                        Math.round(UnitHelper.msToMph(location.speed.toDouble()))
                                                                } else
                                                                    if (locationParam.equals(SPEED_METERS_KEY, ignoreCase = true)) {
                                                                        // spdm skips conversion and only rounds the raw
                                                                        // meters-per-second speed.
                                                                        return Math.round(location.speed)
                                                                    } else
                                                                        if (locationParam.equals(SPEED_UNIT_KEY, ignoreCase = true)) {
                                                                            // This label follows the same isMetric check as the
                                                                            // spd branch, so a template that appends it after a
                                                                            // spd value shows a matching unit.
                                                                            return if (isMetric(exp)) "kmh" else "mph"
                                                                        } else
                                                                            if (locationParam.equals(TIMESTAMP_KEY, ignoreCase = true)) {
                                                                                // Times are expressed in the zone of the context's
                                                                                // time, which can differ from the location's own
                                                                                // zone.
                                                                                return location.toDateTime(exp.kContext.time.zone)
                                                                            } else
                                                                                if (locationParam.equals(UPDATE_KEY, ignoreCase = true)) {
                                                                                    // The address's last update time is given in the
                                                                                    // same context zone used for timestamp.
                                                                                    return location.address.getLastUpdateTime(exp.kContext.time.zone)
                                                                                } else
                                                                                    throw FunctionException("Invalid location parameter: $locationParam")
        } catch (nse: NoSuchElementException) {
            // Only NoSuchElementException is caught, so the FunctionException for an unknown
            // option passes through with its own message.
            throw FunctionException("Invalid number of arguments")
        }

    }

    override fun getIcon(): Int {
        return R.drawable.ic_function_li
    }

    /**
     * Keys are matched by whole-string equality, not by prefix, so spd, spdm and spdu, or alt and
     * altm, never shadow one another despite sharing a stem.
     */
    companion object {
        private val TIMESTAMP_KEY = "timestamp"
        private val UPDATE_KEY = "update"
        private val LAT_KEY = "lat"
        private val LON_KEY = "lon"
        private val LP_LAT_KEY = "lplat"
        private val LP_LON_KEY = "lplon"
        private val ALT_KEY = "alt"
        private val ALT_METERS_KEY = "altm"
        private val SPEED_KEY = "spd"
        private val SPEED_METERS_KEY = "spdm"
        private val SPEED_UNIT_KEY = "spdu"
        private val LOC_KEY = "loc"
        private val NEIGH_KEY = "neigh"
        private val ADDR_KEY = "addr"
        private val COUNTRY_KEY = "country"
        private val CCODE_KEY = "ccode"
        private val ADMIN_KEY = "admin"
        private val POSTAL_KEY = "postal"
    }
}
