/*
 * Checks the wg() web formula types and the bp() palette against an HttpServer on a free loopback
 * port that serves fixed XML, JSON, HTML, RSS and PNG bodies. fetched evaluates a formula once so
 * its requests are queued, runs the content queue's item pass and then its URL passes on a
 * separate thread, and evaluates again to read the downloaded data. After each test the
 * process-wide queue is reset, the server stopped and the brokers cleared, so requests from one
 * test are not reloaded in another.
 */
package org.lansaza.lib.content

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.config.PresetSpace
import org.lansaza.config.variants.PresetVariant
import org.lansaza.lib.KFile
import org.lansaza.lib.brokers.BrokerManager
import org.lansaza.lib.brokers.BrokerTestContext
import org.lansaza.lib.brokers.NoLiveWallpaper
import org.lansaza.lib.brokers.KServiceCacheProvider
import org.lansaza.lib.content.request.ContentRequestQueue
import org.lansaza.lib.parser.ExpressionContext
import org.lansaza.lib.parser.ExpressionTemplate
import org.robolectric.Robolectric
import org.lansaza.storage.ResourceStorage
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The web content types of wg() and the palette of bp(), fetched from a loopback server by the content queue. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [NoLiveWallpaper::class])
class WebContentFormulaTest {

    /**
     * Brokers are cleared while the test instance is built, so each test starts without brokers
     * left by an earlier one.
     */
    private val app = RuntimeEnvironment.getApplication().also { BrokerManager.clearInstance() }
    private val ctx = BrokerTestContext(app)
    /**
     * A 32 by 32 solid red PNG, served at /red.png and also written into a preset space file.
     */
    private val png = ByteArrayOutputStream().also {
        Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
            .compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()
    /**
     * Port 0 lets the system choose a free port, which is read back into base, and a backlog of 0
     * uses the system default.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        // Each context replies 200 with the given content type and the exact body length, then
        // closes the body stream.
        fun serve(path: String, type: String, body: ByteArray) = createContext(path) { ex ->
            ex.responseHeaders.add("Content-Type", type)
            ex.sendResponseHeaders(200, body.size.toLong()); ex.responseBody.use { it.write(body) }
        }
        serve("/q.xml", "text/xml", "<qod><quote>Be brief</quote><author>Ann</author></qod>".toByteArray())
        // The XML has no encoding declaration and the content type no charset, and toByteArray
        // writes the accented letter as UTF-8.
        serve("/accent.xml", "text/xml", "<qod><author>Zo\u00eb</author></qod>".toByteArray())
        serve("/ip.json", "application/json", "{\"ip\":\"10.1.2.3\",\"list\":[{\"n\":5}]}".toByteArray())
        // One page serves the jsoup, reg and url cases: a meta title, an id-42 marker and two
        // links to the same host.
        serve("/page.html", "text/html", ("<html><head><meta property=\"og:title\" content=\"Page title\"></head>" +
            "<body>id-42 <a href=\"http://cdn.example/a.jpg\">a</a> <a href=\"http://cdn.example/b.jpg\">b</a></body></html>").toByteArray())
        // The first item's title holds escaped tags, which must come out as the plain text First
        // story.
        serve("/feed.rss", "application/rss+xml", ("<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>News</title>" +
            "<link>http://news.example</link><description>All news</description>" +
            "<item><title>First &lt;b&gt;story&lt;/b&gt;</title><link>http://news.example/1</link><description>One</description></item>" +
            "<item><title>Second</title><link>http://news.example/2</link><description>Two</description></item>" +
            "</channel></rss>").toByteArray())
        // The server starts once all contexts are added, while the field is initialised.
        serve("/red.png", "image/png", png)
        start()
    }
    private val base = "http://127.0.0.1:${server.address.port}"

    @After
    fun tearDown() {
        // The queue is reset first, so no request pointing at this server survives into the next
        // test.
        resetContentQueue()
        server.stop(0)
        BrokerManager.clearInstance()
    }

    /**
     * A pass stops at a queued request that needs no reload (an earlier read's): run until the queue is empty,
     * off the main thread as ContentUpdater does (there a bitmap request only goes back on the queue).
     */
    private fun drainQueue() = Thread {
        // At most 20 passes, each run only while something is still queued, on this separate
        // thread that the caller joins.
        repeat(20) { if (ContentRequestQueue.hasQueued()) ContentRequestQueue.drainUrlsStatic(app, null) }
    }.apply { start(); join() }

    /** Evaluates once (the request queues), lets the queue download as ContentUpdater does, then evaluates again. */
    private fun fetched(text: String): String {
        val t = ExpressionTemplate(ctx).setText(text)
        t.evaluate()
        // Queued items are processed on the test thread before the URL passes download.
        ContentRequestQueue.drainItems(app, null)
        drainQueue()
        // The second evaluation passes a new ExpressionContext over the same test context, and
        // trim drops surrounding whitespace.
        return t.evaluate(ExpressionContext(ctx, null, null, null), true).trim()
    }

    @Test
    fun eachWebGetTypeReadsItsPartOfTheDownload() {
        assertEquals("Ann", fetched("\$wg(\"$base/q.xml\", xml, \"//author\")$"))
        // Both formulas read one JSON body: .ip is a top-level field and .list[0].n a field of the
        // first array element.
        assertEquals("10.1.2.3 5", fetched("\$wg(\"$base/ip.json\", json, .ip)$ \$wg(\"$base/ip.json\", json, .list[0].n)$"))
        assertEquals("Page title", fetched("\$wg(\"$base/page.html\", jsoup, \"meta[property=og:title]\", content)$"))
        // The (?s) flag lets .* span line breaks, and $1 returns the digits captured after id-.
        assertEquals("42", fetched("\$wg(\"$base/page.html\", reg, \"(?s).*id-(\\d+).*\", \"$1\")$"))
        // count gives how many links match cdn.example, and index 1 gives the second match, so
        // indexes start at 0.
        assertEquals("2 http://cdn.example/b.jpg",
            fetched("\$wg(\"$base/page.html\", url, \"cdn.example\", count)$ \$wg(\"$base/page.html\", url, \"cdn.example\", 1)$"))
    }

    @Test
    fun xmlTextKeepsItsAccentedLetters() {
        assertEquals("Zo\u00eb", fetched("\$wg(\"$base/accent.xml\", xml, \"//author\")$"))
    }

    @Test
    fun rssFeedGivesItsTitleCountAndEntries() {
        assertEquals("News 2 First story http://news.example/2",
            fetched("\$wg(\"$base/feed.rss\", rss, title)$ \$wg(\"$base/feed.rss\", rss, count)$ " +
                "\$wg(\"$base/feed.rss\", rss, 0, title)$ \$wg(\"$base/feed.rss\", rss, 1, link)$"))
    }

    @Test
    fun paletteOfADownloadedBitmapAndOfAPresetSpaceFile() {
        // The palette quantizes each channel to five bits.
        assertEquals("#FFF80000", fetched("\$bp(dominant, \"$base/red.png\", none)$"))
        // A kfile:// url of a preset space, as a preset names its own bitmaps.
        val space = PresetSpace(PresetVariant.widget(), 3)
        // The PNG is written to the file the space's resource storage resolves for
        // bitmaps/red.png, the same path the kfile url below names.
        ResourceStorage.create(space).resolveFile(app, "bitmaps/red.png", true).writeBytes(png)
        val url = KFile.Builder().setSpace(space).appendPath("bitmaps/red.png").build().url
        assertEquals("#FFF80000", fetched("\$bp(dominant, \"$url\", none)$"))
    }

    @Test
    fun rawTextFromAFileAndFromTheCacheProvider() {
        val file = File(app.filesDir, "note.txt").apply { writeText("from a file") }
        // The provider is registered here under the app's own cache authority, so raw reads of
        // that content URI go through it.
        Robolectric.setupContentProvider(KServiceCacheProvider::class.java, "${app.packageName}.cache")
        val uri = "content://${app.packageName}.cache/cache/note.txt"
        app.contentResolver.openOutputStream(Uri.parse(uri), "w")!!.use { it.write("from the provider".toByteArray()) }
        assertEquals("from a file", fetched("\$wg(\"file://${file.path}\", raw)$"))
        assertEquals("from the provider", fetched("\$wg(\"$uri\", raw)$"))
    }
}
