package org.lansaza.lib.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;
import org.lansaza.lib.Logger;

public class UnitHelper {

    private final static String TAG = Logger.makeLogTag(UnitHelper.class);

    /**
     * Convert HSL color to Integer using the given alpha for the resulting RGB
     */
    public static int hslToRgb(int alpha, float hsl[]) {
        float h = hsl[0];
        float s = hsl[1];
        float l = hsl[2];
        float r, g, b;

        float c = (1 - Math.abs(2 * l - 1)) * s;
        float hc = h / 60.0f;
        // The nested checks reduce hc to hc mod 2 for the six sectors. Hue 360 gives hc=6, the
        // last branch and x=0, which is red.
        float x = c * (1 - Math.abs((hc >= 4.0f ? hc - 4 : (hc >= 2.0f ? hc - 2 : hc)) - 1));
        r = 0;
        g = 0;
        b = 0;
        if (hc < 1.0f) {
            r = c;
            g = x;
        } else if (hc < 2.0f) {
            r = x;
            g = c;
        } else if (hc < 3.0f) {
            g = c;
            b = x;
        } else if (hc < 4.0f) {
            g = x;
            b = c;
        } else if (hc < 5.0f) {
            r = x;
            b = c;
        } else {
            r = c;
            b = x;
        }
        float m = (l - c / 2);
        r += m;
        g += m;
        b += m;

        // Adding 0.5 before the int cast rounds each channel to the nearest value.
        return alpha << 24 | (int) ((r * 255 + 0.5f)) << 16 | (int) ((g * 255 + 0.5f)) << 8 | (int) ((b * 255 + 0.5f));
    }

    /**
     * Convert RGB color to HSL array
     */
    public static void rgbToHsl(int rgb, float hsl[]) {
        float r = ((rgb & 0x00FF0000) >> 16) / 255.0f;
        float g = ((rgb & 0x0000FF00) >> 8) / 255.0f;
        float b = ((rgb & 0x000000FF)) / 255.0f;
        float max = Math.max(Math.max(r, g), b);
        float min = Math.min(Math.min(r, g), b);
        float c = max - min;
        float h = 0;
        float l = (max + min) * 0.5f;
        float s = 0;

        if (c != 0) {
            if (max == r) {
                h = (g - b) / c;
                if (h < 0) {
                    h += 6;
                }
            } else if (max == g) {
                h = 2 + (b - r) / c;
            } else if (max == b) {
                h = 4 + (r - g) / c;
            }
            h *= 60.0f;
        }
        if (c != 0) {
            s = c / (1 - Math.abs(2 * l - 1));
        }
        hsl[0] = h;
        hsl[1] = s;
        hsl[2] = l;
    }

    /**
     * Convert from fahrenheit degrees to celsius
     */
    public static double fahrenheitToCelsius(double temp) {
        // Example: 212 gives 100.
        return (5d / 9d) * (temp - 32d);
    }

    /**
     * Convert celsius degrees to fahrenheit
     */
    public static double celsiusToFahrenheit(double temp) {
        return (1.8d * temp) + 32d;
    }

    /**
     * Convert pixel size to density independent pixels
     */
    public static int pxToDp(float px, Context context) {
        Resources r = context.getResources();
        // Truncates toward zero. At 480 dpi, 300px gives 100dp.
        return (int) (px / (r.getDisplayMetrics().densityDpi / 160f));
    }

    /**
     * Converts a decimal color (rgba) into hex color (#aarrgbb)
     */
    public static String argbToHex(int color) {
        String a = Integer.toHexString(Color.alpha(color));
        String r = Integer.toHexString(Color.red(color));
        String g = Integer.toHexString(Color.green(color));
        String b = Integer.toHexString(Color.blue(color));
        // Each channel is padded to two digits. Example: 0x80FF0000 gives "#80FF0000".
        String hex = (a.length() == 1 ? ("0" + a) : a)
                + (r.length() == 1 ? ("0" + r) : r)
                + (g.length() == 1 ? ("0" + g) : g)
                + (b.length() == 1 ? ("0" + b) : b);
        return "#" + hex.toUpperCase();
    }

    /**
     * Parse a color hex string into a decimal color (rgba)
     */
    public static int parseHexColor(String color) throws IllegalArgumentException {
        color = color.trim();
        if (!color.startsWith("#")) {
            color = "#" + color;
        }
        // With the leading '#', parseColor accepts only 6 or 8 hex digits and throws
        // IllegalArgumentException for anything else.
        return Color.parseColor(color);
    }

    /**
     * Parse a string into a color, fallbacking to a default color
     */
    public static int parseColorOrDefault(String value, int defaultValue) {
        if (StringUtils.isEmpty(value)) {
            return defaultValue;
        }

        // Keeps only letters and digits, so "#ff-00-00" becomes "ff0000". Input made only of
        // symbols, such as "#", leaves nothing, hence the second check.
        StringBuilder build = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (Character.isLetter(c) || Character.isDigit(c)) {
                build.append(c);
            }
        }
        if (StringUtils.isEmpty(build)) {
            return defaultValue;
        }

