/*
 * Holds an open InputStream together with its source KFile and some optional details: a backing
 * File, a name and a long offset. Instances come only from Builder, which takes the KFile and the
 * stream up front and lets the rest be set through chained setters before build() copies every
 * field across.
 */
package org.lansaza.lib;

import java.io.File;
import java.io.InputStream;

public class KFileStream {

    private final InputStream stream;

    private final KFile file;

    private final File file2;

    private final String name;

    private final long offset;

    public InputStream getStream() {
        return stream;
    }

    public String getUri() {
        // Returns an empty string instead of null when no backing File was set, and otherwise the
        // file's URI in ASCII form.
        return (file2!=null) ? file2.toURI().toASCIIString() : "";
    }

    public String getName() {
        // A null name reads back as an empty string, so callers never see null.
        return (name==null)?"":name;
    }

    public long getOffset() {
        return offset;
    }

    private KFileStream(Builder builder) {
        file = builder.source;
        offset = builder.offset;
        stream = builder.stream;
        file2 = builder.file;
        name = builder.name;
    }

    public static final class Builder {
        private final KFile source;
        private final InputStream stream;
        private File file;
        /**
         * The offset stays 0 unless setOffset is called.
         */
        private long offset = 0;
        private String name;

        public Builder(KFile source, InputStream stream) {
            this.source = source;
            this.stream = stream;
        }

        public Builder setFile(File file) {
            this.file = file;
            return this;
        }

        public Builder setOffset(long offset) {
            this.offset = offset;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public KFileStream build() {
            return new KFileStream(this);
        }
    }
}
