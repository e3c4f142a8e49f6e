/*
 * Checks how ContentUri parses and builds kuri strings. A full string splits into authority, type
 * and path, and builds back unchanged. Other schemes, null and strings that are too short are not
 * kuri strings. The builder drops empty and null path parts.
 */
package org.lansaza.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContentUriTest {

    @Test
    public void kuriStringParsesIntoTypeAndPathAndBuildsBack() {
        String kuri = "kuri://org.lansaza.provider/bitmap/covers/album.png";
        assertTrue(ContentUri.isKuriString(kuri));

        ContentUri uri = new ContentUri.Builder(kuri).build();
        // The first path segment, bitmap, is read as the type.
        assertEquals(ContentUri.TYPE_BITMAP, uri.getType());
        assertEquals("org.lansaza.provider", uri.getAuthority());
        // Segment 0 is the first one after the type.
        assertEquals("covers", uri.getPathSegment(0));
        // A segment index past the end gives an empty string, not an exception.
        assertEquals("", uri.getPathSegment(5));
        // Rebuilding gives back the input string exactly.
        assertEquals(kuri, uri.buildUriString());
    }

    @Test
    public void otherSchemesAndTooShortStringsAreNoKuri() {
        assertFalse(ContentUri.isKuriString("kfile://org.lansaza.provider/files/a.png"));
        assertFalse(ContentUri.isKuriString("kuri://ab"));
        assertFalse(ContentUri.isKuriString(null));
    }

    @Test
    public void kuriStringWithoutPathParses() {
        ContentUri uri = new ContentUri.Builder("kuri://bitmap").build();
        // With no path, the single part after the scheme is taken as the authority.
        assertEquals("bitmap", uri.getAuthority());
    }

    @Test
    public void emptySegmentsAddNoSlashes() {
        ContentUri uri = new ContentUri.Builder()
                .setAuthority("music")
                .setType(ContentUri.TYPE_MUSIC)
                .appendPath("")
                .appendPath("cover")
                .appendPath(null)
                .build();
        // The type renders as its own segment after the authority, and the empty and null parts
        // add no doubled or trailing slash.
        assertEquals("kuri://music/music/cover", uri.toString());
    }
}
