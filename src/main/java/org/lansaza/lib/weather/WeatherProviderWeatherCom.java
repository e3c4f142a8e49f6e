/*
 * Fetches current conditions and daily forecasts from an XML weather service in two HTTP steps.
 * The request's place is first turned into a city ID by a search call, first trying locality,
 * admin area and country together and then locality alone; the ID is cached for the life of the
 * process. The forecast document for that ID is then downloaded once and parsed twice by separate
 * pull-parser passes, one reading the "cc" block and one reading every "day" block. Both URLs are
 * built on BASE_URL and then rebased onto the URL held in WeatherPrefs. An analytics event records
 * whether a body was obtained.
 */
package org.lansaza.lib.weather;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.lansaza.api.weather.model.WeatherCode;
import org.lansaza.api.weather.model.WeatherDailyForecast;
import org.lansaza.api.weather.model.WeatherInstant;
import org.lansaza.api.weather.model.WeatherRequest;
import org.lansaza.api.weather.model.WeatherResponse;
import org.lansaza.config.WeatherPrefs;
import org.lansaza.http.ApiClient;
import org.lansaza.lib.analytics.AnalyticsEventBuilder;
import org.lansaza.lib.Logger;
import org.lansaza.lib.remoteconfig.ConfigCache;
import org.lansaza.lib.utils.UnitHelper;
import org.lansaza.lib.utils.NumberUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class WeatherProviderWeatherCom implements WeatherProvider {

    private static final String TAG = Logger.getTag(WeatherProviderWeatherCom.class);

    /**
     * Acts as a placeholder prefix: each formatted URL has this prefix replaced with WeatherPrefs'
     * weather URL, so the templates below must keep starting with BASE_URL.
     */
    private static final String BASE_URL = "http://wxdata.weather.com/wxdata";
    private static final String URL_WEATHER = BASE_URL + "/weather/local/%s?unit=m&dayf=15&cc=*&locale=%s";
    private static final String URL_SEARCH = BASE_URL + "/search/search?where=%s";

    /**
     * Shared across the whole process and keyed by the full search query, so region, country and
     * search width all affect a hit. Entries are never removed.
     */
    private static final HashMap<String, String> sCityIDCache = new HashMap<>();

    /**
     * Returns the id attribute of the first "loc" element in the search result; any empty query,
     * empty body, parse error or result without a "loc" element ends in a WeatherException.
     */
    private static String findCityId(Context context, WeatherRequest request, boolean wideSearch) throws WeatherException {

        String query;

        // The wide search sends only the locality, for callers whose region or country made the
        // narrow search fail.
        if (wideSearch) {
            query = request.getLocality();
        } else {
            // Narrow query, for example locality "Springfield", admin area "IL", country "US"
            // gives "Springfield,IL,US"; without an admin area it gives "Springfield,US".
            query = request.getLocality();
            if (!TextUtils.isEmpty(request.getAdminArea())) {
                query += "," + request.getAdminArea();
            }
            query += "," + request.getCountry();
        }

        // Commas are stripped before the emptiness test, so a query made only of separators such
        // as "," counts as empty.
        if (query == null || TextUtils.isEmpty(query.replace(",", ""))) {
            throw new WeatherException("Location is empty, cannot search ID");
        }

        // Check if we already had an answer before
        if (sCityIDCache.containsKey(query)) {
            return sCityIDCache.get(query);
        }

        // The comma is kept literal by Uri.encode, so the separators reach the server unescaped
        // while spaces and other characters are percent-encoded.
        String url = String.format(Locale.US, URL_SEARCH, Uri.encode(query, ","))
                .replace(BASE_URL, WeatherPrefs.Statics.get(context).getWeatherComUrl());

        String body = ApiClient.createFromUrl(context, url).fetchBody();
        if (body != null && body.length() > 0) {
            try {
                StringReader sr = new StringReader(body);
                XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory.newInstance();
                XmlPullParser parser = xmlFactoryObject.newPullParser();
                parser.setInput(sr);

                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            // Only the first match is used and cached; later "loc" candidates in
                            // the same result are ignored.
                            if ("loc".equals(parser.getName())) {
                                String cityId = parser.getAttributeValue(null, "id");
                                sCityIDCache.put(query, cityId);
                                return cityId;
                            }
                            break;
                    }
                    eventType = parser.next();
                }
            } catch (XmlPullParserException | IOException e) {
                throw new WeatherException(e.getMessage());
            }
        }
        // Reached when the body is empty or the document has no "loc" element.
        throw new WeatherException("Unable to find ID for location: " + request.getLocality());
    }

    private static WeatherCode toWeatherCode(int code) {
        return WeatherCode.get(code);
    }

    /**
     * Tracks the latest open tag and the enclosing sub-block (wind, bar, moon, uv) so that short
     * tags like "d", "s", "r" and "i" are read only inside their block, while "tmp", "t", "icon"
     * and "hmid" are read only outside any block.
     */
    private static WeatherInstant parseCurrentConditions(String xml) throws WeatherException {
        String lastTag = "";
        String moduleTag = null;
        boolean inCC = false;

        WeatherInstant current = new WeatherInstant();

        try {
            XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory.newInstance();
            XmlPullParser parser = xmlFactoryObject.newPullParser();
            parser.setInput(new StringReader(xml));
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                String text;
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        lastTag = parser.getName();
                        if ("wind".equals(lastTag)
                                || "bar".equals(lastTag)
                                || "moon".equals(lastTag)
                                || "uv".equals(lastTag)) {
                            moduleTag = lastTag;
                        }
                        // Text is ignored until the "cc" element opens, which keeps same-named
                        // tags elsewhere in the document from being read as current conditions.
                        if ("cc".equals(lastTag)) {
                            inCC = true;
                        }
                        break;
                    case XmlPullParser.TEXT:
                        // Text is trimmed before parsing; numbers that fail to parse become 0
                        // through NumberUtils' default.
                        if (inCC && !StringUtils.isEmpty(lastTag)) {
                            text = StringUtils.trim(parser.getText());
                            if (StringUtils.isEmpty(moduleTag) && "tmp".equals(lastTag)) {
                                current.setTemperature(NumberUtils.parseInt(text, 0));
                            } else if (StringUtils.isEmpty(moduleTag) && "t".equals(lastTag)) {
                                current.setCondition(text);
                            } else if (StringUtils.isEmpty(moduleTag) && "icon".equals(lastTag)) {
                                current.setCode(toWeatherCode(NumberUtils.parseInt(text, 0)));
                            } else if (StringUtils.isEmpty(moduleTag) && "hmid".equals(lastTag)) {
                                current.setHumidity(NumberUtils.parseInt(text, 0));
                            } else if ("wind".equals(moduleTag) && "d".equals(lastTag)) {
                                current.setWindDeg(NumberUtils.parseInt(text, 0));
                            } else if ("wind".equals(moduleTag) && "s".equals(lastTag)) {
                                // Speed is parsed as km/h (the request asks for metric units via
                                // unit=m) and stored in m/s.
                                current.setWindSpeed(UnitHelper.kmhToMs(NumberUtils.parseInt(text, 0)));
                            } else if ("bar".equals(moduleTag) && "r".equals(lastTag)) {
                                current.setPressure(NumberUtils.parseFloat(text, 0));
                            } else if ("uv".equals(moduleTag) && "i".equals(lastTag)) {
                                current.setUvIndex(NumberUtils.parseInt(text, 0));
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        text = parser.getName();
                        // Leaving a sub-block clears moduleTag to "", which StringUtils.isEmpty
                        // treats like the initial null, so top-level fields are read again.
                        if (StringUtils.equals(moduleTag, text)) {
                            moduleTag = "";
                        }
                        // Returns as soon as "cc" closes, so the daily forecasts later in the same
                        // document are not scanned here.
                        if ("cc".equals(text)) {
                            // Conditions parsed, stop!
                            return current;
                        } else {
                            // Clearing lastTag stops whitespace between elements from being stored
                            // under the tag that just closed.
                            lastTag = "";
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            // Every parser or number failure is wrapped, so callers see only WeatherException.
            throw new WeatherException(e);
        }
        return current;
    }

    /**
     * Builds one forecast per "day" element, added when that element closes, and returns them in
     * document order; no "day" elements give an empty array.
     */
    private static WeatherDailyForecast[] parseDailyForecasts(String xml) throws WeatherException {
        String lastTag = "";
        String moduleTag = "";
        boolean inDay = false;
        ArrayList<WeatherDailyForecast> forecasts = new ArrayList<>();
        WeatherDailyForecast forecast = null;

        try {
            XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory.newInstance();
            XmlPullParser parser = xmlFactoryObject.newPullParser();
            parser.setInput(new StringReader(xml));
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                String text;
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        lastTag = parser.getName();
                        if ("wind".equals(lastTag)
                                || "bar".equals(lastTag)
                                || "moon".equals(lastTag)
                                || "uv".equals(lastTag)) {
                            moduleTag = lastTag;
                        } else if ("part".equals(lastTag)) {
                            // The part's "p" attribute selects which half of the day feeds
                            // condition, code, humidity, rain chance and wind.
                            String dayPart = parser.getAttributeValue(null, "p");
                            // Use the day part, or the night part when the day had no data
                            if (forecast != null && ("d".equals(dayPart) || "n".equals(dayPart) && StringUtils.isEmpty(forecast.getCondition()))) {
                                // Because && binds before ||, this is forecast present and (day
                                // part, or night part with no condition yet); a day part with
                                // condition "Sunny" means the night part is skipped, while an
                                // empty day condition lets the night fill in.
                                inDay = true;
                            }
                        } else if ("day".equals(lastTag)) {
                            // A new object per "day" keeps each day's values separate; the
                            // previous one is already in the list.
                            forecast = new WeatherDailyForecast();
                        }
                        break;
                    case XmlPullParser.TEXT:
                        if (forecast != null && !StringUtils.isEmpty(lastTag)) {
                            text = parser.getText();
                            // High and low temperatures are taken wherever they appear in the day,
                            // whether or not a part is open.
                            if ("hi".equals(lastTag)) {
                                forecast.setMaxTemperature(NumberUtils.parseInt(text, 0));
                            } else if ("low".equals(lastTag)) {
                                forecast.setMinTemperature(NumberUtils.parseInt(text, 0));
                            } else if (inDay) {
                                if (StringUtils.isEmpty(moduleTag) && "t".equals(lastTag)) {
                                    forecast.setCondition(text);
                                } else if (StringUtils.isEmpty(moduleTag) && "icon".equals(lastTag)) {
                                    forecast.setCode(toWeatherCode(NumberUtils.parseInt(text, 0)));
                                } else if (StringUtils.isEmpty(moduleTag) && "hmid".equals(lastTag)) {
                                    forecast.setHumidity(NumberUtils.parseInt(text, 0));
                                } else if (StringUtils.isEmpty(moduleTag) && "ppcp".equals(lastTag)) {
                                    forecast.setRainChance(NumberUtils.parseInt(text, 0));
                                } else if ("wind".equals(moduleTag) && "d".equals(lastTag)) {
                                    forecast.setWindDeg(NumberUtils.parseInt(text, 0));
                                } else if ("wind".equals(moduleTag) && "s".equals(lastTag)) {
                                    forecast.setWindSpeed(UnitHelper.kmhToMs(NumberUtils.parseInt(text, 0)));
                                }
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        text = parser.getName();
                        if (StringUtils.equals(moduleTag, text)) {
                            moduleTag = "";
                        }
                        // Closing a part ends selection, so fields after it but still in the day
                        // are not read as part data.
                        if ("part".equals(text)) {
                            inDay = false;
                        }
                        // A day is added only when its closing tag is seen; a document cut off
                        // mid-day loses that day.
                        if ("day".equals(text) && forecast != null) {
                            forecasts.add(forecast);
                        }
                        // Reset on every closing tag, unlike the current-conditions pass which
                        // keeps lastTag when "cc" closes.
                        lastTag = "";
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            throw new WeatherException(e);
        }
        // Converts the collected list to an array, keeping the order the days appeared in.
        return forecasts.toArray(new WeatherDailyForecast[0]);
    }

    /**
     * Resolves a city ID, downloads the forecast document for it, and parses current conditions
     * and daily forecasts from that one body; failures before a body arrives are logged to
     * analytics as unsuccessful and thrown as WeatherException.
     */
    @Override
    public WeatherResponse getWeather(
            Context context,
            ConfigCache configCache,
            WeatherRequest request) throws WeatherException {

        AnalyticsEventBuilder analytics = new AnalyticsEventBuilder(context, "provider_update")
                .setTransactionKey("nokey", "app")
                .setItemId("WeatherCom")
                .setLocation(request.getLatitude(), request.getLongitude());

        String cityId;
        try {
            // Narrow search first (locality, admin area, country), to prefer the most specific
            // match.
            cityId = findCityId(context, request, false);
        } catch (WeatherException e1) {
            // Retried with the locality alone; if that fails too, the second exception is the one
            // logged and thrown.
            try {
                cityId = findCityId(context, request, true);
            } catch (WeatherException e2) {
                analytics.setTransactionSuccess(false).logEvent();
                throw e2;
            }
        }

        // The template fixes metric units, 15 forecast days and all current-condition data; only
        // the city ID and the request language vary.
        String url = String.format(Locale.US, URL_WEATHER, cityId, request.getLang())
                .replace(BASE_URL, WeatherPrefs.Statics.get(context).getWeatherComUrl());
        String body = ApiClient.createFromUrl(context, url).fetchBody();
        // StringUtils.isEmpty covers both a null and an empty body.
        if (StringUtils.isEmpty(body)) {
            analytics.setTransactionSuccess(false).logEvent();
            throw new WeatherException("Unable to download weather data");
        } else {
            // Success is logged as soon as a body arrives, before either parse runs.
            analytics.setTransactionSuccess(true).logEvent();
        }
        // The same body is parsed twice; the first pass stops at the end of "cc", the second scans
        // the whole document for "day" elements.
        WeatherInstant current = parseCurrentConditions(body);
        WeatherDailyForecast[] forecast = parseDailyForecasts(body);

        // The city ID from the search is used as the location name.
        return new WeatherResponse.Builder(current)
                .setDailyForecasts(forecast)
                .setLocationName(cityId)
                .build();
    }
}
