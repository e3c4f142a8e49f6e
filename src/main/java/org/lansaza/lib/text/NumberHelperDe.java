package org.lansaza.lib.text;

import android.text.TextUtils;

import java.text.DecimalFormat;

import org.joda.time.DateTime;
import org.joda.time.DateTimeFieldType;

/**
 * Convert numbers to spoken representations in German
 */
class NumberHelperDe {

    /**
     * Indices run from 0 to 29. The array serves hour names and the "minutes to" words, whose
     * index is 60 - minute and so falls between 1 and 29.
     */
    private static final String[] words = new String[] {
            "","Eins","Zwei","Drei","Vier","Fünf","Sechs","Sieben","Acht","Neun", //0-9
            "Zehn","Elf","Zwölf","Dreizehn","Vierzehn","Fünfzehn","Sechzehn","Siebzehn","Achtzehn","Neunzehn", //10-19
            "Zwanzig","Einundzwanzig","Zweiundzwanzig","Dreiundzwanzig","Vierundzwanzig","Fünfundzwanzig","Sechsundzwanzig","Siebenundzwanzig","Achtundzwanzig","Neunundzwanzig" //20-29
    };

    /**
     * The leading space lets these words be joined directly. Index 1 is "ein", not "eins", so that
     * 21 gives " einundzwanzig".
     */
    private static final String[] spacedWords = new String[] {
            ""," ein"," zwei"," drei"," vier"," fünf"," sechs"," sieben"," acht"," neun", //0-9
            " zehn"," elf"," zwölf"," dreizehn"," vierzehn"," fünfzehn"," sechzehn"," siebzehn"," achtzehn"," neunzehn" //10-19
    };

    private static final String[] tens = new String[]{
            "",         //0
            "zehn",     //1
            "zwanzig",  //2
            "dreißig",  //3
            "vierzig",  //4
            "fünfzig",  //5
            "sechzig",  //6
            "siebzig",  //7
            "achtzig",  //8
            "neunzig"   //9
    };

    private NumberHelperDe(){};

    /**
     * A more 'natural-language' way of representing the time
     * eg.  9:25 becomes 'five before half ten' (fünf vor halb zehn)
     *      9:35 becomes 'five past half ten' (fünf nach halb zehn)
     * eg.  12:30 becomes 'half one' (halb eins)
     * @param dt DateTime instance
     * @return String representation
     */
    protected static String spokenTime( DateTime dt) {

        final int hour12    = dt.get(DateTimeFieldType.hourOfHalfday());
        final int hour24    = dt.get(DateTimeFieldType.hourOfDay());
        final int minute    = dt.get(DateTimeFieldType.minuteOfHour());

        // One o'clock is special-cased so it reads "Ein uhr", not the "Eins" from the word table.
        if (minute == 0 && hour12 == 1) {
            return "Ein uhr";
        }

        else if (minute == 0) {
            // For hour24 of 0 or 12, hourName returns "mitternacht" or "mittag" instead of a
            // number.
            return hourName(hour12, hour24) + " uhr"; //eg 9:00 = Neun uhr
        }

        else if (minute == 15) {
            return "viertel nach " + hourName(hour12, hour24); //eg 9:15 = Quarter past nine
        }

        else if (minute == 25) {
            // The half-hour phrases name the next hour; hour12 of 12 wraps to words[1] ("Eins").
            return "fünf vor halb " + ((hour12 == 12)? words[1] : words[hour12 + 1]);
            // 9:25 = five before half past nine
            // 12:25 = five before half past one
        }

        else if (minute < 30) {
            // Handles minutes 1 to 29 other than 15 and 25, e.g. 9:27 gives "siebenundzwanzig nach
            // Neun".
            return spellNumber(minute) + " nach " + hourName(hour12, hour24);
            // 9:27 = twenty seven past nine
        }

        else if (minute == 30) {
            return "halb " + ((hour12 == 12)? words[1] : words[hour12 + 1]);
            // 9:30 = half past 9
            // 12:30 = half past one
        }

        else if (minute == 35) {
            return "fünf nach halb " + ((hour12 == 12)? words[1] : words[hour12 + 1]);
            // 9:35 = five past half ten
            // 12:35 = five past half past one
        }

        else if (minute == 45) {
            return "viertel vor " + ((hour12 == 12)? words[1] : words[hour12 + 1]);
            // 9:45 = quarter to 10
            //12:45 = quarter to one
        }

        else {
            // Handles minutes 31 to 59 other than 35 and 45, e.g. 9:40 gives words[20] + " vor
            // Zehn", i.e. "Zwanzig vor Zehn".
            return words[60 - minute] + " vor " + ((hour12 == 12)? words[1] : words[hour12 + 1]);
            // 9:52 = eight to ten
            //12:55 = five to one
        }
    }

