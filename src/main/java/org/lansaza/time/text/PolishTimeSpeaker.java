/*
 * Turns whole numbers and clock times into Polish words. longToWords splits a number into
 * three-digit groups and spells each with threeDigitsToWords, which reads the word arrays.
 * spokenTime picks a phrasing from the minute and names the hour through hourName or hourWords
 * directly. Every member is static, so no state is kept between calls.
 */
package org.lansaza.time.text;

import android.text.TextUtils;

import java.text.DecimalFormat;

import org.joda.time.DateTime;
import org.joda.time.DateTimeFieldType;

/**
 * Spells out numbers and times of day in Polish.
 */
class PolishTimeSpeaker {

    /**
     * Indexed by values 0 to 19; each word keeps its leading space so pieces join directly, and
     * index 0 adds nothing.
     */
    private static final String[] unitWords = {"", " jeden", " dwa", " trzy", " cztery", " pięć", " sześć", " siedem",
            " osiem", " dziewięć", " dziesięć", " jedenaście", " dwanaście", " trzynaście", " czternaście", " piętnaście",
            " szesnaście", " siedemnaście", " osiemnaście", " dziewiętnaście"};
    /**
     * Indexed by the tens digit; no leading space, as threeDigitsToWords adds one.
     */
    private static final String[] tensWords = {"", "dziesięć", "dwadzieścia", "trzydzieści", "czterdzieści",
            "pięćdziesiąt", "sześćdziesiąt", "siedemdziesiąt", "osiemdziesiąt", "dziewięćdziesiąt"};
    /**
     * Indexed by the hundreds digit. Index 0 is empty.
     */
    private static final String[] hundredWords = {"", " sto", " dwieście", " trzysta", " czterysta", " pięćset",
            " sześćset", " siedemset", " osiemset", " dziewięćset"};
    /**
     * Indices 1 to 29 name hours and also the minutes left before the next hour; index 0 is empty.
     */
    private static final String[] hourWords = {"", "Jeden", "Dwa", "Trzy", "Cztery", "Pięć", "Sześc", "Siedem",
            "Osiem", "Dziewięć", "Dziesięć", "Jedenaście", "Dwanaście", "Trzynaście", "Czternaście", "Piętnaście",
            "Szesnaście", "Siedemnaście", "Osiemnaście", "Dziewiętnaście", "Dwadzieścia", "Dwadzieścia jeden",
            "Dwadzieścia dwa", "Dwadzieścia trzy", "Dwadzieścia cztery", "Dwadzieścia pięć", "Dwadzieścia sześć",
            "Dwadzieścia siedem", "Dwadzieścia osiem", "Dwadzieścia dziewięć"};

    private PolishTimeSpeaker() {}

    private static String hourName(int hour, int hourOfDay) {

        // Hour 12 becomes 0 here, but clockhourOfHalfday 12 always comes with hourOfDay 12 or 0,
        // so noon or midnight is returned before index 0 is read.
        hour = hour % 12;
        hourOfDay = hourOfDay % 24;

        if (hourOfDay == 12) {
            return "południe";
        } else if (hourOfDay == 0) {
            return "północ";
        }
        return hourWords[hour];
    }

    private static String threeDigitsToWords(int num) {
        String words;
        int hundreds;

        // Below 20 the last two digits have one word; otherwise tens and units are joined, e.g.
        // 245 gives " dwieście czterdzieści pięć" with hundreds 2.
        if (num % 100 < 20) {
            words = unitWords[num % 100];
            hundreds = num / 100;
        } else {
            words = unitWords[num % 10];
            String ending = TextUtils.isEmpty(words.trim()) ? "" : words;
            words = " " + tensWords[(num / 10) % 10] + ending;
            hundreds = (num / 10) / 10;
        }
        if (hundreds == 0) {
            return words;
        } else {
            return hundredWords[hundreds] + words;
        }
    }

    protected static String longToWords(long num) {
        if (num == 0) {
            return "zero";
        }

        // Padding to twelve digits puts the four groups at fixed offsets, e.g. 1002003 becomes
        // 000001002003: billions 0, millions 1, thousands 2, units 3.
        DecimalFormat formatter = new DecimalFormat("000000000000");
        String paddedLong = formatter.format(num);

        int bl = Integer.parseInt(paddedLong.substring(0, 3));
        int million = Integer.parseInt(paddedLong.substring(3, 6));
        int thousand = Integer.parseInt(paddedLong.substring(6, 9));
        int hundred = Integer.parseInt(paddedLong.substring(9, 12));

        String q;

        // Empty groups add no words
        if (bl == 0) {
            q = "";
        } else if (bl == 1) {
            q = threeDigitsToWords(bl) + " miliard ";
        } else {
            q = threeDigitsToWords(bl) + " miliardów ";
        }

        if (million == 1) {
            q += threeDigitsToWords(million) + " milion ";
        } else if (million != 0) {
            q += threeDigitsToWords(million) + " milionów ";
        }

        if (thousand == 1) {
            // A single thousand is the bare word, with no count before it.
            q += "tysiąc";
        } else if (thousand != 0) {
            q += threeDigitsToWords(thousand) + " tysięcy ";
        }

        q += threeDigitsToWords(hundred);

        // Leading spaces from the first group are removed and runs of two or more spaces between
        // words shrink to one.
        return q.replaceAll("^\\s+", "").replaceAll("\\b\\s{2,}\\b", " ");
    }

    protected static String teenEnding(int num) {
        // Any value below 20, negatives included, gives "naście"; 20 and above give "ty".
        if (num < 20) {
            return "naście";
        } else {
            return "ty";
        }
    }

    protected static String spokenTime(DateTime dt) {
        int hour = dt.get(DateTimeFieldType.clockhourOfHalfday());
        int hourOfDay = dt.get(DateTimeFieldType.hourOfDay());
        int minute = dt.get(DateTimeFieldType.minuteOfHour());

        // Order matters: the exact minutes 15 and 25 are tested before the general minute < 30
        // case.
        if (minute == 0 && hour == 1) {
            return "Pierwsza godzina";
        } else if (minute == 0) {
            return hourName(hour, hourOfDay) + " godzina";
        } else if (minute == 15) {
            return "kwadrans po " + hourName(hour, hourOfDay);
        } else if (minute == 25) {
            // Minute 25 and every branch after minute < 30 name the next hour, with hour 12
            // wrapping to hourWords[1].
            return "za piec wpół do " + (hour == 12 ? hourWords[1] : hourWords[hour + 1]);
        } else if (minute < 30) {
            // For example, 7:20 gives "dwadzieścia po Siedem".
            return longToWords(minute) + " po " + hourName(hour, hourOfDay);
        } else if (minute == 30) {
            return "wpół do " + (hour == 12 ? hourWords[1] : hourWords[hour + 1]);
        } else if (minute == 35) {
            return "pięć po wpół do " + (hour == 12 ? hourWords[1] : hourWords[hour + 1]);
        } else if (minute == 45) {
            return "za piętnaście " + (hour == 12 ? hourWords[1] : hourWords[hour + 1]);
        } else {
            // Counts the minutes left, e.g. 10:50 gives "Dziesięć przed Jedenaście".
            return hourWords[60 - minute] + " przed "  + (hour == 12 ? hourWords[1] : hourWords[hour + 1]);
        }
    }

}