        try {
            return UnitHelper.parseHexColor(build.toString());
        } catch (IllegalArgumentException e) {
            Logger.warn(TAG, "Invalid color: " + value);
            return defaultValue;
        }
    }

    /**
     * Converts a decimal color (rgb) into hex color
     */
    public static String rgbToHex(int color) {
        String r = Integer.toHexString(Color.red(color));
        String g = Integer.toHexString(Color.green(color));
        String b = Integer.toHexString(Color.blue(color));
        String hex = (r.length() == 1 ? ("0" + r) : r)
                + (g.length() == 1 ? ("0" + g) : g)
                + (b.length() == 1 ? ("0" + b) : b);
        return "#" + hex.toUpperCase();
    }

    /**
     * Format double number to fixed decimal
     */
    public static String formatDecimal(double decimal) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        // The separator is always '.', whatever the locale.
        symbols.setDecimalSeparator('.');

        DecimalFormat decimalFormat = new DecimalFormat("0.######", symbols);
        // Keeps up to six decimals, rounding toward negative infinity, and drops trailing zeros.
        // Example: 1.23456789 gives "1.234567" and 2.50 gives "2.5".
        decimalFormat.setRoundingMode(RoundingMode.FLOOR);

        return decimalFormat.format(decimal);
    }

    /**
     * Convert density independent pixels to actual pixels
     */
    public static int dpToPx(float dp, Context context) {
        Resources r = context.getResources();
        // Rounds to the nearest pixel, unlike pxToDp, which truncates.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Converts Kilometer per hour to metre per second
     *
     * @param kmph speed in km/h
     * @return speed in m/s
     */
    public static float kmhToMs(float kmph) {
        return kmph / 3.6f;
    }

    /**
     * Converts Metre per second to Kilometer per hour
     *
     * @param ms speed in m/s
     * @return speed in km/h
     */
    public static double msToKmh(double ms) {
        return ms * 3.6f;
    }

    /**
     * Converts Metre per second to mile per hour
     *
     * @param ms speed in m/s
     * @return speed in mph
     */
    public static double msToMph(double ms) {
        return ms * 2.23693629f;
    }

    /**
     * Convert meters to feets
     */
    public static double metersToFeet(double meters) {
        return meters * 3.2808399f;
    }

    /**
     * Formats a size (in bytes), supports dynamic or fixed units
     */
    public static Object formatSize(long bytes, SizeUnit desiredUnit) {
        if (desiredUnit == SizeUnit.BYTE) {
            return bytes;
        }
        if (desiredUnit == SizeUnit.KILO) {
            return bytes / Math.pow(1024, 1);
        }
        if (desiredUnit == SizeUnit.MEGA) {
            return bytes / Math.pow(1024, 2);
        }
        if (desiredUnit == SizeUnit.GIGA) {
            return bytes / Math.pow(1024, 3);
        }
        if (bytes < 1024) {
            return bytes + "b";
        }
        if (bytes < Math.pow(1024, 2)) {
            return String.format(Locale.getDefault(), "%.2fkb", bytes / Math.pow(1024, 1));
        }
        if (bytes < Math.pow(1024, 3)) {
            return String.format(Locale.getDefault(), "%.2fmb", bytes / Math.pow(1024, 2));
        }
        return String.format(Locale.getDefault(), "%.2fgb", bytes / Math.pow(1024, 3));
    }

    /**
     * Returns distance in km between two points on a sphere
     *
     * @param lat1 Latitude of first point in degrees
     * @param lat2 Latitude of second point in degrees
     * @param lon1 Longitude of first point in degrees
     * @param lon2 Longitude of second point in degrees
     */
    public static double haversineDistance(double lat1, double lat2, double lon1, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
                        Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return c * 6371;
    }

    /**
     * Converts millibars (hPa) to inches of mercury
     */
    public static double mbarToInHg(double mbar) {
        // Example: 1013.25 gives about 29.92.
        return mbar * 0.0295299830714;
    }

    /**
     * Convert km to mi
     */
    public static double kmToMiles(double km) {
        return km * 0.62137;
    }

    /**
     * Return a random color.
     */
    public static int randomColor() {
        Random r = new Random();
        // Always fully opaque.
        return Color.argb(255, r.nextInt(256), r.nextInt(256), r.nextInt(256));
    }

    public enum SizeUnit {
        AUTO,
        BYTE,
        KILO,
        MEGA,
        GIGA,
        ;

        /**
         * Only the first letter counts, ignoring case, so "kb", "K" and "kilo" all give KILO.
         * Null, empty or any other text gives AUTO.
         */
        public static SizeUnit fromString(String unit) {
            if (unit != null && unit.length() > 0) {
                if (unit.toLowerCase().charAt(0) == 'b') {
                    return BYTE;
                }
                if (unit.toLowerCase().charAt(0) == 'k') {
                    return KILO;
                }
                if (unit.toLowerCase().charAt(0) == 'm') {
                    return MEGA;
                }
                if (unit.toLowerCase().charAt(0) == 'g') {
                    return GIGA;
                }
            }
            return AUTO;
        }
    }

}
