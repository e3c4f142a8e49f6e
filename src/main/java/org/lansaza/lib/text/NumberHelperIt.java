/*
 * Spells numbers and clock times as Italian words. spellNumber splits a value into four
 * three-digit groups and joins the words for each group, with spellBelowThousand doing the work
 * inside a group. spellTime picks a phrase from the minute and names the hour through hourWord,
 * which also handles noon and midnight. ordinalSuffix stands apart and returns a two-letter ending
 * chosen by the last digit. All state is in constant word tables.
 */
package org.lansaza.lib.text;

import java.text.DecimalFormat;

import org.joda.time.DateTime;
import org.joda.time.DateTimeFieldType;

class NumberHelperIt {

    /**
     * Indexed by value from 0 to 29, with an empty entry at 0. spellTime and hourWord take their
     * hour and minute words from here, so those words start with a capital.
     */
    private static final String[] numberWords = {
            "", "Uno", "Due", "Tre", "Quattro", "Cinque", "Sei", "Sette", "Otto", "Nove",
            "Dieci", "Undici", "Dodici", "Tredici", "Quattordici", "Quindici", "Sedici",
            "Diciassette", "Diciotto", "Diciannove", "Venti", "Ventuno", "Ventidue",
            "Ventitre", "Ventiquattro", "Venticinque", "Ventisei", "Ventisette", "Ventotto",
            "Ventinove"
    };

    private static final String[] unitWords = {
            "", "uno", "due", "tre", "quattro", "cinque", "sei", "sette", "otto", "nove",
            "dieci", "undici", "dodici", "tredici", "quattordici", "quindici", "sedici",
            "diciassette", "diciotto", "diciannove"
    };

    private static final String[] tensWords = {
            "", "dieci", "venti", "trenta", "quaranta", "cinquanta", "sessanta", "settanta",
            "ottanta", "novanta"
    };

    private NumberHelperIt() {}

    /**
     * The ending is chosen by the last digit only, so 11 gives "mo" and 13 gives "zo". A negative
     * n has a negative remainder and falls to "to".
     */
    protected static String ordinalSuffix(int n) {
        switch (n%10) {
            case 1: return "mo";
            case 2: return "do";
            case 3: return "zo";
            default: return "to";
        }
    }

    /**
     * Callers pass 0 to 999, as a three-digit group or a minute, and 0 yields an empty string.
     * Example: 381 takes the else branch and builds "ottant" + "uno". The hundreds digit 3 then
     * gives "trecentoottantuno".
     */
    private static String spellBelowThousand(int n) {
        String buffer;
        // Values 0 to 19 below the hundred have their own words, so they skip the tens split.
        // After either branch, n holds only the hundreds digit.
        if (n % 100 < 20) {
            buffer = unitWords[n % 100];
            n /= 100;
        } else {
            String unit = unitWords[n % 10];
            // Tens lose their last vowel before "uno" and "otto"
            boolean drop = n % 10 == 1 || n % 10 == 8;
            String txtTen = tensWords[(n / 10) % 10];
            if (drop) {
                txtTen = txtTen.substring(0, txtTen.length()-1);
            }
            buffer = txtTen + unit;
            n /= 10;
            n /= 10;
        }
        if (n == 0) return buffer;
        // One hundred is plain "cento" without "uno", so 118 gives "centodiciotto".
        return (n == 1 ? "" : unitWords[n]) + "cento" + buffer;
    }

    /**
     * The 12-hour value supplies the word, and the 24-hour value is used to spot noon and
     * midnight. Example: 15:10 gives "Tre e Dieci". For 15:37 the table stops at 29, so
     * spellBelowThousand is used and the result is "Tre e trentasette".
     */
    protected static String spellTime(DateTime time) {
        int hour = time.get(DateTimeFieldType.hourOfHalfday());
        int hour24 = time.get(DateTimeFieldType.hourOfDay());
        int minute = time.get(DateTimeFieldType.minuteOfHour());
        if (minute == 0) {
            return hourWord(hour, hour24) + " in punto";
        } else if (minute == 15) {
            return hourWord(hour, hour24) + " e un quarto";
        } else if (minute == 30) {
            return hourWord(hour, hour24) + " e mezza";
        } else if (minute == 45) {
            // At 45, 40 and 50 minutes the phrase counts down to the next hour. hourWord wraps the
            // incremented values, so 11:45 becomes "mezzogiorno meno un quarto" and 23:45 becomes
            // "mezzanotte meno un quarto".
            hour++; hour24++;
            return hourWord(hour, hour24) + " meno un quarto";
        } else if (minute == 40) {
            hour++; hour24++;
            return hourWord(hour, hour24) + " meno venti";
        } else if (minute == 50) {
            hour++; hour24++;
            return hourWord(hour, hour24) + " meno dieci";
        }

        return hourWord(hour, hour24) + " e "
                + (minute < numberWords.length ? numberWords[minute] : spellBelowThousand(minute));
    }

    private static String hourWord(int hour, int hour24) {
        hour = hour%12;
        hour24 = hour24%24;
        if (hour24 == 12) {
            return "mezzogiorno";
        } else if (hour24 == 0) {
            return "mezzanotte";
        } else {
            return numberWords[hour];
        }
    }

    protected static String spellNumber(long n) {
        if (n == 0) {
            return "zero";
        }

        // Zero-padding to twelve digits lets fixed substrings pick out the groups. Example:
        // 2001018 becomes "000002001018", so millions is 2, thousands is 1 and units is 18, giving
        // "due milioni millediciotto".
        DecimalFormat df = new DecimalFormat("000000000000");
        String snumber = df.format(n);

        int billions = Integer.parseInt(snumber.substring(0, 3));
        int millions = Integer.parseInt(snumber.substring(3, 6));
        int thousands = Integer.parseInt(snumber.substring(6, 9));
        int units = Integer.parseInt(snumber.substring(9, 12));

        String buffer = "";
        switch (billions) {
            case 0:
                buffer = "";
                break;
            case 1:
                buffer = "un miliardo ";
                break;
            default:
                buffer = spellBelowThousand(billions) + " miliardi ";
        }
        switch (millions) {
            case 0:
                buffer += "";
                break;
            case 1:
                buffer += "un milione ";
                break;
            default:
                buffer += spellBelowThousand(millions) + " milioni ";
        }
        switch (thousands) {
            case 0:
                buffer += "";
                break;
            // A group of exactly one uses the singular form. "mille" and "mila" are joined to the
            // following words with no space.
            case 1:
                buffer += "mille";
                break;
            default:
                buffer += spellBelowThousand(thousands) + "mila";
        }
        buffer += spellBelowThousand(units);
        buffer = buffer.replaceAll("^\\s+", "");
        buffer = buffer.replaceAll("\\b\\s{2,}\\b", " ");
        return buffer;
    }

}
