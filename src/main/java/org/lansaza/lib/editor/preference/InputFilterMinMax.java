/*
 * Accepts an edit to a text field only when the whole text it would produce parses as a number
 * between the two constructor bounds. It returns null to keep the typed text, or an empty string
 * to replace it with nothing, so the text is dropped.
 */
package org.lansaza.lib.editor.preference;

import android.text.InputFilter;
import android.text.Spanned;

public class InputFilterMinMax implements InputFilter {

    private int minValue;
    private int maxValue;

    @SuppressWarnings("SameParameterValue")
    public InputFilterMinMax(int min, int max) {
        this.minValue = min;
        this.maxValue = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            // Cuts the range being replaced out of the current text, so that the next line can
            // insert the new text at dstart.
            String destTxt = dest.toString().substring(0, dstart) + dest.toString().substring(dend, dest.toString().length());
            // Example: dest "12" with dstart = dend = 2 and source "5" gives "125", which is kept
            // for bounds 0 and 200 but dropped for bounds 0 and 100.
            double input = Double.parseDouble(destTxt.substring(0, dstart) + source.toString() + destTxt.substring(dstart, destTxt.length()));
            if (isInRange(minValue, maxValue, input))
                return null;
        } catch (NumberFormatException nfe) {
        }
        // Reached both when the value is out of range and when the text does not parse, for
        // instance a lone "-" or an empty result.
        return "";
    }

    // Bounds may be given in either order
    private boolean isInRange(double first, double second, double value) {
        return second > first ? value >= first && value <= second : value >= second && value <= first;
    }
}
