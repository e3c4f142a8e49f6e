/*
 * Converts a ROME SyndFeed into a model holding its title, description, entries and publish date.
 * Each SyndEntry becomes a FeedEntry in the same order, and a null or empty entry list yields an
 * empty array, so getEntries never returns null. The publish date is fixed in UTC, with a fallback
 * chosen after the entries are built.
 */
package org.lansaza.lib.content.model;

import androidx.annotation.NonNull;

import com.rometools.rome.feed.synd.SyndEntry;
import com.rometools.rome.feed.synd.SyndFeed;

import java.util.ArrayList;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class Feed {

    private final String description;
    private final DateTime published;
    private final String title;
    private final FeedEntry[] entries;
    public Feed(SyndFeed feed) {
        this.title = feed.getTitle();
        this.description = feed.getDescription();
        if (feed.getEntries() != null && feed.getEntries().size() > 0) {
            ArrayList<FeedEntry> tmp = new ArrayList<>();
            for (SyndEntry entry : feed.getEntries()) {
                tmp.add(new FeedEntry(entry));
            }
            this.entries = tmp.toArray(new FeedEntry[tmp.size()]);
        } else {
            this.entries = new FeedEntry[0];
        }

        Date publishedDate = feed.getPublishedDate();
        // A missing or zero feed date falls back to the first entry's date, which is why the
        // entries are built first. With no entries, execution goes on below: Joda reads a null
        // date as the current time, and a zero date gives the epoch in UTC.
        if (publishedDate == null
                || publishedDate.getTime() == 0) {
            if (entries.length > 0) {
                published = entries[0].getPublished();
                return;
            }
        }

        published = new DateTime(publishedDate, DateTimeZone.UTC);
    }

    public String getDescription() {
        return description;
    }

    @NonNull
    public FeedEntry[] getEntries() {
        return entries;
    }

    public org.joda.time.DateTime getPublished() {
        return published;
    }

    public String getTitle() {
        return title;
    }

}
