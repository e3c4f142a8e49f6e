/*
 * Loads text from a content source and caches it after a regular-expression replacement. The
 * replacement runs inside createCache, so every payload cached through this request is rewritten,
 * including the one loadFromSource reads. The search and replacement come from TextBuilder and
 * default to empty strings. A stream or file is read with the platform default charset. An empty
 * string source is the default.
 */
package org.lansaza.lib.content.request;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.lansaza.lib.KContext;
import org.lansaza.lib.content.cache.StringCache;
import org.lansaza.lib.content.source.ContentSource;
import org.lansaza.lib.content.source.EmptySource;
import org.lansaza.lib.content.source.StringSource;

public class TextRequest2 extends ContentRequest<String, StringCache, TextRequest2> {

    /**
     * search is used as a regular expression by replaceAll, and "$" group references and
     * backslashes in replacement are interpreted.
     */
    private final String search;
    private final String replacement;

    protected TextRequest2(@NonNull Context context, TextBuilder builder) {
        super(context, builder);
        this.search = TextBuilder.getSearch(builder);
        this.replacement = TextBuilder.getReplacement(builder);
    }

    private String replaceText(String source) {
        // A null payload stays null. With the default empty pattern, every position matches but
        // nothing is inserted, so "abc" stays "abc". A replacement of "-" on the same text would
        // give "-a-b-c-".
        return source == null ? null : source.replaceAll(search, replacement);
    }

    @Override
    @NonNull
    protected StringCache createCache(@NonNull ContentSource source, @Nullable String payload) {
        String replaced = replaceText(payload);
        return new StringCache.Builder(source, replaced).build();
    }

    @Override
    @NonNull
    protected StringCache loadFromSource(@NonNull Context context, @NonNull ContentSource source) throws Exception {
        if (source.getOutputClass().equals(InputStream.class)) {
            try (InputStream stream = (InputStream) source.load(context)) {
                // The whole stream is read into one string with the platform default charset, and
                // the try block closes the stream.
                return createCache(source, IOUtils.toString(stream, Charset.defaultCharset()));
            }
        } else if (source.getOutputClass().equals(File.class)) {
            // The whole file is read into memory with the platform default charset.
            return createCache(source, FileUtils.readFileToString((File) source.load(context), Charset.defaultCharset()));
        } else if (source.getOutputClass().equals(String.class)) {
            // A string source is used as loaded, and createCache still applies the replacement to
            // it.
            return createCache(source, (String) source.load(context));
        } else {
            throw new UnsupportedOperationException("Source is not supported");
        }
    }

    @Override
    @NonNull
    protected Class<StringCache> getCacheClass() {
        return StringCache.class;
    }

    @Override
    @NonNull
    protected Class<String> getOutputClass() {
        return String.class;
    }

    @Override
    @NonNull
    protected EmptySource createDefaultSource(@Nullable KContext context) {
        return new StringSource();
    }

    public static class TextBuilder extends RequestBuilder<TextBuilder, String, TextRequest2> {

        private String search = "";
        private String replacement = "";

        protected TextBuilder(@NonNull ContentRequestQueue contentRequestQueue, @NonNull String key) {
            super(contentRequestQueue, key);
        }

        static String getSearch(TextBuilder builder) {
            return builder.search;
        }

        static String getReplacement(TextBuilder builder) {
            return builder.replacement;
        }

        @Override
        protected TextRequest2 createRequest(@NonNull Context context) {
            return new TextRequest2(context, this);
        }

        public TextBuilder setSearch(String search) {
            // A null argument is stored as an empty string, so replaceAll is never given null.
            this.search = search == null ? "" : search;
            return this;
        }

        public TextBuilder setReplacement(String replacement) {
            // A null replacement becomes an empty string, so matches are deleted rather than
            // replaced.
            this.replacement = replacement == null ? "" : replacement;
            return this;
        }
    }
}
