package org.lansaza.lib.text;

import java.text.DecimalFormat;

/**
 * Convert numbers to spoken representations in French
 */
class NumberHelperFr {

    private static final String[] words = new String[] {
            "","un","deux","trois","quatre","cinq","six","sept","huit","neuf", //0-9
            "dix","onze","douze","treize","quatorze","quinze","seize","dix-sept","dix-huit","dix-neuf" //10-19
    };

    private static final String[] tens = new String[]{
            "", "dix", "vingt", "trente", "quarante", "cinquante", "soixante", "soixante", "quatre-vingt", "quatre-vingt"
    };

    private NumberHelperFr(){};

    /**
     * Spell out a value below one hundred: 21 "vingt et un", 71 "soixante et onze", 80
     * "quatre-vingts", 95 "quatre-vingt-quinze"
     */
    private static String spellTens(int amount) {
        if (amount < 20) {
            return words[amount];
        }
        int ten = amount / 10;
        int unit = amount % 10;
        // Seventies and nineties count on from ten: 70 is sixty-ten, 90 is eighty-ten
        if (ten == 7 || ten == 9) {
            unit += 10;
        }
        if (unit == 0) {
            return ten == 8 ? "quatre-vingts" : tens[ten];
        }
        if ((unit == 1 || unit == 11) && ten != 8 && ten != 9) {
            return tens[ten] + " et " + words[unit];
        }
        return tens[ten] + "-" + words[unit];
    }

    /**
     * Spell out a value below one thousand: 100 "cent", 200 "deux cents", 250 "deux cent cinquante"
     */
    private static String spellHundreds(int amount) {
        int hundreds = amount / 100;
        int rest = amount % 100;
        String output = spellTens(rest);
        if (hundreds == 0) {
            return output;
        }
        String prefix = hundreds == 1 ? "cent" : words[hundreds] + (rest == 0 ? " cents" : " cent");
        return rest == 0 ? prefix : prefix + " " + output;
    }

    protected static String spellNumber(long a) {
        if (a == 0) {
            return "zéro";
        }
        if (a < 0) {
            return "moins " + spellNumber(-a);
        }

        // zero pad 'number' to twelve digits, three for each group
        String number = new DecimalFormat("000000000000").format(a);
        int singles = Integer.parseInt(number.substring(9, 12));
        int thousands = Integer.parseInt(number.substring(6, 9));
        int millions = Integer.parseInt(number.substring(3, 6));
        int billions = Integer.parseInt(number.substring(0, 3));

        StringBuilder result = new StringBuilder();
        if (billions != 0) {
            result.append(spellHundreds(billions)).append(billions == 1 ? " milliard " : " milliards ");
        }
        if (millions != 0) {
            result.append(spellHundreds(millions)).append(millions == 1 ? " million " : " millions ");
        }
        if (thousands != 0) {
            // One thousand is "mille", never "un mille"; before "mille", cents and vingts drop the s
            result.append(thousands == 1 ? "" : spellHundreds(thousands).replaceAll("(cent|vingt)s$", "$1") + " ").append("mille ");
        }
        result.append(spellHundreds(singles));
        return result.toString().trim();
    }
}
