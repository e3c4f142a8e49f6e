/*
 * Exercises the storage layer under Robolectric. ResourceStorage extracts a zip into a space;
 * ArchiveProvider, HttpProvider and LocalFileProvider open streams from archive, http and file
 * Uris; SpaceFileStorage copies asset and content Uris into cached files. Each provider returns a
 * Result, so failures are checked with isFailure or exceptionOrNull rather than caught. HTTP tests
 * run a loopback server on a free port and stop it in finally, so a failed assertion still frees
 * it. Files are made in a TemporaryFolder that JUnit deletes after each test.
 */
package org.lansaza.storage

import android.net.Uri

import androidx.test.core.app.ApplicationProvider

import com.sun.net.httpserver.HttpServer

import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

import kotlinx.coroutines.runBlocking

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.lansaza.config.PresetSpace
import org.lansaza.config.variants.PresetVariant
import org.lansaza.storage.providers.ArchiveProvider
import org.lansaza.storage.providers.HttpProvider
import org.lansaza.storage.providers.LocalFileProvider
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class StreamProvidersTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()

    @Test
    fun zipIsExtractedIntoTheSpaceFolderAndEscapingEntriesAreSkipped() {
        val zip = tmp.newFile("res.zip")
        ZipOutputStream(zip.outputStream()).use {
            it.putNextEntry(ZipEntry("fonts/a.ttf")); it.write(byteArrayOf(7)); it.closeEntry()
            // ../escape.txt points out of the target folder; extraction must skip it and still
            // keep the other entry.
            it.putNextEntry(ZipEntry("../escape.txt")); it.write(byteArrayOf(9)); it.closeEntry()
        }
        val storage = ResourceStorage.create(PresetSpace(PresetVariant.widget(), 5))
        storage.extractZip(context, zip)

        // Only the entry inside the folder is listed, by its path within the space.
        assertEquals(listOf("fonts/a.ttf"), storage.listFiles(context))
        assertFalse(File(context.noBackupFilesDir, "escape.txt").exists())
        // After extraction this space is listed as a source, and it is the only one.
        assertEquals(listOf(PresetSpace(PresetVariant.widget(), 5)), ResourceStorage.listSources(context))
    }

    @Test
    fun archiveEntryIsReadByItsUri() = runBlocking {
        val zip = tmp.newFile("preset.zip")
        ZipOutputStream(zip.outputStream()).use {
            it.putNextEntry(ZipEntry("fonts/a.ttf"))
            it.write(byteArrayOf(1, 2, 3))
            it.closeEntry()
        }
        // In an archive Uri the path is the zip file and the path query parameter names the entry
        // inside it.
        val uri = Uri.Builder().scheme("archive").path(zip.path)
            .appendQueryParameter("path", "fonts/a.ttf").build()
        val provider = ArchiveProvider()

        assertTrue(provider.canHandle(uri))
        // A plain file Uri of the same zip is not claimed by this provider.
        assertFalse(provider.canHandle(Uri.fromFile(zip)))
        assertArrayEquals(byteArrayOf(1, 2, 3), provider.openStream(context, uri).getOrThrow().use { it.readBytes() })
    }

    @Test
    fun httpUriIsDownloadedAndAnErrorStatusFails() = runBlocking {
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/file") { ex ->
            val body = "hello".toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.createContext("/missing") { ex ->
            ex.sendResponseHeaders(404, -1)
            ex.close()
        }
        server.start()
        try {
            val base = "http://127.0.0.1:${server.address.port}"
            val provider = HttpProvider()
            val ok = provider.openStream(context, Uri.parse("$base/file")).getOrThrow()
            assertEquals("hello", ok.use { String(it.readBytes()) })

            val failed = provider.openStream(context, Uri.parse("$base/missing"))
            assertTrue(failed.exceptionOrNull() is IOException)
            // The failure message ends with the status after "=> ".
            assertTrue(failed.exceptionOrNull()!!.message!!.endsWith("=> 404"))
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun httpUriThatFailedOnceIsDownloadedOnTheNextTry() = runBlocking {
        var calls = 0
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/late") { ex ->
            val body = "hello".toByteArray()
            // calls++ yields the old value, so only the first request gets 503 and every later one
            // gets 200.
            if (calls++ == 0) {
                ex.sendResponseHeaders(503, -1)
                ex.close()
            } else {
                ex.sendResponseHeaders(200, body.size.toLong())
                ex.responseBody.use { it.write(body) }
            }
        }
        server.start()
        try {
            val uri = Uri.parse("http://127.0.0.1:${server.address.port}/late")
            val provider = HttpProvider()
            // The second attempt succeeds, so the first failure is not kept and returned again.
            assertTrue(provider.openStream(context, uri).isFailure)
            assertEquals("hello", provider.openStream(context, uri).getOrThrow().use { String(it.readBytes()) })
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun missingLocalFileGivesAFailure() = runBlocking {
        val result = LocalFileProvider().openStream(context, Uri.fromFile(File(tmp.root, "none")))
        // A missing file gives a failed Result, not a thrown exception.
        assertTrue(result.isFailure)
    }

    /** As the font picker reads a bundled font (its Uri stored as text) and a document's content Uri. */
    @Test
    fun assetAndContentUrisAreCopiedOnceIntoTheCache() = runBlocking {
        val storage = SpaceFileStorage.getInstance(context)
        // The assets Uri is turned into text and parsed back, as the picker stores it.
        val asset = StorageUris.parseUri(StorageUris.assetsUri("iconics/kustom-font-v1.0.0.ttf").toString())
        val file = storage.getFile(context, DataSourceRequest.builder(asset).build()).getOrThrow()
        assertArrayEquals(context.assets.open("iconics/kustom-font-v1.0.0.ttf").use { it.readBytes() }, file.readBytes())
        // skipFetch on the same Uri returns the same file, so the copy from the first call is
        // reused.
        assertEquals(file, storage.getFile(context, DataSourceRequest.builder(asset).skipFetch().build()).getOrThrow())

        val content = Uri.parse("content://org.lansaza.documents/b.ttf")
        shadowOf(context.contentResolver).registerInputStream(content, ByteArrayInputStream(byteArrayOf(4, 5)))
        assertArrayEquals(byteArrayOf(4, 5), storage.getFile(context, DataSourceRequest.builder(content).build()).getOrThrow().readBytes())
        // skipFetch on a content Uri that was never read finds nothing cached and fails.
        assertTrue(storage.getFile(context, DataSourceRequest.builder(Uri.parse("content://org.lansaza.documents/none")).skipFetch().build()).isFailure)
    }
}
