/*
 * Immutable flags handed to a source's fetch. They say whether the source may download content it
 * does not hold locally and whether a network is available. Values are set on
 * SourceOptionsBuilder, whose setters return the builder for chaining, and build copies them into
 * a new instance. Both flags default to false.
 */
package org.lansaza.lib.content.source;

public class SourceOptions {
    private final boolean downloadIfNotLocal;
    private final boolean networkAvailable;

    public boolean getDownloadIfNotLocal() {
        return downloadIfNotLocal;
    }

    public boolean getNetworkAvailable() {
        return networkAvailable;
    }

    @Override
    public String toString() {
        // Example output: "downloadIfNotLocal=false,networkAvailable=true".
        return "downloadIfNotLocal=" + downloadIfNotLocal +
                ",networkAvailable=" + networkAvailable;
    }

    /**
     * Private, so instances come only from the builder. Values are copied here, so changing the
     * builder afterwards does not affect options already built.
     */
    private SourceOptions(SourceOptionsBuilder builder) {
        this.downloadIfNotLocal = SourceOptionsBuilder.getDownloadIfNotLocal(builder);
        this.networkAvailable = SourceOptionsBuilder.getNetworkAvailable(builder);
    }

    public static final class SourceOptionsBuilder {
        private boolean downloadIfNotLocal = false;
        private boolean useCache = false;
        private boolean networkAvailable = false;

        public SourceOptionsBuilder() {
        }

        /**
         * Static package-level accessors that the SourceOptions constructor uses to copy the
         * builder's values.
         */
        static boolean getDownloadIfNotLocal(SourceOptionsBuilder builder) {
            return builder.downloadIfNotLocal;
        }

        static boolean getNetworkAvailable(SourceOptionsBuilder builder) {
            return builder.networkAvailable;
        }

        public SourceOptions build() {
            return new SourceOptions(this);
        }

        public SourceOptionsBuilder setDownloadIfNotLocal(boolean downloadIfNotLocal) {
            this.downloadIfNotLocal = downloadIfNotLocal;
            return this;
        }

        public SourceOptionsBuilder setUseCache(boolean useCache) {
            this.useCache = useCache;
            return this;
        }

        public SourceOptionsBuilder setNetworkAvailable(boolean networkAvailable) {
            this.networkAvailable = networkAvailable;
            return this;
        }
    }
}
