/*
 * Wraps a real temporary directory in a DocumentFile and checks the findByPath extension. Segments
 * match regardless of case, doubled and trailing slashes are tolerated, and a missing segment
 * gives null.
 */
package org.lansaza.lib.extensions

import android.app.Application
import androidx.documentfile.provider.DocumentFile
import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DocumentFileLookupTest {

    @Test
    fun pathLookupIgnoresCaseAndSeesNewFilesOnlyAfterItsCacheEntryIsCleared() {
        val dir = Files.createTempDirectory("storage").toFile()
        File(dir, "Presets/Pack").mkdirs()
        File(dir, "Presets/Pack/a.kwgt").writeText("{}")
        val root = DocumentFile.fromFile(dir)

        assertEquals("a.kwgt", root.findByPath("presets//PACK/a.kwgt/")?.name)
        assertNull(root.findByPath("presets/missing/a.kwgt"))

        File(dir, "Presets/Pack/b.kwgt").writeText("{}")
        // The earlier lookup already listed Pack, so the newly written b.kwgt is not found from
        // that cached listing.
        assertNull(root.findByPath("Presets/Pack/b.kwgt"))
        // Clearing the Pack folder's cache entry makes the next lookup list it again and see
        // b.kwgt.
        root.findByPath("Presets/Pack")!!.clearCacheEntry()
        assertNotNull(root.findByPath("Presets/Pack/b.kwgt"))
    }
}
