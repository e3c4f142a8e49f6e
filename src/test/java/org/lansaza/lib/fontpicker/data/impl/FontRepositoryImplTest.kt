/*
 * Checks that FontRepositoryImpl lists font families from three sources and that every listed
 * variant can be fetched. A loopback HttpServer serves a web-fonts JSON list and one font file,
 * and its list URL is written to DebugSettings. A one-entry zip in the cache dir and a storage
 * folder published through FolderDocumentsProvider cover the other two sources. FontDownloader
 * then reads each group's default variant URI, and the bytes are compared with those written.
 * Teardown stops the server, overwrites the URL setting and clears folder listings, so no test
 * sees another's server or folders.
 */
package org.lansaza.lib.fontpicker.data.impl

import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.app.FolderDocumentsProvider
import org.lansaza.config.AppSettings
import org.lansaza.config.DebugSettings
import org.lansaza.config.PresetSpace
import org.lansaza.config.variants.PresetVariant
import org.lansaza.lib.extensions.DocumentFileCache
import org.lansaza.lib.fontpicker.model.FontGroupSource
import org.lansaza.lib.fontpicker.provider.FontDownloader
import org.robolectric.RobolectricTestRunner

/** The font picker's sources: a preset zip, the storage folder (SAF) and the web-fonts list (on loopback), each fetched for import. */
@RunWith(RobolectricTestRunner::class)
class FontRepositoryImplTest {
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    /**
     * The space given to every FontRepositoryImpl built here.
     */
    private val space = PresetSpace(PresetVariant.widget(), 4)
    /**
     * Null until webFonts starts a server, so teardown only stops a server that was started.
     */
    private var server: HttpServer? = null

    /** Folder listings are cached per Uri for the process: earlier tests' folders had the same Uris. */
    @Before
    fun clearFolderListings() {
        DocumentFileCache.clear()
    }

    @After
    fun resetWebFontsUrl() {
        // A delay of 0 stops the server at once, without waiting for open exchanges to finish.
        server?.stop(0)
        // Overwrites the URL that points at the server just stopped, so later tests don't request
        // it.
        DebugSettings.get(app).setString(DebugSettings.keyWebFontsUrl, "")
        clearFolderListings()
    }

    /**
     * Starts a loopback server whose list endpoint answers with the given status and returns its
     * base URL. Port 0 lets the OS pick a free port.
     */
    private fun webFonts(status: Int): String {
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        // The same base goes into the list's file URL and into the setting, so the listed font
        // points back at this server.
        val base = "http://127.0.0.1:${http.address.port}"
        // The list body is sent whatever the status, so with 500 the repository still gets the
        // JSON and has to reject it by status alone.
        http.createContext("/webfonts") { ex ->
            val body = """{"items":[{"family":"Webby","category":"serif","variants":["regular"],
                "files":{"regular":"$base/webby.ttf"}}]}""".toByteArray()
            ex.sendResponseHeaders(status, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        // The font file is three bytes, 7, 8, 9, which the first test expects the downloader to
        // return unchanged.
        http.createContext("/webby.ttf") { ex ->
            ex.sendResponseHeaders(200, 3)
            ex.responseBody.use { it.write(byteArrayOf(7, 8, 9)) }
        }
        http.start()
        server = http
        // Must be set before the repository loads, since this setting is where the list URL comes
        // from.
        DebugSettings.get(app).setString(DebugSettings.keyWebFontsUrl, "$base/webfonts")
        return base
    }

    /**
     * One entry, fonts/Zipped-Regular.ttf holding bytes 1, 2, 3; the test expects it listed as the
     * family "Zipped".
     */
    private fun presetZip(): File = File(app.cacheDir, "preset.zip").apply {
        // use closes the stream, which writes the zip's end records so the file can be read back.
        ZipOutputStream(outputStream()).use { zip ->
            zip.putNextEntry(ZipEntry("fonts/Zipped-Regular.ttf"))
            zip.write(byteArrayOf(1, 2, 3))
            zip.closeEntry()
        }
    }

    @Test
    fun zipStorageAndWebFontsAreListedAndFetched() = runBlocking {
        val base = webFonts(200)
        // Lays the folder out like the zip, with the font under fonts/.
        val folder = File(app.cacheDir, "storage").apply { File(this, "fonts").mkdirs() }
        File(folder, "fonts/Saf-Regular.ttf").writeBytes(byteArrayOf(4, 5, 6))
        // The tree Uri returned here is the one granted and saved below.
        val tree = FolderDocumentsProvider.install(folder)
        app.contentResolver.takePersistableUriPermission(tree, Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        // Saving the tree as the storage Uri is what brings the folder into the listing.
        AppSettings.get(app).setStorageUri(tree)
        val repository = FontRepositoryImpl(space, presetZip().path)

        // toList gathers every list the flow emits and flatten joins them, so a family counts
        // whichever emission it arrives in.
        val groups = repository.loadFontGroups(app).toList().flatten()
        // single fails if a family is missing or listed more than once.
        val zipped = groups.single { it.family == "Zipped" }
        val saf = groups.single { it.family == "Saf" }
        val web = groups.single { it.family == "Webby" }
        assertEquals(FontGroupSource.PRESET, zipped.source)
        assertEquals(FontGroupSource.LOCAL, saf.source)
        assertEquals(FontGroupSource.GOOGLE, web.source)
        // The web variant keeps the file URL exactly as the JSON gave it.
        assertEquals("$base/webby.ttf", web.defaultVariant.uri)
        assertTrue(repository.resolveFont(app, web.key).isSuccess)

        val downloader = FontDownloader(app)
        // Each source has its own URI form, and the one downloader reads all three back to the
        // bytes written.
        assertTrue(downloader.download(zipped.defaultVariant.uri).getOrThrow().readBytes().contentEquals(byteArrayOf(1, 2, 3)))
        assertTrue(downloader.download(web.defaultVariant.uri).getOrThrow().readBytes().contentEquals(byteArrayOf(7, 8, 9)))
        assertTrue(downloader.download(saf.defaultVariant.uri).getOrThrow().readBytes().contentEquals(byteArrayOf(4, 5, 6)))
    }

    @Test
    fun aFailingWebFontsListLeavesTheOtherSourcesListed() = runBlocking {
        // Same body as before but with status 500.
        webFonts(500)
        val repository = FontRepositoryImpl(space, presetZip().path)

        // The preset zip is still listed even though the web list failed.
        val families = repository.loadFontGroups(app).toList().flatten().map { it.family }
        assertTrue("Zipped" in families)
        assertTrue("Webby" !in families)
        // With no web list, resolving the web family by name fails instead of throwing.
        assertTrue(repository.resolveFont(app, "Webby").isFailure)
    }
}
