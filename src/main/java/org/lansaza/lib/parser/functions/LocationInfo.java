/*
 * Answers the "li" function by reading one field from the context's current location data. The
 * single argument is trimmed and compared case-insensitively against a fixed set of names. Address
 * fields come from the location's address object; coordinates, altitude and speed come from the
 * location itself. Altitude and speed follow the unit system reported by isMetric, except for altm
 * and spdm. An unknown name raises FunctionException.
 */
package org.lansaza.lib.parser.functions;

import com.mikepenz.iconics.typeface.IIcon;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.lansaza.engine.R;
import org.lansaza.lib.KConfig;
import org.lansaza.lib.location.LocationData;
import org.lansaza.lib.parser.ExpressionContext;
import org.lansaza.lib.utils.UnitHelper;

public class LocationInfo extends DocumentedFunction {

    public LocationInfo() {
        // Takes exactly one argument, the field name. Besides the listed examples, evaluate also
        // accepts "timestamp" and "update".
        super("li", R.string.function_location, 1);
        addArgument(ArgType.OPTION, "type", R.string.function_location_arg_param, false);
        addExample("loc", R.string.function_location_example_l);
        addExample("country", R.string.function_location_example_c);
        addExample("ccode", R.string.function_location_example_cc);
        addExample("addr", R.string.function_location_example_a);
        addExample("admin", R.string.function_location_example_aa);
        addExample("postal", R.string.function_location_example_pc);
        addExample("spd", R.string.function_location_example_spd);
        addExample("spdm", R.string.function_location_example_spdm);
        addExample("spdu", R.string.function_location_example_spdu);
        addExample("alt", R.string.function_location_example_alt);
        addExample("altm", R.string.function_location_example_altm);
        addExample("lat", R.string.function_location_example_lat);
        addExample("lon", R.string.function_location_example_lon);
        addExample("lplat", R.string.function_location_example_lat_lp);
        addExample("lplon", R.string.function_location_example_lon_lp);
    }

    @Override
    public Object evaluate(Iterator<Object> args, ExpressionContext expCtx) throws FunctionException {
        // The flags are merged only while the context is tracking.
        if (expCtx.isTracking()) {
            expCtx.mergeUpdateFlags(64L);
            expCtx.mergeUpdateFlags(524288L);
            expCtx.addFeatureFlags(4);
        }
        try {
            String type = args.next().toString().trim();
            // Every branch reads from this one location object; the address names go through
            // getAddress().
            LocationData locationData = expCtx.getKContext().getLocation();
            KConfig.getInstance(expCtx.getContext());
            if ("loc".equalsIgnoreCase(type)) {
                return locationData.getAddress().getLocality();
            }

            if ("addr".equalsIgnoreCase(type)) {
                return locationData.getAddress().getAddressLine();
            }

            if ("country".equalsIgnoreCase(type)) {
                return locationData.getAddress().getCountry();
            }

            if ("ccode".equalsIgnoreCase(type)) {
                return locationData.getAddress().getCountryCode();
            }

            if ("admin".equalsIgnoreCase(type)) {
                return locationData.getAddress().getAdminArea();
            }

            if ("postal".equalsIgnoreCase(type)) {
                return locationData.getAddress().getPostalCode();
            }

            if ("lat".equalsIgnoreCase(type)) {
                return locationData.getLatitude();
            }

            if ("lon".equalsIgnoreCase(type)) {
                return locationData.getLongitude();
            }

            if ("lplat".equalsIgnoreCase(type)) {
                // Rounds to three decimals: 51.50735 becomes 51507.35, then 51507, then 51.507.
                // Plain lat and lon return full precision.
                return Math.round(locationData.getLatitude() * 1000.0) / 1000.0;
            }

            if ("lplon".equalsIgnoreCase(type)) {
                return Math.round(locationData.getLongitude() * 1000.0) / 1000.0;
            }

            if ("alt".equalsIgnoreCase(type)) {
                if (isMetric(expCtx)) {
                    // Metric altitude rounds the raw value. Imperial altitude is converted with
                    // metersToFeet first, so the raw altitude is in meters.
                    return Math.round(locationData.getAltitude());
                }
                return Math.round(UnitHelper.metersToFeet(locationData.getAltitude()));
            }

            if ("altm".equalsIgnoreCase(type)) {
                // altm always rounds the raw value, whatever the unit setting.
                return Math.round(locationData.getAltitude());
            }

            if ("spd".equalsIgnoreCase(type)) {
                if (isMetric(expCtx)) {
                    // The msToKmh and msToMph conversions take the raw speed as meters per second;
                    // spdm returns that raw value rounded.
                    return Math.round(UnitHelper.msToKmh(locationData.getSpeed()));
                } else {
                    return Math.round(UnitHelper.msToMph(locationData.getSpeed()));
                }
            }

            if ("spdm".equalsIgnoreCase(type)) {
                return Math.round(locationData.getSpeed());
            }

            if ("spdu".equalsIgnoreCase(type)) {
                // These labels match the two branches of spd.
                return isMetric(expCtx) ? "kmh" : "mph";
            }


            if ("timestamp".equalsIgnoreCase(type)) {
                // timestamp and update both pass the context's current time value along to the
                // data objects.
                return locationData.getTimestamp(expCtx.getKContext().getDateTime().b());
            }

            if ("update".equalsIgnoreCase(type)) {
                return locationData.getAddress().getUpdateTime(expCtx.getKContext().getDateTime().b());
            }

            throw new FunctionException("Invalid location parameter: " + type);
        } catch (NoSuchElementException e) {
            throw new FunctionException("Invalid number of arguments");
        }
    }

    @Override
    public IIcon getIcon() {
        return CommunityMaterial.Icon.cmd_map_marker;
    }

}
