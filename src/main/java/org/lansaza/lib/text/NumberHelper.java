package org.lansaza.lib.text;

import java.text.NumberFormat;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;

/**
 * Helper functions for number strings
 */
public class NumberHelper {

    /**
     * Language codes must match exactly and are case-sensitive: any code other than de, it or es
     * falls back to English, e.g. "de-AT". Unlike spellNumber, there is no French branch.
     */
    public static String getOrdinalSuffix(String lang, int i){

        String output;

        if (lang.equals("de")) {
            output = NumberHelperDe.ordinalSuffix(i);
        }
        else if (lang.equals("it")) {
            output = NumberHelperIt.ordinalSuffix(i);
        }
        else if (lang.equals("es")) {
            output = NumberHelperEs.ordinalSuffix(i);
        }
        else {
            output = NumberHelperEn.ordinalSuffix(i);
        }

        // Trimming removes the leading and trailing spaces that the language helpers leave, e.g.
        // the trailing space after "mil".
        return output.trim();
    }

    public static String spokenTime( String lang, DateTime now){

        String output;

        if (lang.equals("de")) {
            output = NumberHelperDe.spokenTime(now);
        }
        else if (lang.equals("it")) {
            output = NumberHelperIt.spellTime(now);
        }
        else if (lang.equals("es")) {
            output = NumberHelperEs.spokenTime(now);
        }
        else {
            output = NumberHelperEn.spokenTime(now);
        }

        return output.trim();
    }

    public static String spellNumber( String lang, long number ) {

        String output;

        if (lang.equals("fr")) {
            output = NumberHelperFr.spellNumber(number);
        }
        else if (lang.equals("de")) {
            output = NumberHelperDe.spellNumber(number);
        }
        else if (lang.equals("it")) {
            output = NumberHelperIt.spellNumber(number);
        }
        else if (lang.equals("es")) {
            output = NumberHelperEs.spellNumber(number);
        }
        else {
            output = NumberHelperEn.spellNumber(number);
        }

        return output.trim();
    }

    /**
     * Format a number as a String with specified decimal places.
     *
     * @param value The value to convert to a String.
     * @param decimalPlaces The number of decimal places to use.
     * @return The formatted String.
     */
    public static String formatNumber(double value, int decimalPlaces) {

        // The cast truncates toward zero, so the two values are equal only for whole numbers, e.g.
        // 3.0 gives "3".
        long longValue = (long) value;

        if (value == longValue) {
            return String.format(Locale.getDefault(), "%d", longValue);
        } else if (decimalPlaces > 0) {
            // e.g. 2.5 with 2 places gives "2.50"; 2.5 with 0 places skips this branch and gives
            // "2.5".
            return String.format("%." + decimalPlaces + "f", value);
        }

        //fall back to defaults if there are no decimalPlaces
        return String.format("%s", value);
    }

    /**
     * Convert any numbers in a string to their text equivalents
     * @param lang Language prefix string.
     * @param n The input string, eg. "abc 123 def".
     * @return The input string with each run of digits spelled out.
     */
    public static String spellOutNumbers(String lang, String n){

        // Inputs matched here, including a lone ".", are returned unchanged.
        if (StringUtils.isEmpty(n) || ".".equals(n) ){
            return n;
        }

        StringBuilder text = new StringBuilder();
        StringBuilder integer = new StringBuilder();

        for (int i = 0; i < n.length(); i++){

            char ch = n.charAt(i);

            // A run of digits too large for an int (above 2147483647) is copied as it is.
            if (Character.isDigit(ch)){
                integer.append(ch);
            }else{
                if (integer.length() > 0){
                    // we've collected a number, now spell it out
                    text.append(spellDigits(lang, integer.toString()));
                    integer = new StringBuilder();
                }
                // Non-digits are copied as they are, so "-5" becomes "-" followed by the spelled
                // 5, and "abc 123 def" keeps "abc " and " def".
                text.append(ch);
            }
        }
        // we've reached the end of the string
        // if we've been collecting a number, spell it out
        if (integer.length() > 0){
            text.append(spellDigits(lang, integer.toString()));
        }

        return text.toString();
    }

    private static String spellDigits(String lang, String digits) {
        try {
            return spellNumber(lang, Integer.parseInt(digits));
        } catch (NumberFormatException e) {
            return digits;
        }
    }

    public static String formatNumbersForLocale(Locale locale, String n){

        if (StringUtils.isEmpty(n) || ".".equals(n) ){
            return n;
        }

        StringBuilder text = new StringBuilder();
        StringBuilder number = new StringBuilder();

        for (int i = 0; i < n.length(); i++){

            char ch = n.charAt(i);

            // A dot joins the run only when a digit follows it, so a sentence period stays text.
            // A run that is still no number, such as "1.2.3", is copied as it is.
            if (Character.isDigit(ch) || (ch == '.' && i + 1 < n.length() && Character.isDigit(n.charAt(i + 1)))){
                number.append(ch);
            }else{
                if (number.length() > 0){
                    // we've collected a number, now format it out
                    try {
                        double numberValue = Double.parseDouble(number.toString());
                        // The default instance keeps at most three fraction digits, e.g. 1234.5678
                        // in Locale.US gives "1,234.568".
                        NumberFormat nf = NumberFormat.getInstance(locale);
                        text.append(nf.format(numberValue));
                    } catch (NumberFormatException e) {
                        text.append(number);
                    }
                    number = new StringBuilder();
                }
                text.append(ch);
            }
        }
        // we've reached the end of the string
        // if we've been collecting a number, format it out
        if (number.length() > 0){
            try {
                double numberValue = Double.parseDouble(number.toString());
                NumberFormat nf = NumberFormat.getInstance(locale);
                text.append(nf.format(numberValue));
            } catch (NumberFormatException e) {
                text.append(number);
            }
        }

        return text.toString();
    }

}
