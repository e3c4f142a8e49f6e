/*
 * Reads JSON from a content source and caches the single string value selected by a JsonPath
 * expression. The path comes from the builder, which defaults to "/" and becomes "$" followed by
 * the key once setJsonKey is called. loadFromSource chooses a parse method from the source's
 * output class and limits the read to one result. The extension helper then reads the value as a
 * string and the result goes into a StringCache. An empty string source is the default.
 */
package org.lansaza.lib.content.request;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.ReadContext;

import java.io.File;
import java.io.InputStream;

import org.lansaza.lib.KContext;
import org.lansaza.lib.content.cache.StringCache;
import org.lansaza.lib.content.source.ContentSource;
import org.lansaza.lib.content.source.EmptySource;
import org.lansaza.lib.content.source.StringSource;
import org.lansaza.lib.extensions.JsonPathKtKt;

public class JsonPathRequest extends ContentRequest<String, StringCache, JsonPathRequest> {

    /**
     * The path is fixed when the request is built, so changing the builder later has no effect on
     * this request.
     */
    private final String jsonPath;

    protected JsonPathRequest(@NonNull Context context, JsonPathBuilder builder) {
        super(context, builder);
        jsonPath = JsonPathBuilder.getPath(builder);
    }

    private String extractValue(ReadContext jsonContext) {
        return JsonPathKtKt.readJsonPathString(jsonContext, jsonPath);
    }

    @Override
    @NonNull
    protected StringCache createCache(@NonNull ContentSource source, @Nullable String payload) {
        return new StringCache.Builder(source, payload).build();
    }

    @Override
    @NonNull
    protected StringCache loadFromSource(@NonNull Context context, @NonNull ContentSource source) throws Exception {
        if (source.getOutputClass().equals(InputStream.class)) {
            try (InputStream stream = (InputStream) source.load(context)) {
                // limit(1) stops the read context after the first match, so a path that matches
                // many nodes still yields one value. The try block closes the source's stream.
                return createCache(source, extractValue(JsonPath.parse(stream).limit(1)));
            }
        } else if (source.getOutputClass().equals(File.class)) {
            // The File goes directly to JsonPath, which opens and reads it.
            return createCache(source, extractValue(JsonPath.parse((File) source.load(context)).limit(1)));
        } else if (source.getOutputClass().equals(String.class)) {
            return createCache(source, extractValue(JsonPath.parse((String) source.load(context)).limit(1)));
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

    public static class JsonPathBuilder extends RequestBuilder<JsonPathBuilder, String, JsonPathRequest> {

        private String path;

        protected JsonPathBuilder(@NonNull ContentRequestQueue contentRequestQueue, @NonNull String key) {
            super(contentRequestQueue, key);
            // "/" is the path until setJsonKey replaces it.
            this.path = "/";
        }

        static String getPath(JsonPathBuilder builder) {
            return builder.path;
        }

        @Override
        protected JsonPathRequest createRequest(@NonNull Context context) {
            return new JsonPathRequest(context, this);
        }

        public JsonPathBuilder setJsonKey(@NonNull String key) {
            // The key is appended to "$" unchanged, so it must carry its own leading selector. For
            // example, ".main.temp" gives "$.main.temp".
            this.path = "$" + key;
            return this;
        }
    }
}
