/*
 * Reads text from a content source, optionally strips its HTML markup with Android's Html parser,
 * and caches the result as a StringCache. The builder's raw flag is copied once in the
 * constructor. loadFromSource chooses how to read the text from the source's declared output
 * class, then passes it to createCache, which does the stripping. When no other source is given,
 * the default source loads an empty string.
 */
package org.lansaza.lib.content.request;

import android.content.Context;
import android.text.Html;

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

/**
 * Static cache / preprocessing pipeline result to string. Specialized to Html content stripping.
 */
public class HtmlRequest extends ContentRequest<String, StringCache, HtmlRequest> {
    
    /**
     * Copied from the builder at construction. When true, text is cached exactly as read.
     */
    private final boolean raw;

    protected HtmlRequest(@NonNull Context context,
                          HtmlRequestBuilder builder) {
        super(context, builder);
        this.raw = HtmlRequestBuilder.getRaw(builder);
    }

    /**
     * Null or empty text is returned before raw is checked, so Html.fromHtml never sees it. With
     * raw false, "<b>Hi</b>" becomes "Hi".
     */
    private String stripHtml(String content) {
        if (StringUtils.isEmpty(content)) {
            return content;
        } else if (raw) {
            return content;
        } else {
            return Html.fromHtml(content).toString();
        }
    }

    @NonNull
    @Override
    protected StringCache createCache(@NonNull ContentSource source, @Nullable String string) {
        // Stripping is done here, so every read path in loadFromSource goes through it.
        string = stripHtml(string);
        return new StringCache.Builder(source, string)
                .build();
    }

    @NonNull
    @Override
    protected StringCache loadFromSource(@NonNull Context context, @NonNull ContentSource source) throws Exception {
        // Matches the exact declared output class. Only InputStream, File and String sources are
        // read; any other type throws UnsupportedOperationException.
        if (source.getOutputClass().equals(InputStream.class)) {
            // The try-with-resources block closes the stream after reading. Bytes are decoded with
            // the platform default charset.
            try (InputStream inputStream = (InputStream) source.load(context)) {
                final String content = IOUtils.toString(inputStream, Charset.defaultCharset());
                return createCache(source, content);
            }
        } else if (source.getOutputClass().equals(File.class)) {
            // Reads the whole file into memory, decoding it with the platform default charset.
            final String content = FileUtils.readFileToString((File) source.load(context), Charset.defaultCharset());
            return createCache(source, content);
        } else if (source.getOutputClass().equals(String.class)) {
            return createCache(source, (String) source.load(context));
        } else {
            throw new UnsupportedOperationException("Source is not supported");
        }
    }

    @NonNull
    @Override
    protected Class<StringCache> getCacheClass() {
        return StringCache.class;
    }

    @NonNull
    @Override
    protected Class<String> getOutputClass() {
        return String.class;
    }

    @NonNull
    @Override
    protected EmptySource createDefaultSource(@Nullable KContext ctx) {
        // A StringSource loads an empty string, which stripHtml returns unchanged.
        return new StringSource();
    }

    public static class HtmlRequestBuilder extends RequestBuilder<HtmlRequestBuilder, String, HtmlRequest> {

        /**
         * Defaults to false, so markup is stripped unless setRaw(true) is called.
         */
        private boolean raw = false;

        protected HtmlRequestBuilder(@NonNull ContentRequestQueue queue, @NonNull String dbTag) {
            super(queue, dbTag);
        }


        @Override
        protected HtmlRequest createRequest(@NonNull Context context) {
            return new HtmlRequest(context, this);
        }

        public HtmlRequestBuilder setRaw(boolean raw) {
            this.raw = raw;
            return this;
        }

        /**
         * Static package-level accessor that the request's constructor uses to read the flag.
         */
        static boolean getRaw(HtmlRequestBuilder builder) {
            return builder.raw;
        }
    }
}
