package org.lansaza.lib.content.model;

import com.rometools.modules.mediarss.MediaEntryModule;
import com.rometools.modules.mediarss.types.Metadata;
import com.rometools.rome.feed.module.Module;
import com.rometools.rome.feed.synd.SyndContent;
import com.rometools.rome.feed.synd.SyndEntry;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class FeedEntry {

    /**
     * Case is matched by character classes, and group 1 is the quoted src value. For example, <IMG
     * class="x" SRC='a.png'> gives a.png. The value ends at the first quote of either kind.
     */
    private static final Pattern IMAGE_PATTERN = Pattern.compile("<[iI][mM][gG][^>]+[sS][rR][cC]\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>");

    private final String description;
    private final String imageUrl;
    private final String link;
    private final DateTime published;
    private final String title;

    FeedEntry(SyndEntry entry) {
        title = entry.getTitle();
        // A missing description becomes "", so the image pattern can always be run on it.
        description = entry.getDescription() != null ? entry.getDescription().getValue() : "";
        link = entry.getLink();
        // A missing publish date falls back to the current time. The result is always in UTC.
        published = new DateTime(entry.getPublishedDate() != null ? entry.getPublishedDate().getTime() : System.currentTimeMillis(), DateTimeZone.UTC);
        // This must run after description is set, because findImageUrl reads that field.
        imageUrl = findImageUrl(entry);

    }

    // Looks for an image in the description, then in the contents, then in the media thumbnails
    private String findImageUrl(SyndEntry entry) {
        String url = "";

        Matcher matcher = IMAGE_PATTERN.matcher(description);
        if (matcher.find()) {
            url = matcher.group(1);
        }
        // The contents are searched only when the description gave no URL. Only the first content
        // that matches is used.
        if (StringUtils.isBlank(url)) {
            if (entry.getContents() != null) {
                for (SyndContent content : entry.getContents()) {
                    // Pattern.matcher throws a NullPointerException if a content value is null, so
                    // such contents are skipped.
                    if (content == null || content.getValue() == null) {
                        continue;
                    }
                    matcher = IMAGE_PATTERN.matcher(content.getValue());
                    if (matcher.find()) {
                        url = matcher.group(1);
                        break;
                    }
                }
            }
        }

        // A URL found in the description or contents is unescaped as HTML. If that throws, the URL
        // is kept unchanged.
        if (!StringUtils.isBlank(url)) {
            try {
                url = StringEscapeUtils.unescapeHtml4(url);
            } catch (Exception ignored) {

            }
        }

        // The media thumbnail is tried last, so it is not unescaped. Only the first
        // thumbnail of the first media module that has one is used.
        if (StringUtils.isBlank(url)) {
            if (entry.getModules() != null) {
                for (Module mod : entry.getModules()) {
                    if (mod instanceof MediaEntryModule) {
                        MediaEntryModule mediaModule = (MediaEntryModule) mod;
                        Metadata meta = mediaModule.getMetadata();
                        if (meta != null) {
                            if (meta.getThumbnail() != null && meta.getThumbnail().length > 0) {
                                url = meta.getThumbnail()[0].getUrl().toString();
                                break;
                            }
                        }
                    }
                }
            }
        }
        return url;
    }

    public String getDescription() {
        return description;
    }

    public String getLink() {
        return link;
    }

    public DateTime getPublished() {
        return published;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }
}
