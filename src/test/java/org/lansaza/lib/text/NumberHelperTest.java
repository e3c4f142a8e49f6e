/*
 * Checks number spelling per language, the spelling of digits inside text, English ordinal
 * suffixes, spoken clock times in several languages, and locale number formatting.
 */
package org.lansaza.lib.text;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.joda.time.DateTime;
import org.junit.Test;

public class NumberHelperTest {

    @Test
    public void spellsNumbersPerLanguage() {
        assertEquals("one thousand two hundred thirty four", NumberHelper.spellNumber("en", 1234));
        assertEquals("quatre-vingt mille soixante et onze", NumberHelper.spellNumber("fr", 80071));
        assertEquals("dreiundzwanzig", NumberHelper.spellNumber("de", 23));
        // Only the digit runs are spelled out; the word between them is kept.
        assertEquals("seven and five", NumberHelper.spellOutNumbers("en", "7 and 5"));
    }

    @Test
    public void ordinalsAndSpokenTime() {
        assertEquals("st", NumberHelper.getOrdinalSuffix("en", 21));
        // 21 takes "st" from its last digit, while 12 is in the teens and takes "th".
        assertEquals("th", NumberHelper.getOrdinalSuffix("en", 12));
        assertEquals("quarter to ten", NumberHelper.spokenTime("en", new DateTime(2024, 1, 1, 9, 45)));
        // At 12:30 the German phrase names the coming hour, one.
        assertEquals("halb Eins", NumberHelper.spokenTime("de", new DateTime(2024, 1, 1, 12, 30)));
        assertEquals("un cuarto para la una", NumberHelper.spokenTime("es", new DateTime(2024, 1, 1, 12, 45)));
    }

    @Test
    public void italianSpokenTimePastHalfHour() {
        // At 9:35 the Italian phrase keeps the current hour, nine, and adds the minutes.
        assertEquals("Nove e trentacinque", NumberHelper.spokenTime("it", new DateTime(2024, 1, 1, 9, 35)));
    }

    @Test
    public void localeFormatKeepsSentencePeriodsAndVersions() {
        // Only 1234.5 is regrouped; the dotted version and the sentence periods stay as written.
        assertEquals("Version 1.2.3. Fixed 1,234.5. Done.",
                NumberHelper.formatNumbersForLocale(Locale.US, "Version 1.2.3. Fixed 1234.5. Done."));
    }
}
