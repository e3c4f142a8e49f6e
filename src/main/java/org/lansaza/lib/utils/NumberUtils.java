/*
 * Static clamping, conversion, parsing, rounding, modulus, range-sum and zero-padding helpers that
 * pass their arguments unchanged to MathHelper, so their results and their handling of null,
 * unparsable or out-of-range input come from MathHelper. Several names lead to one call: clamp and
 * clampInt, parseInt(value, def), toInt(String, def) and parseIntOrDefault, isNumeric and
 * isNumericString, toUnsigned and toUnsignedLong. Only the four-value min and max and the Number
 * branch of toFloat compute their result here.
 */
package org.lansaza.lib.utils;

/**
 * Number helpers under the name the callers use; the work is done by {@link MathHelper}.
 * Argument order of clamp is (min, max, value).
 */
public final class NumberUtils {

    /**
     * Private, so the class is only a holder of static methods and is never instantiated.
     */
    private NumberUtils() {
    }

    // Clamping

    public static int clamp(int min, int max, int value) {
        // The int and float overloads are chosen by argument type; clampInt and clampFloat reach
        // the same MathHelper overloads under names that don't depend on the argument types.
        return MathHelper.clamp(min, max, value);
    }

    public static float clamp(float min, float max, float value) {
        return MathHelper.clamp(min, max, value);
    }

    public static int clampInt(int min, int max, int value) {
        return MathHelper.clamp(min, max, value);
    }

    public static float clampFloat(float min, float max, float value) {
        return MathHelper.clamp(min, max, value);
    }

    public static float min(float a, float b, float c, float d) {
        // Pairs are reduced first and then compared: min(3, 1, 4, 2) is min(1, 2) = 1. Math.min
        // returns NaN if any argument is NaN.
        return Math.min(Math.min(a, b), Math.min(c, d));
    }

    public static float max(float a, float b, float c, float d) {
        // Same pairing as min: max(3, 1, 4, 2) is max(3, 4) = 4, and a NaN argument gives NaN.
        return Math.max(Math.max(a, b), Math.max(c, d));
    }

    // Conversion

    public static Double toDouble(Number value) {
        return MathHelper.toDouble(value);
    }

    public static int toInt(Object value) {
        return MathHelper.toInt(value);
    }

    public static int toInt(String value, int defValue) {
        return MathHelper.parseIntOrDefault(value, defValue);
    }

    /**
     * A Number gives its float value; anything else is parsed from its text.
     */
    public static float toFloat(Object value, float defValue) {
        if (value instanceof Number) {
            // floatValue narrows, so a large Long loses precision and a Double beyond float range
            // becomes infinity.
            return ((Number) value).floatValue();
        }
        // Null stays null rather than becoming the text "null", so MathHelper's own null handling
        // applies.
        return MathHelper.parseFloatOrDefault(value != null ? value.toString() : null, defValue);
    }

    public static Long toUnsigned(int value) {
        return MathHelper.toUnsignedLong(value);
    }

    public static Long toUnsignedLong(int value) {
        return MathHelper.toUnsignedLong(value);
    }

    // Parsing

    public static int parseInt(String value) {
        // With 0 as the default, a result of 0 can't tell the text "0" from a fallback.
        return parseInt(value, 0);
    }

    public static int parseInt(String value, int defValue) {
        return MathHelper.parseIntOrDefault(value, defValue);
    }

    public static int parseIntOrDefault(String value, int defValue) {
        return MathHelper.parseIntOrDefault(value, defValue);
    }

    public static float parseFloat(String value, float defValue) {
        return MathHelper.parseFloatOrDefault(value, defValue);
    }

    public static float parseFloatOrDefault(String value, float defValue) {
        return MathHelper.parseFloatOrDefault(value, defValue);
    }

    public static boolean isNumber(Object value) {
        return MathHelper.isNumber(value);
    }

    public static boolean isNumeric(String value) {
        return MathHelper.isNumeric(value);
    }

    public static boolean isNumericString(String value) {
        return MathHelper.isNumeric(value);
    }

    // Arithmetic and formatting

    public static double roundDecimals(double value, int decimals) {
        return MathHelper.roundToDecimals(value, decimals);
    }

    /**
     * Modulus in [0, modulus): floorMod(-1, 7) is 6.
     */
    public static int floorMod(int value, int modulus) {
        return MathHelper.positiveMod(value, modulus);
    }

    public static float sum(float[] values, int fromIndex, int toIndex) {
        return MathHelper.sumRange(values, fromIndex, toIndex);
    }

    public static String formatPadded(long number, int length) {
        return MathHelper.padWithZeros(number, length);
    }
}
