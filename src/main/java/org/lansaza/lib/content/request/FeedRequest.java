/*
 * Parses a syndication feed from a content source with the Rome library and caches it as a Feed
 * inside a FeedCache. loadFromSource picks how to read the source from its declared output class,
 * which may be an input stream, a file or a string, and rejects any other kind. FeedBuilder holds
 * the queue and key, and its createRequest builds the request. When no source is set, an empty
 * string source is the default.
 */
package org.lansaza.lib.content.request;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rometools.rome.io.SyndFeedInput;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.Locale;

import org.apache.commons.io.IOUtils;
import org.lansaza.config.LocaleSettings;
import org.lansaza.lib.KContext;
import org.lansaza.lib.content.cache.FeedCache;
import org.lansaza.lib.content.model.Feed;
import org.lansaza.lib.content.source.ContentSource;
import org.lansaza.lib.content.source.EmptySource;
import org.lansaza.lib.content.source.StringSource;

public class FeedRequest extends ContentRequest<Feed, FeedCache, FeedRequest> {

    FeedRequest(@NonNull Context context, FeedBuilder builder) {
        super(context, builder);
    }

    @Override
    @NonNull
    protected FeedCache createCache(@NonNull ContentSource source, @Nullable Feed payload) {
        // The payload is nullable, and it is passed to the cache builder without a check.
        return new FeedCache.Builder(source, payload).build();
    }

    @Override
    @NonNull
    protected FeedCache loadFromSource(@NonNull Context context, @NonNull ContentSource source) throws Exception {
        // The parser is built without validation, and it gets the locale from the app's locale
        // settings rather than the device default.
        final Locale locale = LocaleSettings.Companion.get(context).getLocale();
        final SyndFeedInput input = new SyndFeedInput(false, locale);
        // A feed that carries a DOCTYPE declaration is parsed instead of rejected, and the XML
        // healer is off, so the input reaches the parser exactly as loaded.
        input.setAllowDoctypes(true);
        input.setXmlHealerOn(false);
        if (source.getOutputClass().equals(InputStream.class)) {
            // No charset is given to InputStreamReader, so the stream bytes are decoded with the
            // platform default. Closing the reader in try-with-resources also closes the source's
            // stream.
            try (Reader reader = IOUtils.toBufferedReader(new InputStreamReader((InputStream) source.load(context)))) {
                return createCache(source,
                        new Feed(input.build(reader)));
            }
        } else if (source.getOutputClass().equals(File.class)) {
            // The File goes straight to Rome, which opens and reads the file itself, so no reader
            // is managed here.
            return createCache(source,
                    new Feed(input.build((File) source.load(context))));
        } else if (source.getOutputClass().equals(String.class)) {
            try (Reader reader = new StringReader((String) source.load(context))) {
                return createCache(source, new Feed(input.build(reader)));
            }
        } else {
            // Output classes other than InputStream, File and String reach this branch and fail
            // the load.
            throw new UnsupportedOperationException("Source is not supported");
        }
    }

    @Override
    @NonNull
    protected Class<FeedCache> getCacheClass() {
        return FeedCache.class;
    }

    @Override
    @NonNull
    protected Class<Feed> getOutputClass() {
        return Feed.class;
    }

    @Override
    @NonNull
    protected EmptySource createDefaultSource(@Nullable KContext context) {
        return new StringSource();
    }

    public static class FeedBuilder extends RequestBuilder<FeedBuilder, Feed, FeedRequest> {

        protected FeedBuilder(@NonNull ContentRequestQueue contentRequestQueue, @NonNull String key) {
            super(contentRequestQueue, key);
        }

        @Override
        protected FeedRequest createRequest(@NonNull Context context) {
            return new FeedRequest(context, this);
        }
    }

}
