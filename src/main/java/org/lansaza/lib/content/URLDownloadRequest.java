/*
 * Extracts URLs from a downloaded file and groups them by a regex the caller supplies, so callers
 * can count the links that match a pattern or fetch one by index. Each pattern's list is built on
 * first use with the autolink extractor. It is kept until the file turns dirty, which clears every
 * list. onUpdateComplete then rebuilds the lists for patterns already asked for.
 */
package org.lansaza.lib.content;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.lansaza.lib.KLog;
import org.nibor.autolink.LinkExtractor;
import org.nibor.autolink.LinkSpan;
import org.nibor.autolink.LinkType;

public class URLDownloadRequest extends DownloadRequest {

    private static final String logTag = KLog.makeLogTag(URLDownloadRequest.class);

    private LinkExtractor extractor = null;
    private final HashMap<String, LinkedList<String>> linksByPattern = new HashMap<>();

    public URLDownloadRequest(Context context, String uri, int widgetId, int filter) {
        super(context, uri, widgetId, filter);
    }

    /**
     * Returns an empty string when there is no content yet or the index is past the end of the
     * list.
     */
    public String getUrl(String pattern, int index) {
        if (!isCached()) {
            return "";
        }

        loadLinks(pattern);

        LinkedList<String> links = linksByPattern.get(pattern);
        if (links != null && links.size() > index) {
            return links.get(index);
        }

        return "";
    }

    public int getCount(String pattern) {
        if (!isCached()) {
            return 0;
        }

        loadLinks(pattern);

        if (!linksByPattern.containsKey(pattern)) {
            return 0;
        }

        return linksByPattern.get(pattern).size();
    }

    @Override
    protected void onUpdateComplete() {
        // Iterate over a copy, loading links may clear the map
        for (String pattern : new ArrayList<>(linksByPattern.keySet())) {
            loadLinks(pattern);
        }
    }

    private void loadLinks(String pattern) {
       if (extractor == null) {
           extractor = LinkExtractor.builder()
                   .linkTypes(EnumSet.of(LinkType.URL))
                   .build();
       }

       // Once the file is dirty, every stored pattern is dropped, not only the one asked for.
       if (isDirty()) {
           linksByPattern.clear();
           clearDirty();
       }

        if (!linksByPattern.containsKey(pattern)) {
            LinkedList<String> links = new LinkedList<>();
            Pattern p = Pattern.compile(pattern);
            // The list is stored before the file is read, so a read error leaves an empty list for
            // this pattern until the next dirty reset.
            linksByPattern.put(pattern, links);
            try {
                final String data;
                synchronized (this) {
                    data = getData();
                }

                Iterable<LinkSpan> iterator = extractor.extractLinks(data);
                for (LinkSpan link:iterator) {
                    String linkUrl = data.substring(link.getBeginIndex(), link.getEndIndex());
                    linkUrl = linkUrl.replaceAll("[\"'].*", "");

                    Matcher m = p.matcher(linkUrl);
                    // find matches anywhere in the link, so a pattern such as '\.jpg' keeps any
                    // URL containing '.jpg'.
                    if (m.find()) {
                        links.add(linkUrl);
                    } else {
                        continue;
                    }
                    // At most 50 links are kept per pattern.
                    if (links.size() >= 50) {
                        break;
                    }
                }

                KLog.d(logTag, "Added %s links for pattern '%s'", links.size(), pattern);

            } catch (IOException e) {
                KLog.w(logTag, "Unable to parse URLs in list", e);
            }
        }
    }
}
