package org.lansaza.lib.utils;

import java.util.Collections;
import java.util.List;

import org.lansaza.lib.KLog;

public class MathHelper {

    private static final String TAG = KLog.makeLogTag(MathHelper.class);

    /**
     * Computes {@code value modulus modulus} (instead of the % operator which keeps the sign of value)
     * e.g. positiveMod(-21,4) = 3 vs -21 % 4 = -1
     *
     * @param value the integer 'value'
     * @param modulus the modulus
     *
     * @return the positive modulo in the range [0, 'modulus')
     */
    public static int positiveMod(int value, int modulus) {
        // A zero modulus throws ArithmeticException here; a negative remainder is lifted once into
        // range, e.g. -21 % 4 = -1, plus 4 gives 3.
        int r = value % modulus;
        if (r < 0) {
            r += modulus;
        }
        return r;
    }

    /**
     * Integer, Double and Float are narrowed directly, and Double and Float truncate toward zero
     * (2.9 gives 2); any other value must be a String, since it is cast and parsed as a double
     * before truncating.
     */
    public static int toInt(Object value) {
        if (value instanceof Integer) {
            return (Integer)value;
        } else if (value instanceof Double) {
            return ((Double)value).intValue();
        } else if (value instanceof Float) {
            return ((Float)value).intValue();
        }
        return (int) DoubleParser.parseDouble((String) value);
    }

    public static double roundToDecimals(double value, int decimals) {
        // Scales by 10^decimals, rounds half up to a long, then scales back: roundToDecimals(1.25,
        // 1) computes Math.round(12.5) = 13, then 13 / 10 = 1.3.
        return Math.round(value * Math.pow(10, decimals)) / Math.pow(10, decimals);
    }

    /**
     * Only Double, Float, Integer and Long are converted; any other Number, such as Short or
     * BigDecimal, is logged and mapped to 0.0, and a null value throws NullPointerException at the
     * getClass call.
     */
    public static Double toDouble(Number value) {
        if (value instanceof Double) {
            return (Double) value;
        } else if (value instanceof Float) {
            return (double) (Float) value;
        } else if (value instanceof Integer) {
            return (double)(int)value;
        } else if (value instanceof Long) {
            return (double)(long)value;
        }
        KLog.w(TAG, "Invalid data type " + value.getClass());
        return (double)0;
    }

    /**
     * Returns the largest distance from (cx, cy) to a corner of the w-by-h rectangle anchored at
     * the origin, e.g. centre (50, 50) in a 100x100 rectangle gives sqrt(5000), about 70.7.
     */
    public static double maxCornerDistance(float cx, float cy, float w, float h) {
        return Math.max(
                Math.max(
                        distance(cx,cy,0,0),
                        distance(cx,cy,w,0)
                ),
                Math.max(
                        distance(cx,cy,0,h),
                        distance(cx,cy,w,h)
                )
        );
    }

    public static float parseFloatOrDefault(String strValue, float defVal) {
        // isNumeric rejects exponents and letters, so "1e3" returns defVal; input it accepts can
        // still be malformed ("1.2.3"), and a NumberFormatException from the parser also yields
        // defVal.
        if (strValue == null || strValue.length() == 0 || !isNumeric(strValue)) {
            return defVal;
        }
        try {
            return (float) DoubleParser.parseDouble(strValue);
        } catch (NumberFormatException ex) {
            return defVal;
        }
    }

    public static int parseIntOrDefault(String strValue, int defVal) {
        if (strValue == null || strValue.length() == 0 || !isNumeric(strValue)) {
            return defVal;
        }
        try {
            // The parsed double is truncated by the cast, so "3.9" gives 3 and "-3.9" gives -3,
            // while values beyond int range saturate to Integer.MAX_VALUE or MIN_VALUE.
            return (int) DoubleParser.parseDouble(strValue);
        } catch (NumberFormatException ex) {
            return defVal;
        }
    }

    public static boolean isNumber(Object obj) {
        // True for any Number subclass, boxed primitives or not, such as BigDecimal or
        // AtomicInteger; null gives false.
        return obj != null && Number.class.isAssignableFrom(obj.getClass());
    }

    public static double distance(float x1, float y1, float x2, float y2) {
        // Euclidean distance computed in double precision, e.g. (0, 0) to (3, 4) gives 5.
        return Math.abs(Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2)));
    }

    /**
     * Sums values[fromIndex] through values[toIndex - 1]; an empty range returns 0, and indexes
     * outside the array throw ArrayIndexOutOfBoundsException.
     */
    public static float sumRange(float[] values, int fromIndex, int toIndex) {
        float sum = 0;
        for (int i = fromIndex; i < toIndex; i++)
            sum += values[i];
        return sum;
    }

    public static String padWithZeros(long number, int totalLength) {
        String digits = ""+number;
        StringBuilder sb = new StringBuilder();
        // Pads on the left only: padWithZeros(42, 5) gives "00042", and a number already
        // totalLength characters or longer comes back unchanged.
        int zeros = totalLength-digits.length();
        while (zeros-- >0) {
            sb.append('0');
        }
        sb.append(digits);
        return sb.toString();
    }


    /**
     * Sorts the caller's list in place, then scans runs of equal values and keeps the longest;
     * only a strictly longer run replaces the leader, so ties go to the smallest value, e.g.
     * [3,1,3,1] sorts to [1,1,3,3] and returns 1. A null or empty list returns 0.
     */
    public static int mode(List<Integer> a) {

        if (a==null || a.size() == 0) {
            return 0;
        }
        Collections.sort(a);

        int value = a.get(0);
        int count = 1;
        int highCount = 1;
        int highValue = a.get(0);

        for (int i = 1; i < a.size(); i++) {
            if (a.get(i) == value) {
                count++;
            } else {
                if (count > highCount) {
                    highCount = count;
                    highValue = a.get(i-1);
                }
                count = 1;
                value = a.get(i);
            }
        }
        // The final run is never compared inside the loop, so it is checked here and wins only if
        // strictly longer.
        return count > highCount ? a.get(a.size()-1) : highValue;
    }

    /**
     * Accepts a trimmed string of digits and dots with an optional leading sign; the number of
     * dots is not limited, so "1.2.3" and "." pass, while exponents, hex and a lone sign fail.
     */
    public static boolean isNumeric(String str)
    {
        if (str == null) {
            return false;
        }
        str = str.trim();
        if (str.length() == 0) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (i == 0 && (c == '-' || c == '+')) {
                if (str.length() == 1) {
                    return false;
                }
            } else {
                if (!Character.isDigit(c) && c != '.') {
                    return false;
                }
            }
        }
        return true;

    }

    public static Long toUnsignedLong(int n) {
        // Widening sign-extends, so the mask keeps only the low 32 bits: -1 becomes 4294967295.
        return ((long) n) & 0xFFFFFFFFL;
    }

    /**
     * Arguments come in the order min, max, value: a value at or below min gives min, and at or
     * above max gives max, e.g. clamp(0, 10, 15) gives 10.
     */
    public static int clamp(int min, int max, int value) {
        if (value > min) {
            return value >= max ? max : value;
        }
        return min;
    }

    public static float clamp(float min, float max, float value) {
        // The negated test lets a NaN value through, since NaN <= min is false; NaN then also
        // fails value >= max and is returned unchanged.
        if (!(value <= min)) {
            return value >= max ? max : value;
        }
        return min;
    }
}
