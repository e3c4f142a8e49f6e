/*
 * Extracts web links from text content and returns those matching a regular expression, capped at
 * a maximum count, as a UrlListResult. loadItem reads a stream, file or string source into one
 * string, extractUrls scans it with the autolink LinkExtractor, and buildItem wraps the resulting
 * array. The Builder supplies the pattern (called the separator) and the cap, which the request
 * copies at construction. The link extractor is created on first use and then reused by the same
 * request.
 */
package org.lansaza.lib.content.request;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.lansaza.lib.KContext;
import org.lansaza.lib.content.cache.UrlListResult;
import org.lansaza.lib.content.source.DefaultSourceFactory;
import org.lansaza.lib.content.source.Source;
import org.lansaza.lib.content.source.SourceFactory;
import org.nibor.autolink.LinkExtractor;
import org.nibor.autolink.LinkSpan;
import org.nibor.autolink.LinkType;
import org.nibor.autolink.Span;

/**
 * Request extracting links from text content
 *
 */
public class UrlRequest extends
        BaseRequest<String[], UrlListResult, UrlRequest> {

    /**
     * Holds the builder's separator, which is used as a regular expression rather than a literal.
     * With the default "/", any link containing a slash passes, while a value such as "." matches
     * any character.
     */
    private final String urlPattern;
    private final int maxCount;

    /**
     * Built lazily in extractUrls and kept for later calls on this request.
     */
    private LinkExtractor linkDetector = null;

    protected UrlRequest(@NonNull Context context, Builder builder) {
        super(context, builder);
        this.urlPattern = Builder.getSeparator(builder);
        this.maxCount = Builder.getMaxCount(builder);
    }

    private String[] extractUrls(String content) throws Exception {
        if (linkDetector == null) {
            linkDetector = LinkExtractor.builder()
                    .linkTypes(EnumSet.of(LinkType.URL))
                    .build();
        }
        List<String> urls = new LinkedList<>();
        // Compiled again on every call. find() accepts a match anywhere in the link rather than
        // requiring the whole link to match.
        Pattern pattern = Pattern.compile(urlPattern);
        Iterator<LinkSpan> links = linkDetector.extractLinks(content).iterator();
        while (links.hasNext()) {
            Span link = links.next();
            // The span's indexes are offsets into content, so substring yields the link text
            // exactly as written.
            String url = content.substring(link.getBeginIndex(), link.getEndIndex());
            if (pattern.matcher(url).find()) {
                urls.add(url);
                // The check runs after adding, so for example maxCount 2 with five matching links
                // returns the first two. A maxCount of zero or below still returns the first
                // matching link.
                if (urls.size() >= maxCount) {
                    break;
                }
            }
        }

        // Results keep the order in which links appear in the text, and no matches gives an empty
        // array.
        return urls.toArray(new String[urls.size()]);
    }

    @NonNull
    @Override
    protected UrlListResult buildItem(@NonNull Source source, @Nullable String[] items) {
        return new UrlListResult.Builder(source, items).build();
    }

    @NonNull
    @Override
    protected UrlListResult loadItem(@NonNull Context context, @NonNull Source source) throws Exception {
        if (source.getType().equals(InputStream.class)) {
            try (final InputStream i = (InputStream) source.getContent(context)) {
                return buildItem(source, extractUrls(IOUtils.toString(i, Charset.defaultCharset())));
            }
        } else if (source.getType().equals(File.class)) {
            return buildItem(source, extractUrls(FileUtils.readFileToString((File) source.getContent(context), Charset.defaultCharset())));
        } else if (source.getType().equals(String.class)) {
            return buildItem(source, extractUrls((String)source.getContent(context)));
        }
        throw new UnsupportedOperationException("Source is not supported");
    }

    @NonNull
    @Override
    protected Class<UrlListResult> getResultClass() {
        return UrlListResult.class;
    }

    @NonNull
    @Override
    protected Class<String[]> getSourceClass() {
        return String[].class;
    }

    @NonNull
    @Override
    protected SourceFactory createSource(@Nullable KContext ctx) {
        return new DefaultSourceFactory();
    }


    /**
     * Text Builder
     */
    public static class Builder extends BaseRequest.Builder<Builder, String[], UrlRequest> {

        private String separator = "/";
        /**
         * Default cap of 50 links per request.
         */
        private int maxCount = 50;

        protected Builder(@NonNull ContentRequestFactory factory, @NonNull String url) {
            super(factory, url);
        }

        @Override
        protected UrlRequest build(@NonNull Context context) {
            return new UrlRequest(context, this);
        }

        public Builder setMaxCount(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        public Builder setSeparator(@NonNull String separator) {
            this.separator = separator;
            return this;
        }

        static int getMaxCount(Builder builder) {
            return builder.maxCount;
        }

        static String getSeparator(Builder builder) {
            return builder.separator;
        }
    }

}
