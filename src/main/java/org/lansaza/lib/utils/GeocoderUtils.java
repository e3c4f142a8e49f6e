package org.lansaza.lib.utils;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.StringReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lansaza.lib.KConfig;
import org.lansaza.lib.KLog;
import org.xml.sax.InputSource;

import static java.lang.String.format;
import static org.apache.commons.lang3.StringUtils.capitalize;
import static org.apache.commons.lang3.StringUtils.isEmpty;

/**
 * Utility functions for Geocoding support
 */
public class GeocoderUtils {

    /**
     * Tag for the warning and debug logs written when a lookup fails.
     */
    private static final String logTag = KLog.makeLogTag(GeocoderUtils.class);

    /**
     * Returns an Address object for a given location string address. The method differ from
     * fromLocation by using Google APIs instead of local geocoder API
     *
     * @param context A context
     * @param address Location string
     * @return an Address object
     * @throws IllegalArgumentException if address resolution fails
     */
    public static Address fromName(Context context, String address) throws IllegalArgumentException {
        // Any web failure falls through to the platform Geocoder below: no network, bad JSON or no
        // results (getJSONObject(0) throws on an empty array).
        try {
            if (!NetworkUtils.isNetworkAvailable(context)) {
                throw new NetworkErrorException("No Connection");
            }

            String body = new HTTPCall.Builder(context,
                    format("https://maps.googleapis.com/maps/api/geocode/json?address=%s&ka", URLEncoder.encode(address, "UTF-8")))
                    .build()
                    .fetchAsString();

            JSONObject jsonObject = new JSONObject(body);
            JSONArray jsonArray = jsonObject.getJSONArray("results");
            return parseAddress(jsonArray.getJSONObject(0), KConfig.getInstance(context).getLocale());
        } catch (Exception ex) {
            Geocoder fwGeo = new Geocoder(context, KConfig.getInstance(context).getLocale());
            // Up to three platform attempts. Each attempt's exception is swallowed so the next one
            // runs, and the first non-empty result is returned.
            for (int i = 0; i < 3; i++) {
                try {
                    List<Address> fwAddresses = fwGeo.getFromLocationName(address, 1);
                    if (fwAddresses.size() > 0) {
                        return fwAddresses.get(0);
                    }
                } catch (Exception e) {
                }
            }
            KLog.w(logTag, "Unable to resolve address: " + address, ex);
            // The message comes from the web-lookup failure, not from the platform geocoder
            // attempts.
            throw new IllegalArgumentException(ex.getMessage());
        }
    }

