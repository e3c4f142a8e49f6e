/*
 * Checks a Feed built from a Rome SyndFeed that was parsed from an RSS string. It expects the
 * channel title and one entry. The entry's image URL must come from the img tag in its
 * description, with the ampersand unescaped down to a plain one. The feed date must come from the
 * entry's pubDate when the channel has none.
 */
package org.lansaza.lib.content.model

import android.app.Application
import com.rometools.rome.io.SyndFeedInput
import java.io.StringReader
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FeedTest {

    /**
     * Rome's SyndFeedInput parses the string and Feed wraps the result; a parse error throws and
     * fails the test.
     */
    private fun parse(rss: String) = Feed(SyndFeedInput().build(StringReader(rss)))

    @Test
    fun entryImageComesUnescapedFromTheDescriptionAndTheFeedDateFromTheFirstEntry() {
        val feed = parse(
            "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>News</title>" +
                "<link>http://localhost/</link><description>d</description>" +
                "<item><title>First</title><link>http://localhost/1</link>" +
                "<pubDate>Tue, 15 Dec 2026 10:00:00 GMT</pubDate>" +
                "<description>&lt;img src=\"http://localhost/a.png?x=1&amp;amp;y=2\"&gt; text</description></item>" +
                "</channel></rss>"
        )

        assertEquals("News", feed.title)
        assertEquals(1, feed.entries.size)
        // XML parsing turns &amp;amp; into &amp;, so Feed must unescape it once more to reach
        // x=1&y=2.
        assertEquals("http://localhost/a.png?x=1&y=2", feed.entries[0].imageUrl)
        // The channel has no date of its own, so the first entry's is used
        assertEquals(feed.entries[0].published, feed.published)
    }
}
