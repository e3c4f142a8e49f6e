/*
 * Parses a downloaded feed with ROME into simple Feed and Entry objects that hold titles,
 * descriptions, links, dates and a thumbnail URL. getFeed reparses and keeps the result whenever
 * the base class reports the file dirty. onUpdateComplete calls it so that a fresh download is
 * parsed at once. Each Entry looks for a thumbnail in its description, then its content blocks,
 * then its Media RSS metadata.
 */
package org.lansaza.lib.content;

import android.content.Context;
import android.support.annotation.NonNull;

import com.rometools.modules.mediarss.MediaEntryModule;
import com.rometools.modules.mediarss.types.Metadata;
import com.rometools.rome.feed.module.Module;
import com.rometools.rome.feed.synd.SyndContent;
import com.rometools.rome.feed.synd.SyndEntry;
import com.rometools.rome.feed.synd.SyndFeed;
import com.rometools.rome.io.SyndFeedInput;

import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.lansaza.lib.KLog;

public class RSSDownloadRequest extends DownloadRequest {

    private static final String logTag = KLog.makeLogTag(RSSDownloadRequest.class);

    /**
     * Captures the src of an img tag in any letter case, with single or double quotes. For
     * example, <img class="a" src='b.png'> gives b.png.
     */
    private static final Pattern imagePattern = Pattern.compile("<[iI][mM][gG][^>]+[sS][rR][cC]\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>");

    private Feed feed = null;

    public RSSDownloadRequest(Context context, String uri, int widgetId, int filter) {
        super(context, uri, widgetId, filter);
    }

    public Feed getFeed() {
        // Parsing also needs content to exist. clearDirty runs even when parsing fails, so a bad
        // file leaves the previous feed, or null, in place until the next download or file change.
        if ((feed == null || isDirty()) && isCached()) {
            synchronized (this) {
                try {
                    SyndFeed syndFeed = new SyndFeedInput().build(getCacheFile());
                    feed = new Feed(syndFeed);
                } catch (Exception e) {
                    KLog.w(logTag, "Unable to create RSS feed: " + e.getMessage());
                }
                clearDirty();
            }
        }
        return feed;
    }

    @Override
    protected void onUpdateComplete() {
        getFeed();
    }

    public static class Entry {
        private final String title;
        private final String description;
        private final String link;
        private final String thumb;
        private final DateTime publishedDate;

        private Entry(SyndEntry syndEntry) {
            this.title = syndEntry.getTitle();
            // A missing description becomes an empty string, which findThumb then matches against.
            this.description = syndEntry.getDescription() != null ? syndEntry.getDescription().getValue() : "";
            this.link = syndEntry.getLink();
            // An entry without a published date is stamped with the current time, in UTC.
            long time = syndEntry.getPublishedDate() != null
                    ? syndEntry.getPublishedDate().getTime() : System.currentTimeMillis();
            this.publishedDate = new DateTime(time, DateTimeZone.UTC);
            this.thumb = findThumb(syndEntry);
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getLink() {
            return link;
        }

        public String getThumb() {
            return thumb;
        }

        public DateTime getPublishedDate() {
            return publishedDate;
        }

        /**
         * The first match wins, in this order: an img in the description, an img in any content
         * block, then the first Media RSS thumbnail. An empty string means no thumbnail was found.
         */
        private String findThumb(SyndEntry entry) {
            String thumb;

            Matcher m = imagePattern.matcher(description);
            if (m.find()) {
                thumb = m.group(1);
            } else {
                thumb = "";
            }

            if (StringUtils.isEmpty(thumb) && entry.getContents() != null) {
                for (SyndContent content : entry.getContents()) {
                    m = imagePattern.matcher(content.getValue());
                    if (m.find()) {
                        thumb = m.group(1);
                        break;
                    }
                }
            }

            if (StringUtils.isEmpty(thumb) && entry.getModules() != null) {
                for (Module module : entry.getModules()) {
                    if (module instanceof MediaEntryModule) {
                        Metadata mediaData = ((MediaEntryModule) module).getMetadata();
                        if (mediaData != null && mediaData.getThumbnail() != null && mediaData.getThumbnail().length > 0) {
                            thumb = mediaData.getThumbnail()[0].getUrl().toString();
                            break;
                        }
                    }
                }
            }

            return thumb;

        }
    }

    public static class Feed {

        private final String title;
        private final String description;
        private final Entry[] entries;
        private final DateTime publishedDate;

        private Feed(SyndFeed syndFeed) {
            this.title = syndFeed.getTitle();
            this.description = syndFeed.getDescription();
            // Entries keep feed order. A feed with no entries gets an empty array, which keeps
            // getEntries non-null.
            if (syndFeed.getEntries() != null && syndFeed.getEntries().size() > 0) {
                ArrayList<Entry> feedEntires = new ArrayList<>();
                for (Object obj : syndFeed.getEntries()) {
                    feedEntires.add(new Entry((SyndEntry) obj));
                }
                this.entries = feedEntires.toArray(new Entry[feedEntires.size()]);
            } else {
                this.entries = new Entry[0];
            }
            Date pubDate = syndFeed.getPublishedDate();
            // A feed date that is set and non-zero is used; otherwise the first entry's date
            // stands in. With no entries and no feed date, Joda treats the null date as the
            // current time.
            if ((pubDate != null && pubDate.getTime() != 0) || entries.length <= 0) {
                this.publishedDate = new DateTime(pubDate, DateTimeZone.UTC);
            } else {
                this.publishedDate = entries[0].getPublishedDate();
            }
        }

        @NonNull
        public Entry[] getEntries() {
            return entries;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public DateTime getPublishedDate() {
            return publishedDate;
        }
    }
}
