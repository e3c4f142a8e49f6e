/*
 * Checks that KFile URLs built for a preset space resolve through ResourceStorage. A plain file
 * written into the space's storage is found, read and matched to the same File, and its URL parses
 * back to an equal KFile. An entry inside a zip archive in the space is streamed from the archive.
 * A missing file reports that it does not exist and fails to open with FileNotFoundException.
 */
package org.lansaza.lib

import androidx.test.core.app.ApplicationProvider
import java.io.FileNotFoundException
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.config.PresetSpace
import org.lansaza.config.variants.PresetVariant
import org.lansaza.storage.ResourceStorage
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** kfile:// URLs of a preset space resolve to the space's files and to entries of its archives. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class KFileResolveTest {

    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    /**
     * Both tests use this one space and the storage created for it, so the KFiles below resolve
     * into the folders the tests write to.
     */
    private val space = PresetSpace(PresetVariant.widget(), 3)
    private val storage = ResourceStorage.create(space)

    @Test
    fun spaceUrlResolvesToTheStoredFileAndBack() {
        // Writes two bytes where the storage maps fonts/a.ttf; the true argument is passed only on
        // calls that write.
        storage.resolveFile(context, "fonts/a.ttf", true).writeBytes(byteArrayOf(1, 2))
        val file = KFile.Builder().setSpace(space).appendPath("fonts/a.ttf").build()
        // Parsing the built URL must give an equal KFile.
        val parsed = KFile.Builder(file.url).build()

        assertEquals(file, parsed)
        assertTrue(parsed.exists(context))
        assertEquals(storage.resolveFile(context, "fonts/a.ttf"), parsed.getFile(context))
        assertArrayEquals(byteArrayOf(1, 2), parsed.openStream(context).stream.use { it.readBytes() })
    }

    @Test
    fun archiveEntryIsReadFromTheSpaceArchive() {
        // Writes a one-entry zip into the space as p.zip.
        ZipOutputStream(storage.resolveFile(context, "p.zip", true).outputStream()).use {
            it.putNextEntry(ZipEntry("bitmaps/b.png")); it.write(byteArrayOf(5)); it.closeEntry()
        }
        val entry = KFile.Builder().setSpace(space).setArchive("p.zip").appendPath("bitmaps/b.png").build()

        // An archive entry has no File of its own.
        assertFalse(entry.isFileBacked(context))
        assertArrayEquals(byteArrayOf(5), entry.openStream(context).stream.use { it.readBytes() })
        val missing = KFile.Builder().setSpace(space).appendPath("none.png").build()
        assertFalse(missing.exists(context))
        try {
            // The AssertionError is thrown only if opening succeeds; the catch takes
            // FileNotFoundException alone, so any other failure also fails the test.
            missing.openStream(context); throw AssertionError("opened a missing file")
        } catch (expected: FileNotFoundException) {
        }
    }
}
