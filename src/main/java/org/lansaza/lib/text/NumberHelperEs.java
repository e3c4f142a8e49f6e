package org.lansaza.lib.text;

import android.text.TextUtils;

import java.text.DecimalFormat;

import org.joda.time.DateTime;
import org.joda.time.DateTimeFieldType;

/**
 * Convert numbers to spoken representations of spanish numbers
 */
public class NumberHelperEs {

    /**
     * Values from 0 to 19 have their own words. Index 1 is "uno"; callers rewrite it to "una" or
     * "un" where needed.
     */
    private static final String[] words = new String[] {
            "","uno","dos","tres","cuatro","cinco","seís","siete","ocho","nueve", //0-9
            "diez","once","doce","trece","catorce","quince","dieciséis","diecisiete","dieciocho","diecinueve", //10-19
    };

    private static final String[] tens = new String[]{
            "",         //0
            "diez",     //1
            "veinte",   //2
            "treinta",  //3
            "cuarenta", //4
            "cincuenta",//5
            "sesenta",  //6
            "setenta",  //7
            "ochenta",  //8
            "noventa"   //9
    };

    /**
     * Used only for values from 21 to 99 that are not round tens, so index 1 is never reached.
     * Index 2 joins directly, e.g. 23 gives "veintitres", while 35 gives "treinta y cinco".
     */
    private static final String[] compoundTensPrefixes = new String[]{
            "",         //0
            "dieci",    //1
            "veinti",   //2
            "treinta y ",  //3
            "cuarenta y ", //4
            "cincuenta y ",//5
            "sesenta y ",  //6
            "setenta y ",  //7
            "ochenta y ",  //8
            "noventa y "   //9
    };

    /**
     * Index 1 is not read by spellHundreds, which handles 100 to 199 separately. The trailing
     * space separates the hundreds word from the rest, e.g. 250 gives "doscientos cincuenta".
     */
    private static final String[] hundreds = new String[]{
            "",             //0
            "cien ",        //1
            "doscientos ",  //2
            "trescientos ", //3
            "cuatrocientos ",//4
            "quinientos ",  //5
            "seiscientos ", //6
            "setecientos ", //7
            "ochocientos ", //8
            "novecientos ", //9
    };

    private NumberHelperEs(){};

    /**
     * A 'natural-language' way of representing the time
     * @param dt DateTime instance
     * @return String representation
     */
    protected static String spokenTime(DateTime dt){

        final int hour12    = dt.get(DateTimeFieldType.hourOfHalfday());
        final int hour24    = dt.get(DateTimeFieldType.hourOfDay());
        final int minute    = dt.get(DateTimeFieldType.minuteOfHour());

        // One o'clock takes the singular article and the feminine "una".
        if (minute == 0 && hour12 == 1) {
            return "la una en punto";
        }

        else if (minute == 0 && hour12 != 0 && hour12 != 12) {
            return "las " + hourName(hour12, hour24) + " en punto"; //eg 2:00 = las dos en punto
        }

        else if (minute == 0) {
            // Reached only for hour12 of 0 or 12, where hourName gives "mediodia" or "medianoche"
            // by hour24.
            return hourName(hour12, hour24); //eg 12:00 = mediodia
        }

        else if (minute == 15) {
            // An hour12 of 0 is shown as 12. "uno" becomes "una" because hours are feminine; 11
            // ("once") is not affected.
            String s = spellNumber(hour12 == 0? 12: hour12);
            s = s.replaceAll("uno", "una");
            return s + " y cuarto"; //eg 9:15 = nueve y cuarto
        }

        else if (minute == 30) {
            String s = spellNumber(hour12 == 0? 12: hour12);
            s = s.replaceAll("uno", "una");
            // The trailing space is left for NumberHelper's trim.
            return s + " y media "; //eg 9:30 = nueve y media
        }

        else if (minute == 45) {
            // Quarter-to names the next hour, e.g. 2:45 gives "un cuarto para la tres"; an hour12
            // of 0 names one.
            String s = spellNumber(hour12 != 0? 1 + hour12: 1);
            s = s.replaceAll("uno", "una");
            return "un cuarto para la " + s;

        }

        else if (minute == 50) {
            String s = spellNumber(hour12 != 0? 1 + hour12: 1);
            s = s.replaceAll("uno", "una");
            return "diez para la " + s; // 2:50 = diez para la tres
        }

        else if (minute == 55) {
            String s = spellNumber(hour12 != 0? 1 + hour12: 1);
            s = s.replaceAll("uno", "una");
            return "cinco para la " + s; // 4:55 = cinco para la cinco
        }

        else {
            // Only the hour becomes feminine, so 1:21 gives "una y veintiuno".
            int shour = hour12 == 0? 12: hour12;
            String h = spellNumber(shour);
            h = h.replaceAll("uno", "una");
            String m = spellNumber(minute);

            return h + " y " + m;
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
            tempOutput = words[temp];
            temp = amount / 100; //prepare for next 'step' = hundreds
        }

        else {

            // temp holds the tens digit and above, e.g. 45 gives 4 and builds "cuarenta y cinco",
            // while 30 gives "treinta".
            String tensDigit = words[ amount % 10 ];
            temp = amount / 10; //tens and above

            //round tens use the plain word, the others a compound prefix
            if (amount % 10 == 0) {
                tensDigit = tens[temp % 10] + tensDigit;
            }else {
                tensDigit = compoundTensPrefixes[temp % 10] + tensDigit;
            }

            tempOutput = tensDigit; //assign whatever we got at the end of the 2 steps

            temp = temp / 10; //prepare for next step = hundreds
        }

        //dealing with the hundreds now, the last step.
        if (temp == 0){
            return tempOutput;

        } else if (temp == 1) {
            // Exactly 100 is "cien"; 101 to 199 use "ciento", e.g. 115 gives "ciento quince".
            if (TextUtils.isEmpty(tempOutput.trim())) {
                return "cien";
            } else {
                return "ciento " + tempOutput;
            }
        } else {
            return hundreds[temp] + tempOutput;
        }
    }

