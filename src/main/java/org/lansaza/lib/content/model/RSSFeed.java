/*
 * Wraps a SyndFeed as its title, description, an RSSEntry array and a b_2 value. Each feed entry
 * is converted in order, and when the feed's own eb() time is null or zero the first entry's value
 * is used in its place.
 */
package org.lansaza.lib.content.model;

import com.rometools.rome.feed.synd.SyndEntry;
import com.rometools.rome.feed.synd.SyndFeed;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import k.c.a.b_2;
import k.c.a.g_2;

/**
 * Model class for an RSS feed
 */
public class RSSFeed {
    private final String title;
    private final String description;
    private final RSSEntry[] entries;
    private final b_2 date;

    public RSSFeed(SyndFeed feed) {
        title = feed.getTitle();
        description = feed.getDescription();
        // A null or empty entry list gives a zero-length array, so getEntries never returns null.
        if (feed.getEntries() != null && feed.getEntries().size() > 0) {
            List<RSSEntry> entryList = new ArrayList<>();
            for (Object o : feed.getEntries()) {
                SyndEntry entry = (SyndEntry) o;
                entryList.add(new RSSEntry(entry));
            }
            entries = entryList.toArray(new RSSEntry[entryList.size()]);
        } else {
            entries = new RSSEntry[0];
        }

        Date d = feed.eb();
        // entries must already be set here; with no entries the feed's own value is used even when
        // it is null or zero.
        if ((d == null || d.getTime() == 0)
                && entries.length > 0) {
            date = entries[0].getDate();
        } else {
            date = new b_2(d, g_2.a);
        }
    }

    public String getDescription() {
        return description;
    }

    public RSSEntry[] getEntries() {
        return entries;
    }

    public b_2 getDate() {
        return date;
    }

    public String getTitle() {
        return title;
    }
}
