/*
 * Builds a fixed record of one SyndEntry: its title, description text, link, a b_2 value and an
 * image URL. The constructor copies the fields first and then calls extractImageUrl, which reads
 * the description field, so that assignment must stay ahead of the call. The image URL is looked
 * for in three places in turn, stopping at the first hit: the description HTML, the entry's jb()
 * contents, then the media modules from db().
 */
package org.lansaza.lib.content.model;

import com.rometools.modules.mediarss.MediaEntryModule;
import com.rometools.modules.mediarss.types.Metadata;
import com.rometools.rome.feed.synd.SyndContent;
import com.rometools.rome.feed.synd.SyndEntry;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import k.a.a.b.f_2;
import k.c.a.b_2;
import k.c.a.g_2;

/**
 * Model class for an entry in a RSS feed
 */
public class RSSEntry {

    /**
     * Captures the quoted src value of an img tag in any letter case, e.g. <IMG class="a" SRC =
     * 'pic.png'> yields pic.png; a src value without quotes does not match.
     */
    private final static Pattern imgSrcPattern = Pattern.compile("<[iI][mM][gG][^>]+[sS][rR][cC]\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>");
    private final String title;
    private final String description;
    private final String link;
    private final b_2 date;
    private final String imageUrl;

    RSSEntry(SyndEntry entry) {
        title = entry.getTitle();
        // A missing description becomes an empty string, so the matcher in extractImageUrl never
        // gets null.
        description = entry.getDescription() != null
                ? entry.getDescription().getValue()
                : "";
        link = entry.fb();
        // Uses the current time when eb() is null.
        date = new b_2(
                entry.eb() != null
                        ? entry.eb().getTime()
                        : System.currentTimeMillis(), g_2.a);
        imageUrl = extractImageUrl(entry);
    }

    private String extractImageUrl(SyndEntry entry) {
        String url = "";
        Matcher matcher = imgSrcPattern.matcher(description);
        if (matcher.find()) {
            url = matcher.group(1);
        }
        // Only tried when g_2.a holds for the URL taken from the description; the first content
        // whose value holds an img tag wins.
        if (k.a.a.b.g_2.a((CharSequence) url) && entry.jb() != null) {
            for (SyndContent c : entry.jb()) {
                matcher = imgSrcPattern.matcher(c.getValue());
                if (matcher.find()) {
                    url = matcher.group(1);
                    break;
                }
            }
        }
        if (!k.a.a.b.g_2.a((CharSequence) url)) {
            // Any exception from f_2.b leaves url as it was found.
            try {
                url = f_2.b(url);
            } catch (Exception e) {
                // Ignored
            }
        }
        if (k.a.a.b.g_2.a((CharSequence) url) && entry.db() != null) {
            for (com.rometools.rome.feed.module.Module mod : entry.db()) {
                if (mod instanceof MediaEntryModule) {
                    Metadata metadata = ((MediaEntryModule) mod).getMetadata();
                    if (metadata != null
                            && metadata.Bb() != null
                            && metadata.Bb().length > 0) {
                        // Returns at once, so this value never goes through the f_2.b step above.
                        return metadata.Bb()[0].b().toString();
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

    public b_2 getDate() {
        return date;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }
}
