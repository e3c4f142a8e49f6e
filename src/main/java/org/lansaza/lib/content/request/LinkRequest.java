/*
 * Reads text from a content source and finds URL links in it with the autolink library. Only links
 * in which the regex pattern finds a match are kept, in text order, up to maxLinks, and they are
 * cached as a StringArrayCache. The pattern and limit come from the builder, with defaults "/" and
 * 50. loadFromSource chooses how to read the text from the source's output class. extractLinks
 * builds the link extractor on first use and reuses it on later loads by the same request.
 */
package org.lansaza.lib.content.request;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.lansaza.lib.KContext;
import org.lansaza.lib.content.cache.StringArrayCache;
import org.lansaza.lib.content.source.ContentSource;
import org.lansaza.lib.content.source.EmptySource;
import org.lansaza.lib.content.source.StringSource;
import org.nibor.autolink.LinkExtractor;
import org.nibor.autolink.LinkSpan;
import org.nibor.autolink.LinkType;
import org.nibor.autolink.Span;

/**
 * Extracts the URLs matching a pattern from the loaded content, up to a maximum count.
 */
public class LinkRequest extends ContentRequest<String[], StringArrayCache, LinkRequest> {
    
    /**
     * Tested with find(), so a match anywhere inside a link is enough. The default "/" keeps any
     * link that contains a slash.
     */
    private final String pattern;
    /**
     * Checked only after a link is added, so a limit of zero or less still returns one link. With
     * 0, the first match is added, the size 1 is >= 0, and the loop stops.
     */
    private final int maxLinks;
    /**
     * Created lazily by extractLinks and kept for later calls on this request.
     */
    private LinkExtractor linkExtractor = null;

    protected LinkRequest(@NonNull Context context,
                          LinkRequestBuilder builder) {
        super(context, builder);
        this.pattern = LinkRequestBuilder.getPattern(builder);
        this.maxLinks = LinkRequestBuilder.getMaxLinks(builder);
    }

    private String[] extractLinks(String content) throws Exception {
        if (linkExtractor == null) {
            // Only LinkType.URL is detected, so other kinds the library can find, such as e-mail
            // addresses, are never returned.
            linkExtractor = LinkExtractor.builder()
                    .linkTypes(EnumSet.of(LinkType.URL))
                    .build();
        }
        List<String> linkStrings = new LinkedList<>();
        // Compiled on every call. An invalid regex throws PatternSyntaxException here, and the
        // exception passes out of loadFromSource.
        Pattern p = Pattern.compile(pattern);
        Iterable<LinkSpan> links = linkExtractor.extractLinks(content);
        for (Span link : links) {
            // The span's begin and end are offsets into content, so this gives the link text
            // exactly as written.
            String linkString = content.substring(link.getBeginIndex(), link.getEndIndex());
            // Links that do not match are skipped and do not count toward maxLinks.
            if (!p.matcher(linkString).find()) {
                continue;
            }
            linkStrings.add(linkString);
            // With maxLinks 2 and matching links a, b and c, a is added (size 1), b is added (size
            // 2, stop), and c is never examined.
            if (linkStrings.size() >= maxLinks) {
                break;
            }
        }
        // The result is empty when nothing matches, and otherwise keeps the order the links appear
        // in the text.
        String[] result = new String[linkStrings.size()];
        return linkStrings.toArray(result);
    }

    @NonNull
    @Override
    protected StringArrayCache createCache(@NonNull ContentSource source, @Nullable String[] strings) {
        return new StringArrayCache.Builder(source, strings)
                .build();
    }

    @NonNull
    @Override
    protected StringArrayCache loadFromSource(@NonNull Context context, @NonNull ContentSource source) throws Exception {
        if (source.getOutputClass().equals(InputStream.class)) {
            // The stream is closed once it has been read. Text is decoded with the platform
            // default charset.
            try (InputStream inputStream = (InputStream) source.load(context)) {
                final String content = IOUtils.toString(inputStream, Charset.defaultCharset());
                String[] links = extractLinks(content);
                return createCache(source, links);
            }
        } else if (source.getOutputClass().equals(File.class)) {
            final String content = FileUtils.readFileToString((File) source.load(context), Charset.defaultCharset());
            String[] links = extractLinks(content);
            return createCache(source, links);
        } else if (source.getOutputClass().equals(String.class)) {
            String[] links = extractLinks((String) source.load(context));
            return createCache(source, links);
        } else {
            throw new UnsupportedOperationException("Source is not supported");
        }
    }

    @NonNull
    @Override
    protected Class<StringArrayCache> getCacheClass() {
        return StringArrayCache.class;
    }

    @NonNull
    @Override
    protected Class<String[]> getOutputClass() {
        return String[].class;
    }

    @NonNull
    @Override
    protected EmptySource createDefaultSource(@Nullable KContext ctx) {
        // The empty string this source loads contains no links, so it yields an empty array.
        return new StringSource();
    }

    public static class LinkRequestBuilder extends RequestBuilder<LinkRequestBuilder, String[], LinkRequest> {

        /**
         * Default regex: any link containing a slash.
         */
        private String pattern = "/";
        private int maxLinks = 50;

        protected LinkRequestBuilder(@NonNull ContentRequestQueue queue, @NonNull String dbTag) {
            super(queue, dbTag);
        }


        @Override
        protected LinkRequest createRequest(@NonNull Context context) {
            return new LinkRequest(context, this);
        }

        public LinkRequestBuilder setMaxLinks(int maxLinks) {
            this.maxLinks = maxLinks;
            return this;
        }

        public LinkRequestBuilder setPattern(@NonNull String pattern) {
            this.pattern = pattern;
            return this;
        }

        /**
         * Static package-level accessors that the request's constructor uses to copy the builder's
         * settings.
         */
        static int getMaxLinks(LinkRequestBuilder builder) {
            return builder.maxLinks;
        }

        static String getPattern(LinkRequestBuilder builder) {
            return builder.pattern;
        }
    }
}
