/*
 * Static string helpers for capitalizing, joining, repeating, filtering characters by code range
 * and replacing text through Apache Commons Lang, with no shared state. The filters return null or
 * empty input unchanged and trim what remains.
 */
package org.lansaza.lib.utils;

import android.text.TextUtils;

import java.util.EnumSet;

import org.lansaza.lib.options.TextReplaceOptions;

public class StringUtils {

    public static String capitalize(String input) {
        if (TextUtils.isEmpty(input)) return "";
        if (input.length() == 1) return input.toUpperCase();
        return Character.toUpperCase(input.charAt(0)) + input.substring(1);
    }

    public static String capitalizeWords(String text) {
        // The whole text is lowercased first, then the first char and each char after a space are
        // uppercased; e.g. "hELLO  wORLD" gives "Hello  World".
        final StringBuilder result = new StringBuilder(text.toLowerCase());
        if (result.length() == 0) return "";
        int i = 0;
        do {
            // es: foo bar => Foo bar
            result.replace(i, i+1, result.substring(i,i+1).toUpperCase());
            i = result.indexOf(" ", i) + 1;
        } while (i>0 && i<result.length());
        return result.toString();
    }

    public static String join(CharSequence[] input, CharSequence delim, int maxTokens) {
        final int maxIndex = NumberUtils.clamp(0, input.length, maxTokens);
        // With no tokens to take the result is empty, which also keeps input[0] from being read on
        // an empty array.
        if(maxIndex == 0) {
            return "";
        }
        final StringBuilder builder = new StringBuilder();
        builder.append(input[0]);
        for (int i = 1; i < maxIndex; i++) {
            builder.append(delim).append(input[i]);
        }
        return builder.toString();
    }

    public static String stripControlChars(String input) {
        if(TextUtils.isEmpty(input)) {
            return input;
        }

        StringBuilder s = new StringBuilder();
        for (int i = 0; i < input.length(); ++i) {
            // Drops every char below 32, the ASCII control range including tab and newline, and
            // keeps all others, non-ASCII ones included.
            if (input.charAt(i) >= 32) {
                s.append(input.charAt(i));
            }
        }

        return s.toString().trim();
    }

    public static String repeat(CharSequence input, int times) {
        // The capacity is preset to the final length; times of 0 gives an empty string.
        StringBuilder s = new StringBuilder(input.length()*times);
        for (int i = 0; i < times; i++) {
            s.append(input);
        }
        return s.toString();
    }

    public static String replace(String text, String search, String replacement, EnumSet<TextReplaceOptions> options) {
        // With REGEXP the search is a pattern, made case-insensitive by prefixing (?i) unless
        // MATCH_CASE is set; without REGEXP it is replaced as plain text.
        if (options.contains(TextReplaceOptions.REGEXP)) {
            if (!options.contains(TextReplaceOptions.MATCH_CASE)) {
                search = "(?i)" + search;
            }
            return org.apache.commons.lang3.StringUtils.replaceAll(text, search, replacement);
        }
        if (!options.contains(TextReplaceOptions.REGEXP)) {
            return org.apache.commons.lang3.StringUtils.replace(text, search, replacement);
        }
        return org.apache.commons.lang3.StringUtils.replace(text, search, replacement);
    }

    public static String toAsciiPrintable(String input, boolean lowercase) {
        if(TextUtils.isEmpty(input)) {
            return input;
        }
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < input.length(); ++i) {
            // Keeps only chars from 0x20 to 0x7F, so letters outside ASCII are dropped and not
            // transliterated; e.g. "Café 1" gives "Caf 1".
            if (input.charAt(i) >= 0x20 && input.charAt(i) <= 0x7F) {
                result.append(lowercase ? Character.toLowerCase(input.charAt(i)) : input.charAt(i));
            }
        }
        return result.toString().trim();
    }

    public static String stripUnsafeChars(String input) {
        if(TextUtils.isEmpty(input)) {
            return input;
        }

        StringBuilder s = new StringBuilder();
        for (int i = 0; i < input.length(); ++i) {
            // Allows / and the digits (0x2f to 0x39), ASCII letters, - and . (0x2d to 0x2e) and _;
            // all else, spaces included, is removed, e.g. "a b/c.txt" becomes "ab/c.txt".
            if (input.charAt(i) >= 0x2f && input.charAt(i) <= 0x39
                    || input.charAt(i) >= 0x41 && input.charAt(i) <= 0x5a
                    || input.charAt(i) >= 0x61 && input.charAt(i) <= 0x7a
                    || input.charAt(i) >= 0x2d && input.charAt(i) <= 0x2e
                    || input.charAt(i) == 0x5f) {
                s.append(input.charAt(i));
            }
        }

        return s.toString().trim();
    }

    public static String formatZeroPadded10(int value) {
        // Whatever NumberUtils.toUnsigned returns is printed in decimal, at least ten digits wide
        // with leading zeros; e.g. 42 prints as 0000000042.
        return String.format("%010d", NumberUtils.toUnsigned(value));
    }
}