    /**
     * Returns an Address object for a given location coordinates. The method differ from
     * fromName by using Google Api instead of local geocoder API
     *
     * @param context   A context
     * @param latitude  The location latitude
     * @param longitude The location longitude
     * @return an Address object
     * @throws IllegalArgumentException if address resolution fails
     */
    public static Address fromLocation(Context context, Double latitude, Double longitude) throws IllegalArgumentException {
        try {
            if (!NetworkUtils.isNetworkAvailable(context)) {
                throw new NetworkErrorException("No Connection");
            }

            String body = new HTTPCall.Builder(context,
                    format("https://maps.googleapis.com/maps/api/geocode/json?latlng=%s,%s",
                            latitude, longitude))
                    .build()
                    .fetchAsString();

            // A null body or an empty result list is raised as an exception so the catch below
            // tries the platform geocoder instead.
            if (body == null) {
                throw new IllegalArgumentException("Unable to resolve address");
            }

            JSONObject jsonObject = new JSONObject(body);
            JSONArray jsonArray = jsonObject.getJSONArray("results");
            if (jsonArray == null || jsonArray.length() == 0) {
                throw new IllegalArgumentException("Unable to resolve address");
            }

            return parseAddress(jsonArray.getJSONObject(0), KConfig.getInstance(context).getLocale());
        } catch (Exception e) {
            Geocoder rvGeo = new Geocoder(context, KConfig.getInstance(context).getLocale());
            // Same three-attempt fallback as fromName. Exceptions from each attempt are ignored.
            for (int i = 0; i < 3; i++) {
                try {
                    List<Address> rvAddresses = rvGeo.getFromLocation(latitude, longitude, 1);
                    if (rvAddresses.size() > 0) {
                        return rvAddresses.get(0);
                    }
                } catch (Exception ignore) {
                }
            }
            KLog.w(logTag, "Unable to resolve location: " + latitude + "/" + longitude, e);
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /**
     * Returns the timezone representing the given coordinates, resolved through the API
     *
     * @param context   A context
     * @param latitude  The location latitude
     * @param longitude The location longitude
     * @return The TimeZone if found
     */
    public static String findTimezoneId(Context context, double latitude, double longitude) {
        // Returns null with no network, a null body or any error. It has no platform fallback.
        try {
            if (!NetworkUtils.isNetworkAvailable(context)) {
                throw new NetworkErrorException("No Connection");
            }

            String url = String.format("https://maps.googleapis.com/maps/api/timezone/xml?location=%s,%s&timestamp=1",
                    URLEncoder.encode(Double.toString(latitude), "UTF-8"),
                    URLEncoder.encode(Double.toString(longitude), "UTF-8"));

            String body = new HTTPCall.Builder(context, url).build().fetchAsString();
            if (body != null) {
                XPath xPath = XPathFactory.newInstance().newXPath();
                // XPath string evaluation gives "" rather than null when the response has no
                // time_zone_id node.
                return xPath.compile("//time_zone_id/text()")
                        .evaluate(new InputSource(new StringReader(body)));
            }
        } catch (Exception e) {
            KLog.d(logTag, "Unable to resolve TimeZone", e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Extracts the location name with format <LocalityName>, <CountryCode> according to the
     * available data inside the given Address object
     *
     * @param address An Address object
     * @return The location name string.
     * @see #extractLocality(Address) for full options details
     */
    public static String extractLocalityName(Address address) {
        // The country code is preferred over the country name. Only the first character is
        // upper-cased, e.g. locality "paris" with code "FR" gives "Paris, FR".
        String country = !isEmpty(address.getCountryCode()) ? address.getCountryCode() :
                !isEmpty(address.getCountryName()) ? address.getCountryName() : null;
        return capitalize(country == null ? extractLocality(address) :
                String.format("%s, %s", extractLocality(address), country));
    }

    /**
     * Extracts the location name according to the available data inside the given Address object
     *
     * @param a An Address object
     * @return The location string.
     */
    public static String extractLocality(Address a) {
        // Falls back from the narrowest available area to the widest. Returns "" when all four are
        // empty.
        return !isEmpty(a.getLocality()) ? a.getLocality() :
                !isEmpty(a.getSubLocality()) ? a.getSubLocality() :
                        !isEmpty(a.getSubAdminArea()) ? a.getSubAdminArea() :
                                !isEmpty(a.getAdminArea()) ? a.getAdminArea() :
                                        "";
    }

    /**
     * Creates an Address object from a JSON geocoding result.
     *
     * @param rootObject A JSON node describing an address
     * @param locale     The locale
     * @return A newly created Address object
     * @throws JSONException when a parsing error occurs
     */
    private static Address parseAddress(JSONObject rootObject, Locale locale) throws JSONException {
        Address result = new Address(locale);
        String premise = "";
        String route = "";
        String streetNo = "";

        // Missing geometry or location throws a JSONException, which the callers handle by falling
        // back to the platform geocoder.
        result.setLongitude(rootObject.getJSONObject("geometry").getJSONObject("location").getDouble("lng"));
        result.setLatitude(rootObject.getJSONObject("geometry").getJSONObject("location").getDouble("lat"));

        if (rootObject.has("address_components")) {
            JSONArray addressComponents = rootObject.getJSONArray("address_components");
            for (int count = 0; count < addressComponents.length(); count++) {
                JSONObject component = addressComponents.getJSONObject(count);

                if (component.has("types")) {

                    List<String> types = new ArrayList<>();
                    JSONArray typesArray = component.getJSONArray("types");

                    for (int j = 0; j < typesArray.length(); j++) {
                        types.add(typesArray.getString(j));
                    }

                    // Every field keeps the first component carrying its type, because the isEmpty
                    // guards ignore later matches. Component order therefore decides which value
                    // is kept.
                    if (isEmpty(result.getLocality()) &&
                            types.contains("locality")) {
                        result.setLocality(component.optString("long_name"));
                    }

                    if (isEmpty(result.getCountryName()) &&
                            types.contains("country")) {
                        result.setCountryName(component.optString("long_name"));
                    }

                    // Country name and code come from the same component: long_name becomes the
                    // name and short_name becomes the code.
                    if (isEmpty(result.getCountryCode()) &&
                            types.contains("country")) {
                        result.setCountryCode(component.optString("short_name"));
                    }

                    if (isEmpty(result.getSubLocality()) &&
                            types.contains("sublocality")) {
                        result.setSubLocality(component.optString("long_name"));
                    }

                    // The neighborhood value is stored as the sub-thoroughfare.
                    if (isEmpty(result.getSubThoroughfare()) &&
                            types.contains("neighborhood")) {
                        result.setSubThoroughfare(component.optString("long_name"));
                    }

                    if (isEmpty(result.getAdminArea()) &&
                            types.contains("administrative_area_level_1")) {
                        result.setAdminArea(component.optString("long_name"));
                    }

                    // Level 2 and level 3 areas compete for the same field, and whichever comes
                    // first wins.
                    if (isEmpty(result.getSubAdminArea()) &&
                            (types.contains("administrative_area_level_2") ||
                                    types.contains("administrative_area_level_3"))) {
                        result.setSubAdminArea(component.optString("long_name"));
                    }

                    if (isEmpty(result.getPostalCode()) &&
                            types.contains("postal_code")) {
                        result.setPostalCode(component.optString("long_name"));
                    }

                    if (isEmpty(premise) &&
                            types.contains("premise")) {
                        premise = component.optString("long_name");
                    }

                    if (isEmpty(route) &&
                            types.contains("route")) {
                        route = component.optString("long_name");
                    }

                    if (isEmpty(streetNo) &&
                            types.contains("street_number")) {
                        streetNo = component.optString("long_name");
                    }
                }
            }

            // Premise is the default line and may be "". It is replaced below only when a route
            // exists.
            result.setAddressLine(0, premise);

            // For example, route "Main St", premise "Tower" and number "5" give "Tower/5 Main St"
            // for US and "Main St, Tower/5" elsewhere.
            if (!isEmpty(route)) {
                if (!isEmpty(premise)) {
                    if (!isEmpty(streetNo)) {
                        route = joinAddressLine(route, premise + "/" + streetNo);
                    } else {
                        route = joinAddressLine(route, premise);
                    }
                } else {
                    if (!isEmpty(streetNo)) {
                        route = joinAddressLine(route, streetNo);
                    }
                }
                result.setAddressLine(0, route);
            }
        }
        return result;
    }

    /**
     * Uses the device default locale, not the locale passed to parseAddress.
     */
    private static String joinAddressLine(String street, String number) {
        // Number goes before the street for UK, US, PL and AU locales
        Locale locale = Locale.getDefault();
        // UK and US must match exactly in language and country, for example en_GB. PL and AU are
        // matched on the country alone.
        if (locale.equals(Locale.UK) || locale.equals(Locale.US)
                || locale.getCountry().equals("PL") || locale.getCountry().equals("AU")) {
            return number + " " + street;
        }
        return street + ", " + number;
    }
}
