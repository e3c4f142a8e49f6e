package org.lansaza.lib.content.source;

/**
 * Immutable flags handed to ContentSource.loadContent. Only Builder creates them, so all values
 * are fixed once built.
 */
public class ContentFetchOptions
{

    private final boolean downloadIfNotLocal;
    private final boolean networkAvailable;
    private final boolean refresh;

    /**
     * Returns true if the content should be refreshed
     * @return true/false
     */
    public boolean getRefresh()
    {
        return refresh;
    }

    /**
     * Returns true if should download the file if not already local
     * @return true/false
     */
    public boolean getDownloadIfNotLocal()
    {
        return downloadIfNotLocal;
    }

    /**
     * If network is available
     * @return true/false
     */
    public boolean getNetworkAvailable()
    {
        return networkAvailable;
    }

    @Override
    public String toString()
    {
        // This text appears in the debug log written by ContentSource.fetchWithOptions.
        return "downloadIfNotLocal=" + downloadIfNotLocal + "," +
                "networkAvailable=" + networkAvailable;
    }

    private ContentFetchOptions(Builder builder)
    {
        this.downloadIfNotLocal = builder.downloadIfNotLocal;
        this.networkAvailable = builder.networkAvailable;
        this.refresh = builder.refresh;
    }

    public static final class Builder
    {
        /**
         * Every flag defaults to false, so an untouched Builder gives options that ask for no
         * download and report no network.
         */
        private boolean downloadIfNotLocal = false;
        private boolean networkAvailable = false;
        private boolean refresh = false;

        /**
         * Set the network availability
         * @param networkAvailable true is network is available
         * @return this
         */
        public Builder setNetworkAvailable(boolean networkAvailable)
        {
            this.networkAvailable = networkAvailable;
            return this;
        }

        /**
         * Sets if should download the content if not already local
         * @param b true/false
         * @return this
         */
        public Builder setDownloadIfNotLocal(boolean b)
        {
            this.downloadIfNotLocal = b;
            return this;
        }

        /**
         * Sets whether the content should be refreshed
         * @param b true to refresh the content
         * @return this
         */
        public Builder setRefresh(boolean b)
        {
            this.refresh = b;
            return this;
        }

        /**
         * Build the options
         * @return the built options
         */
        public ContentFetchOptions build()
        {
            return new ContentFetchOptions(this);
        }
    }
}
