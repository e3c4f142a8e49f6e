/*
 * Turns clock times and whole numbers into English words. spokenTime picks a phrase by the minute
 * and names the hour through hourName, which maps 0 and 12 to midnight and noon. spellNumber
 * splits a number into three-digit groups that spellHundreds spells from the two lookup tables,
 * and ordinalSuffix picks the ending of a number's ordinal form. All methods are static and keep
 * no state.
 */
package org.lansaza.lib.text;

import java.text.DecimalFormat;

import org.joda.time.DateTime;
import org.joda.time.DateTimeFieldType;

/**
 * Convert numbers to spoken representations in English
 */
class NumberHelperEn {

    /**
     * Indexed directly by a value from 0 to 19, so the irregular teens need no rule of their own.
     */
    private static final String[] words = new String[] {
            "","one","two","three","four","five","six","seven","eight","nine", //0-9
            "ten","eleven","twelve","thirteen","fourteen","fifteen","sixteen","seventeen","eighteen","nineteen" //10-19
    };

    /**
     * Indexed by the tens digit; spellHundreds reads it only for remainders of 20 and up, so entry
     * 1 is not reached there.
     */
    private static final String[] tens = new String[]{
            "", "ten", "twenty", "thirty", "forty", "fifty", "sixty", "seventy", "eighty", "ninety"
    };

    private NumberHelperEn(){};

    /**
     * A more 'natural-language' way of representing the time
     * eg.  9:15 becomes 'quarter past nine', 9:40 becomes 'twenty to ten', 12:00 becomes 'noon'
     * @param dt DateTime instance
     * @return String representation
     */
    protected static String spokenTime(DateTime dt) {
        final int hour12 = dt.get(DateTimeFieldType.hourOfHalfday());
        final int hour24 = dt.get(DateTimeFieldType.hourOfDay());
        final int minute = dt.get(DateTimeFieldType.minuteOfHour());

        if (minute == 0) {
            String name = hourName(hour24);
            // Noon and midnight take no "o'clock"
            return (hour12 == 0) ? name : name + " o'clock";
        } else if (minute == 15) {
            return "quarter past " + hourName(hour24);
        } else if (minute == 30) {
            return "half past " + hourName(hour24);
        } else if (minute == 45) {
            // From 45 on, the phrase counts towards the next hour; hourName wraps 24 to 0, so
            // 23:45 reads "quarter to midnight".
            return "quarter to " + hourName(hour24 + 1);
        } else if (minute < 30) {
            return spellNumber(minute) + " past " + hourName(hour24);
        } else {
            // Minutes 31 to 59 other than 45 count down, so 9:52 gives 60 - 52 = 8 and reads
            // "eight to ten".
            return spellNumber(60 - minute) + " to " + hourName(hour24 + 1);
        }
    }

    private static String hourName(int hour24) {
        // Wraps the hour + 1 used by the "to" phrases; an afternoon hour such as 13 then becomes
        // words[1], "one".
        final int h24 = hour24 % 24;
        if (h24 == 12) {
            return "noon";
        } else if (h24 == 0) {
            return "midnight";
        }
        return words[h24 % 12];
    }

    /**
     * Spell out a value below one thousand, eg. 347 gives "three hundred forty seven"
     */
    private static String spellHundreds(int amount) {
        String output;
        int rest = amount % 100;
        if (rest < 20) {
            output = words[rest];
        } else {
            output = tens[rest / 10] + (rest % 10 != 0 ? " " + words[rest % 10] : "");
        }
        int hundreds = amount / 100;
        if (hundreds == 0) {
            return output;
        }
        return words[hundreds] + " hundred" + (output.isEmpty() ? "" : " " + output);
    }

    protected static String spellNumber(long a) {
        if (a == 0) {
            return "zero";
        }
        if (a < 0) {
            return "minus " + spellNumber(-a);
        }

        // zero pad 'number' to twelve digits, three for each group
        String number = new DecimalFormat("000000000000").format(a);
        // Groups are taken by position. For 1,002,003 the padded text 000001002003 gives billions
        // 0, millions 1, thousands 2 and singles 3, spelt "one million two thousand three".
        int singles = Integer.parseInt(number.substring(9, 12));
        int thousands = Integer.parseInt(number.substring(6, 9));
        int millions = Integer.parseInt(number.substring(3, 6));
        int billions = Integer.parseInt(number.substring(0, 3));

        StringBuilder result = new StringBuilder();
        if (billions != 0) result.append(spellHundreds(billions)).append(" billion ");
        if (millions != 0) result.append(spellHundreds(millions)).append(" million ");
        if (thousands != 0) result.append(spellHundreds(thousands)).append(" thousand ");
        result.append(spellHundreds(singles));
        // When singles is 0 the text ends in the space after a group word, so the trim gives "five
        // thousand" for 5000.
        return result.toString().trim();
    }

    /**
     * 1 gives "st", 2 "nd", 3 "rd", except 11, 12 and 13 which take "th" like the rest
     */
    protected static String ordinalSuffix(int i) {
        // 112 falls in 11 to 13 of its hundred and takes "th", while 121 reaches the switch and
        // takes "st".
        int hundred = Math.abs(i) % 100;
        if (hundred >= 11 && hundred <= 13) {
            return "th";
        }
        switch (Math.abs(i) % 10) {
            case 1: return "st";
            case 2: return "nd";
            case 3: return "rd";
            default: return "th";
        }
    }
}
