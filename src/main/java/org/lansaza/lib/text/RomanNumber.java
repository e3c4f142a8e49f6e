package org.lansaza.lib.text;

import java.util.TreeMap;

public class RomanNumber {
    /**
     * The subtractive pairs are keys too, so taking the largest key not above the value gives
     * standard numerals. For example, 1994 becomes M, CM, XC, IV.
     */
    private final static TreeMap<Integer, String> romanValues = new TreeMap<>();

    static {
        romanValues.put(1000, "M");
        romanValues.put(900, "CM");
        romanValues.put(500, "D");
        romanValues.put(400, "CD");
        romanValues.put(100, "C");
        romanValues.put(90, "XC");
        romanValues.put(50, "L");
        romanValues.put(40, "XL");
        romanValues.put(10, "X");
        romanValues.put(9, "IX");
        romanValues.put(5, "V");
        romanValues.put(4, "IV");
        romanValues.put(1, "I");
    }

    /**
     * Each run of digits is replaced by its numeral and every other character is copied. A run
     * too large for an int is copied as it is. For example, "Cap 12-3" gives "Cap XII-III".
     */
    public static String toRomanInText(String text) {
        StringBuilder b = new StringBuilder();
        String acc = "";
        for (int i = 0; i < text.length(); i++) {
            char n = text.charAt(i);
            if (Character.isDigit(n)) {
                acc += n;
            } else {
                if (acc.length() > 0) {
                    b.append(digitsToRoman(acc));
                    acc = "";
                }
                b.append(n);
            }
        }
        if (acc.length() > 0) {
            b.append(digitsToRoman(acc));
        }
        return b.toString();
    }

    private static String digitsToRoman(String digits) {
        try {
            return toRoman(Integer.parseInt(digits));
        } catch (NumberFormatException e) {
            return digits;
        }
    }

    public static String toRoman(int number) {
        // Zero and negative values give an empty string.
        if(number <= 0) return "";
        // Values above 1000 repeat "M" once per thousand.
        if (number > 1000) {
            StringBuilder m = new StringBuilder();
            for (int i = 0; i < number / 1000; i++) m.append("M");
            return m + toRoman(number % 1000);
        }
        int l = romanValues.floorKey(number);
        if (number == l) {
            return romanValues.get(number);
        }
        // There is one recursion level per symbol below 1000.
        return romanValues.get(l) + toRoman(number-l);
    }
}