    /**
     * Spell out a value below one thousand
     * @param amount Must be less than 1000
     * @return String value of the number
     */
    private static String spellHundreds(int amount) {

        String tempOutput; //we'll build up this value to be returned
        int temp = amount % 100; //the remainder when divided by 100

        if (temp < 20) {
            //values below twenty have their own words, they can't be built
            //from the tens and digits.
            tempOutput = spacedWords[temp];
            temp = amount / 100; //prepare for next 'step' = hundreds
        }

        else {
            //the units digit comes first and is joined to the tens with "und",
            //eg. 47 = "sieben" + "und" + "vierzig"
            String tempDigit = spacedWords[amount % 10];
            // For round tens the units word is empty, so a single space keeps the tens word
            // spaced, e.g. 40 gives " vierzig".
            if (TextUtils.isEmpty(tempDigit.trim())) {
                tempDigit = " ";
            }else{
                tempDigit += "und";
            }

            //append the tens digit
            tempDigit += tens[(amount / 10) % 10];

            // e.g. 347 gives " siebenundvierzig" here, and temp then becomes 3.
            tempOutput = tempDigit; //assign whatever we got at the end of the 2 steps

            temp = amount / 100; //prepare for next step = hundreds
        }

        //dealing with the hundreds now, the last step.
        if (temp == 0){
            return tempOutput;
        } else {
            // e.g. 347 gives " drei hundert siebenundvierzig"; 300 gives " drei hundert".
            return spacedWords[temp] + " hundert" + tempOutput;
        }
    }

    /**
     * hour24 decides noon and midnight; for every other hour, hour12 modulo 12 indexes the word
     * table.
     */
    private static String hourName(int hour12, int hour24) {

        final int h1 = hour12 % 12;
        final int h24 = hour24 % 24;

        if (h24 == 12){

            return "mittag";

        }else if (h24 == 0){

            return "mitternacht";

        }else{

            return words[h1];
        }
    }

    protected static String spellNumber(long a) {

        // special case for zero
        if (a == 0) {
            return "null";
        }

        // zero pad 'number' to twelve digits, three for each group
        String number = new DecimalFormat("000000000000").format(a);

        // e.g. 1234567 pads to "000001234567", giving billions 0, millions 1, thousands 234 and
        // singles 567.
        int singles_value    = Integer.parseInt(number.substring(9, 12));
        int thousands_value  = Integer.parseInt(number.substring(6, 9));
        int millions_value   = Integer.parseInt(number.substring(3, 6));
        int billions_value   = Integer.parseInt(number.substring(0, 3));

        String billions = "";
        String millions = "";
        String thousands = "";

        if (billions_value != 0) {
            if (billions_value == 1) {
                // A value of 1 spells as " ein", so this gives " ein milliarde "; the leading
                // space is stripped at the end.
                billions = spellHundreds(billions_value) + " milliarde ";
            }else{
                billions = spellHundreds(billions_value) + " milliarden ";
            }
        }

        if (millions_value != 0){
            if (millions_value == 1){
                millions = spellHundreds(millions_value) + " million ";
            }else {
                millions = spellHundreds(millions_value) + " millionen ";
            }
        }

        if (thousands_value != 0){
            if (thousands_value == 1){
                // Exactly one thousand uses a fixed phrase, not the " ein" from spellHundreds.
                thousands = "ein tausend ";
            }else {
                thousands = spellHundreds(thousands_value) + " tausend ";
            }
        }

        String hundreds = spellHundreds(singles_value);

        String result = billions+millions+thousands+hundreds;

        // Removes the leading space that spacedWords and the " " padding leave at the start of the
        // result.
        result = result.replaceAll("^\\s+", "");
        // Joining groups leaves double spaces, e.g. "million  zwei"; these collapse to one. A
        // trailing space after the last group stays and is trimmed by the caller.
        return result.replaceAll("\\b\\s{2,}\\b", " ");
    }

    protected static String ordinalSuffix( int i ) {

        // Any value below 20, including negative values, gets "te"; e.g. 3 gives "te" and 20 gives
        // "ste".
        if (i < 20) {
            return "te";
        }
        return "ste";
    }
}
