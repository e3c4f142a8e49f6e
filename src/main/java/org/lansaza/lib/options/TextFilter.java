/*
 * Post-processes a text with any set of filters: number spelling, case changes, word capitals,
 * space removal, reversal, locale number formatting and Roman numerals. apply always runs the
 * filters in one fixed order, whatever order the set holds, so later steps see the output of
 * earlier ones.
 */
package org.lansaza.lib.options;

import android.content.Context;
import android.text.TextUtils;

import java.util.EnumSet;
import java.util.Locale;

import org.lansaza.lib.serialization.Labeled;
import org.lansaza.lib.utils.EnumOptions;
import org.lansaza.lib.utils.StringUtils;
import org.lansaza.lib.text.NumberHelper;
import org.lansaza.lib.text.RomanNumber;

/**
 * The way a text can be post processed
 */
public enum TextFilter implements Labeled {
    LO,
    UP,
    N2W,
    CAP,
    NS,
    REV,
    NF,
    ROMAN;

    /**
     * Applies the given filters within the given locale
     *
     * @param filters the filters
     * @param text    the text
     * @param locale  the locale to use
     * @return the text
     */
    public static String apply(final EnumSet<TextFilter> filters, String text, Locale locale) {
        // With no filters the text is returned as given, even when it is null. With filters, null
        // or empty text becomes "".
        if (filters.isEmpty()) {
            return text;
        } else if (TextUtils.isEmpty(text)) {
            return "";
        }
        if (filters.contains(N2W)) {
            text = NumberHelper.spellOutNumbers(locale.getLanguage(), text);
        }
        if (filters.contains(UP)) {
            text = text.toUpperCase(locale);
        }
        if (filters.contains(LO)) {
            // Runs after UP, so when both are set the lower case result wins.
            text = text.toLowerCase(locale);
        }
        if (filters.contains(CAP)) {
            text = StringUtils.capitalizeWords(text);
        }
        if (filters.contains(NS)) {
            // Removes only space characters, not tabs; trim then drops any other whitespace at the
            // ends.
            text = text.replaceAll(" +", "").trim();
        }
        if (filters.contains(REV)) {
            text = new StringBuilder(text).reverse().toString();
        }
        if (filters.contains(NF)) {
            // Runs after REV, so any digits have already been reversed when numbers are formatted.
            text = NumberHelper.formatNumbersForLocale(locale, text);
        }
        if (filters.contains(ROMAN)) {
            text = RomanNumber.toRomanInText(text);
        }
        return text;
    }

    /* (non-Javadoc)
     * @see org.lansaza.lib.serialization.Labeled#label(android.content.Context)
     */
    @Override
    public String label(Context context) {
        return EnumOptions.getLocalizedLabel(context, this);
    }
}
