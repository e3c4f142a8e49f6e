/*
 * An immutable description of a content item: its file, an open input stream and an optional name,
 * URI and length, assembled through the nested Builder. The name and URI getters return an empty
 * string when the value was never set.
 */
package org.lansaza.lib;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.io.InputStream;

public class ContentSource {

    private final KFile source;

    private final InputStream stream;

    private final String name;

    private final Uri uri;

    /**
     * Zero unless the builder's setLength was called.
     */
    private final long length;

    public KFile getSource() {
        return source;
    }

    public InputStream getStream() {
        return stream;
    }

    @NonNull
    public String getName() {
        return name != null ? name : "";
    }

    @NonNull
    public String getUri() {
        return uri != null ? uri.toString() : "";
    }

    public long getLength() {
        return length;
    }

    /**
     * Copies the builder's fields, so later setter calls on the builder do not change an instance
     * already built.
     */
    private ContentSource(Builder builder) {
        source = builder.source;
        length = builder.length;
        stream = builder.stream;
        uri = builder.uri;
        name = builder.name;
    }

    public static final class Builder {

        private final KFile source;

        private final InputStream stream;

        private String name;

        private Uri uri;

        private long length = 0;

        /**
         * The file and the stream are required; the name, URI and length are optional setters.
         */
        public Builder(@NonNull KFile source, @NonNull InputStream stream) {
            this.source = source;
            this.stream = stream;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setUri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public Builder setLength(long length) {
            this.length = length;
            return this;
        }

        public ContentSource build() {
            return new ContentSource(this);
        }
    }
}
