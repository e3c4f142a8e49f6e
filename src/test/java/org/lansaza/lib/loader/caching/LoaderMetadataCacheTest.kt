/*
 * Checks that LoaderMetadataCache keeps a metadata string per preset Uri. The value written for
 * one Uri reads back unchanged, and a Uri in the same archive with a different path reads null.
 */
package org.lansaza.lib.loader.caching

import android.app.Application
import android.content.Context
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LoaderMetadataCacheTest {

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun presetMetadataIsKeptPerPresetUri() {
        val cache = LoaderMetadataCache[context]
        val preset = Uri.parse("kuri://org.lansaza.pack/presets/clock.kwgt?archive=a.zip")
        cache.writeValue(preset, """{"title":"Clock"}""")

        assertEquals("""{"title":"Clock"}""", cache.readValue(preset))
        // Differs only in the preset path, so the whole Uri, not just the archive, is the key.
        assertNull(cache.readValue(Uri.parse("kuri://org.lansaza.pack/presets/other.kwgt?archive=a.zip")))
    }
}