    /**
     * hour24 decides noon and midnight; for every other hour, hour12 modulo 12 is spelled.
     */
    private static String hourName( int hour12, int hour24 ) {

        final int h1 = hour12 % 12;
        final int h24 = hour24 % 24;

        if (h24 == 12){

            return "mediodia";

        }else if (h24 == 0){

            return "medianoche";

        }else{

            return spellNumber(h1);
        }
    }

    /**
     * e.g. 2500000 gives "dos millones " + "quinientos  mil ", which collapses to "dos millones
     * quinientos mil "; the caller trims the end.
     */
    protected static String spellNumber( long a ) {

        // special case for zero
        if (a == 0) {
            return "cero";
        }

        // zero pad 'number' to twelve digits, three for each group
        String number = new DecimalFormat("000000000000").format(a);

        int singles_value    = Integer.parseInt(number.substring(9, 12));
        int thousands_value  = Integer.parseInt(number.substring(6, 9));
        int millions_value   = Integer.parseInt(number.substring(3, 6));
        int billions_value   = Integer.parseInt(number.substring(0, 3));

        String billions = "";
        String millions = "";
        String thousands = "";

        if (billions_value != 0) {
            if (billions_value == 1) {
                // Before a noun "uno" shortens to "un", e.g. 21 million gives "veintiun millones".
                // The replace matches "uno" anywhere in the group.
                billions = spellHundreds(billions_value).
                        replaceAll("uno", "un")
                        + " millardo ";
            }else{
                billions = spellHundreds(billions_value).
                        replaceAll("uno", "un")
                        + " millardos ";
            }
        }

        if (millions_value != 0) {
            if (millions_value == 1) {
                millions = spellHundreds(millions_value).
                        replaceAll("uno", "un")
                        + " millon ";
            } else {
                millions = spellHundreds(millions_value).
                        replaceAll("uno", "un")
                        + " millones ";
            }
        }

        if (thousands_value != 0) {
            if (thousands_value == 1) {
                // Exactly one thousand is "mil", with no "un" before it.
                thousands = "mil ";
            } else {
                thousands = spellHundreds(thousands_value).
                        replaceAll("uno", "un")
                        + " mil ";
            }
        }

        // The last group keeps "uno", so 1001 gives "mil uno".
        String hundreds = spellHundreds(singles_value);

        String result = billions+millions+thousands+hundreds;

        result = result.replaceAll("^\\s+", "");
        return result.replaceAll("\\b\\s{2,}\\b", " ");
    }

    /**
     * Any value below 20, including negative values, gets "te"; from 20 upward it is "ste".
     */
    protected static String ordinalSuffix( int i ) {

        if (i < 20) {
            return "te";
        }
        return "ste";
    }
}
