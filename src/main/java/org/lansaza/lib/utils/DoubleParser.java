/*
 * Parses decimal strings into doubles by collecting the digits as an int or long and scaling them
 * by a power of ten from precomputed tables. Exponents beyond ±100 are handed to
 * Double.parseDouble instead. A leading plus is stripped both from the number and from the
 * exponent.
 */
package org.lansaza.lib.utils;

public class DoubleParser {
    
    public static double parseDouble (String str) {
        str = stripLeadingPlus(str);
        double result = 0;
        int expValue = 0;
        // Uppercase E is searched for first. The exponent must fit in a short, otherwise
        // parseShort throws NumberFormatException.
        int expIndex = findExponentIndex (str);
        if (expIndex >= 0) {
            expValue = Short.parseShort(stripLeadingPlus(str.substring(expIndex+1)));
            if (expValue > 100 || expValue < -100) 
                return Double.parseDouble(str); // to avoid overflow in power of 10
            str = str.substring(0,expIndex);
        }
        int dotIndex = str.indexOf(".");
        int numLength = str.length();
        if (dotIndex >= 0) {
            // Each digit after the dot lowers the exponent by one. For example, "12.345" has 3
            // fractional digits, so it becomes 12345 with exponent -3.
            expValue -= ((numLength-dotIndex) - 1);
            str = str.substring(0,dotIndex) + str.substring(dotIndex+1);
            numLength--;
        }

        // Up to 9 characters fit an int and up to 18 fit a long; a leading minus counts toward the
        // length. For example, 12345 with exponent -3 gives 12345 / 1000 = 12.345.
        if (numLength <= 9) {
            int intValue = Integer.parseInt(str);
            result = expValue < 0 ? intValue / powerOfTen(-expValue) : intValue * powerOfTen(expValue);            
        } else if (numLength <= 18) {
            long longValue = Long.parseLong(str);
            result = expValue < 0 ? longValue / powerOfTen(-expValue) : longValue * powerOfTen(expValue);
        } else {
            // Beyond 18 digits, only the first 18 are kept and the dropped count is added to the
            // exponent. A 20-digit integer thus becomes its first 18 digits times 10^2, with the
            // dropped digits truncated rather than rounded.
            long longValue = Long.parseLong(str.substring(0,18));
            result = longValue * powerOfTen(expValue+(numLength-18));
        } 
        return result;
    }

    private static final int findExponentIndex (String str) {
        int expIndex = str.indexOf("E");
        if (expIndex < 0) {
            expIndex = str.indexOf("e");
        }
        return expIndex;
    }

    private static final String stripLeadingPlus (String str) {
        if (str.startsWith("+")) {
            return str.substring(1);
        }
        return str;
    }

    /**
     * Hold 10^0 through 10^255 and 10^0 through 10^-255, built once when the class loads.
     */
    private static final double[] positivePowers = new double[256];
    private static final double[] negativePowers = new double[256];
    
    static {
        for (int i = 0; i < positivePowers.length; i++ ) {
            positivePowers[i] = Math.pow(10.0, (double)i);
            negativePowers[i] = Math.pow(10.0, (double)-i);
        }
    }

    /**
     * Exponents outside the table range fall back to Math.pow. An exponent of 0 reads
     * negativePowers[0], which is 1.
     */
    private static final double powerOfTen(int exp) {
        double result;
        if (exp <= -256 || exp >= 256) {
            result = Math.pow(10.0, (double)exp);
        } else if (exp > 0){
            result = positivePowers[exp];
        } else {
            result = negativePowers[-exp];
        }
        return result;
    }

}
