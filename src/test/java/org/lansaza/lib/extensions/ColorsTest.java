/*
 * Checks ColorsKt.argbColor, which parses colour text into an ARGB int or returns the given
 * fallback. Symbols are removed before parsing, and text left empty afterwards yields the
 * fallback, 7 here.
 */
package org.lansaza.lib.extensions;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ColorsTest {

    @Test
    public void symbolsAreDroppedBeforeParsing() {
        // With the dashes removed, the six digits ff0000 come back as opaque red.
        assertEquals(0xFFFF0000, ColorsKt.argbColor("#ff-00-00", 7));
    }

    @Test
    public void emptyOrSymbolOnlyTextGivesTheDefault() {
        assertEquals(7, ColorsKt.argbColor("", 7));
        assertEquals(7, ColorsKt.argbColor("#", 7));
    }
}
