package org.lansaza.lib.content.request;

import android.content.Context;
import android.os.Looper;
import android.text.format.DateUtils;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.lansaza.config.NotificationSettings;
import org.lansaza.lib.AppEnvironment;
import org.lansaza.lib.AppLogger;
import org.lansaza.lib.ContentFlags;
import org.lansaza.lib.KContext;
import org.lansaza.lib.content.cache.CacheEntry;
import org.lansaza.lib.content.cache.ContentCache;
import org.lansaza.lib.content.source.ContentSource;
import org.lansaza.lib.content.source.EmptySource;
import org.lansaza.lib.utils.StringUtils;

/**
 * Class that hold a request for loading a content around the app.
 * <p>
 * The main job here is loading form a {@link ContentSource} an {@link CacheEntry} using a {@link
 * RequestBuilder}
 *
 * @param <OutputType> the type of output produced by the load process
 */
public abstract class ContentRequest<OutputType, CacheType extends CacheEntry<OutputType>, RequestType extends ContentRequest<OutputType, CacheType, ?>> {

    /**
     * 48: Millis of the last fetch that returned an entry. It stays 0 until then, so isStale never
     * times out a request that was never fetched.
     */
    private static final String LOG_TAG = AppLogger.tagFor(ContentRequest.class);

    private final ContentRequestQueue queue;
    private final String cacheKey;
    private final ContentFlags params;
    private final ContentSource<?> source;
    private final ContentSource<?> fallbackSource;
    private final String label;
    private final boolean noCache;
    private final boolean cacheOnly;
    private final int cacheLifetimeMs;
    private final ContentRequestListener listener;
    private final LoadStrategy loadStrategy;
    private final int staleAfterSeconds;
    private final int recentWindowSeconds;
    private long lastLoadTime = 0;

    /**
     * Constructor
     *
     * @param builder an instance of the Builder
     */
    protected ContentRequest(@NonNull Context context, RequestBuilder<?, OutputType, RequestType> builder) {
        label = RequestBuilder.getLabel(builder);
        cacheKey = RequestBuilder.getCacheKey(builder);
        queue = RequestBuilder.getQueue(builder);
        params = RequestBuilder.getParams(builder);
        noCache = RequestBuilder.isNoCache(builder);
        cacheOnly = RequestBuilder.isCacheOnly(builder);
        listener = RequestBuilder.getListener(builder);
        cacheLifetimeMs = RequestBuilder.getCacheLifetimeMs(builder);
        // The builder's max interval is used when positive. Zero or negative means unset and takes
        // getDefaultMinInterval, in seconds.
        staleAfterSeconds = RequestBuilder.getMaxInterval(builder) > 0 ? RequestBuilder.getMaxInterval(builder) : getDefaultMinInterval(context);
        // The builder's min interval is used when positive. Otherwise a preview KContext reuses
        // staleAfterSeconds and anything else takes getDefaultMaxInterval. The null check on
        // kContext guards the isPreview call.
        recentWindowSeconds = RequestBuilder.getMinInterval(builder) > 0 ? RequestBuilder.getMinInterval(builder) : builder.kContext != null && builder.kContext.isPreview() ? staleAfterSeconds : getDefaultMaxInterval(context);
        // A null builder strategy defers to the environment default for this KContext.
        loadStrategy = RequestBuilder.getLoadStrategy(builder) != null ? RequestBuilder.getLoadStrategy(builder) : AppEnvironment.getEnvType().getDefaultLoadStrategy(builder.kContext);
        KContext kContext = builder.kContext;
        ContentSource<?> source = ContentSource.fromString(RequestBuilder.getPrimaryUri(builder), kContext);
        ContentSource<?> fallbackSource = ContentSource.fromString(RequestBuilder.getFallbackUri(builder), kContext);
        // Without a primary source the fallback takes its place
        if (source == null) {
            source = fallbackSource;
            fallbackSource = null;
        }
        // After this, source is never null. If neither URI resolves, the subclass default source
        // is used and fallbackSource stays null.
        this.source = (source != null) ? source : createDefaultSource(builder.kContext);
        this.fallbackSource = fallbackSource;
        // A missing KContext is only logged; construction goes on. toString runs before subclass
        // constructors finish, so any subclass fields it prints still hold their defaults.
        if (kContext == null) {
            AppLogger.warn(LOG_TAG, "Content source with no KContext: " + this);
        }
    }

    /**
     * This method is used to create a valid {@link CacheEntry} given a source and a sample output.
     *
     * @param source the source used to produce the output
     * @param output the output of provide the entry with
     * @return a new entry for a given output and source
     */
    @NonNull
    protected abstract CacheType createCache(@NonNull ContentSource<?> source, @Nullable OutputType output);

    /**
     * This method is used to identify which is the {@link Class} used for the cache, used by
     * children class to not have to reimplement casting
     *
     * @return the class of the cache
     */
    @NonNull
    protected abstract Class<CacheType> getCacheClass();

    /**
     * This method is used to identify which is the {@link Class} used for the output, used by
     * children class to not have to reimplement casting
     *
     * @return the class of the output
     */
    @NonNull
    protected abstract Class<OutputType> getOutputClass();

    /**
     * Given a {@link KContext} this method is used to produce the default {@link EmptySource} instance
     * to use as source for the result of this request.
     *
     * @param kContext the current context
     * @return a new default source instance, never null
     */
    @NonNull
    protected abstract EmptySource<?> createDefaultSource(@Nullable KContext kContext);

    /**
     * Method that enforce that children are able to load a {@link CacheEntry} from a given {@link
     * ContentSource}, ti is here to enforce no one try to load directly an {@link OutputType} from
     * sources, let the class decide what kind of output they want to use as the primary one.
     *
     * @param context an instance of the Context
     * @param source the source to use for loading the output
     * @return an instance of the entry for the given source, if case produce it.
     * @throws Exception is raised if any errors occurs in reading the cache entry
     */
    @NonNull
    protected abstract CacheType loadFromSource(@NonNull Context context, @NonNull ContentSource<?> source)
            throws Exception;

    private boolean isCacheOnly() {
        return cacheOnly;
    }

    /**
     * Only an entry of this request's cache class counts. Another type stored under the same key
     * is logged and treated as a miss, which makes isEntryStale ask for a reload.
     */
    @Nullable
    private CacheType getCachedEntry(@NonNull Context context) {
        CacheEntry<?> entry = ContentCache.getInstance(context).get(getCacheKey());
        if (getCacheClass().isInstance(entry)) {
            return getCacheClass().cast(entry);
        } else if (entry != null) {
            AppLogger.warn(LOG_TAG, "Found invalid cache entry for key: " + getCacheKey());
        }
        return null;
    }

    @Nullable
    private ContentSource<?> getFallbackSource() {
        return fallbackSource;
    }

    /**
     * Volatile sources are always stale. Any other source goes stale once cacheLifetimeMs has
     * passed since the last successful fetch; with the default 86 400 000 ms, that is one day
     * later.
     */
    public final boolean isStale() {
        return this.source.isVolatile() || (lastLoadTime != 0 && (System.currentTimeMillis() - lastLoadTime) > cacheLifetimeMs);
    }

    @Nullable
    public final OutputType getOutput(@NonNull Context context) {
        CacheType e = fetch(context);
        return e != null ? e.getOutput() : null;
    }

    /**
     * Always loads with the configured strategy and is never forced. An entry that carries an
     * error is still returned after the listener is told. lastLoadTime moves on for any non-null
     * entry, errored or not.
     */
    @Nullable
    public final CacheType fetch(@NonNull Context context) {
        CacheType e = load(context, loadStrategy, false);
        if (listener != null && e != null && e.getError() != null) {
            listener.onError(e.getError());
        }
        if (e != null) {
            lastLoadTime = System.currentTimeMillis();
        }
        return e;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality and hashCode rest on the cache key alone, so requests with different sources
        // but one key are equal.
        return obj instanceof ContentRequest && ((ContentRequest) obj).getCacheKey().equals(getCacheKey());
    }

    @NonNull
    protected final ContentSource<?> getSource() {
        return source;
    }

    @Override
    public int hashCode() {
        return cacheKey.hashCode();
    }

    @Nullable
    public final String getLabel() {
        return label;
    }

    /**
     * Feeds staleAfterSeconds when the builder sets no max interval. The cast binds to the
     * interval value before the division, so 900000 ms becomes 900 s.
     */
    protected int getDefaultMinInterval(@NonNull Context context) {
        return (int) NotificationSettings.Companion
                .get(context)
                .getWeatherRefreshMillis() / 1000;
    }

    /**
     * Feeds recentWindowSeconds when the builder sets no min interval and the KContext is not a
     * preview one.
     */
    protected int getDefaultMaxInterval(@NonNull Context context) {
        return (int) NotificationSettings.Companion
                .get(context)
                .getDefaultRefreshMillis() / 1000;
    }

    @NonNull
    protected final LoadStrategy getLoadStrategy() {
        return loadStrategy;
    }

    public final String getCacheKey() {
        return cacheKey;
    }

    public final String getSourceName() {
        return source.getKey();
    }

    @NonNull
    public final ContentFlags getParams() {
        return params;
    }

    /**
     * Checks if a given entry needs a reload, children class can override this method to add
     * other checks
     *
     * @param context an instance of the Context
     * @param entry the entry to check for reload
     * @return true if the entry is missing or has to be reloaded
     */
    @CallSuper
    protected boolean isEntryStale(@NonNull Context context, @Nullable CacheType entry) {
        // true means reload: either there is no entry, or the entry reports itself stale for the
        // current source. Overrides must keep this meaning and OR in this result.
        return entry == null || entry.isStale(context, source);
    }

    /**
     * Checks run in order and the first match wins. Cache-only never refreshes. An uncached
     * source, or one past staleAfterSeconds, refreshes whenever it is available. A remote source
     * inside recentWindowSeconds is skipped, and an unloaded local source always refreshes.
     */
    protected boolean shouldRefresh(@NonNull Context context) {
        //Not allowed
        if (isCacheOnly()) {
            return false;
        }
        //Never cached, force reload
        if (!source.isCached(context)) {
            return source.isAvailable(context);
        }
        // Compared in whole seconds through integer division. An age of 900 999 ms counts as 900
        // s, which does not exceed a 900 s limit.
        long sourceAge = System.currentTimeMillis() - source.getLastModified(context);
        //Cache timeout if more than max interval
        if (sourceAge / 1000 > staleAfterSeconds) {
            return source.isAvailable(context);
        }
        //Remote source checked recently, no need to check again
        if (source.isRemote() && recentWindowSeconds > 0 && sourceAge / 1000 <= recentWindowSeconds) {
            return false;
        }
        //Time to recheck!
        if (!source.isRemote() && source.isUnloaded()) {
            return true;
        }
        //Reload only if the source exists and is available
        return source.exists(context) && source.isAvailable(context);
    }

    public final boolean isAvailable(@NonNull Context context) {
        // NEVER_QUEUE requests also count when their source is already cached locally, because
        // load reads such sources inline.
        return getCachedEntry(context) != null || (loadStrategy == LoadStrategy.NEVER_QUEUE && getSource().isCached(context));
    }

    @Override
    public String toString() {
        return getSource().getKey()
                + "?output=" + getOutputClass().getSimpleName()
                + "&request=" + getCacheKey()
                + "&strategy=" + loadStrategy
                + "&nocache=" + noCache;
    }

    /**
     * Has three outcomes: hand the request to the queue, return the cached entry unchanged, or
     * load inline now. Every path except a successful inline load returns cacheEntry, which may be
     * null or stale.
     */
    @Nullable
    protected final CacheType load(@NonNull Context context, LoadStrategy loadStrategy, boolean force) {
        CacheType cacheEntry = getCachedEntry(context);
        boolean needsLoad = force || isEntryStale(context, cacheEntry);

        if (needsLoad && loadStrategy == LoadStrategy.NEVER_QUEUE && isMainThreadLoadAllowed() && Looper.myLooper() == Looper.getMainLooper()) {
            // Do not load on the main thread, hand the request to the queue
            queue.requeue(this);
        } else if ((!needsLoad && !noCache) || loadStrategy != LoadStrategy.NEVER_QUEUE) {
            // Queued requests are loaded by the content queue
            if (needsLoad && this.loadStrategy == LoadStrategy.ALWAYS_QUEUE) {
                queue.requeue(this);
            }
        } else {
            // Only a locally cached primary is read; nothing is fetched here. An uncached primary
            // goes straight to the fallback.
            boolean sourceAvailable = getSource().isCached(context);
            Exception reason = null;
            CacheType newEntry = null;
            if (sourceAvailable) {
                try {
                    newEntry = loadFromSource(context, getSource());
                } catch (Exception ex) {
                    reason = ex;
                    AppLogger.warnWithException(LOG_TAG, "Source available but invalid: " + this, ex);
                }
            }
            // The fallback is tried only when the primary produced nothing. If both throw, reason
            // holds the fallback's exception.
            if (newEntry == null && getFallbackSource() != null && getFallbackSource().isCached(context)) {
                try {
                    newEntry = loadFromSource(context, getFallbackSource());
                } catch (Exception ex) {
                    reason = ex;
                    AppLogger.warnWithException(LOG_TAG, "Fallback available but invalid: " + getFallbackSource(), ex);
                }
            }
            if (newEntry != null) {
                // A successful entry still carries the last exception, for example a primary
                // failure the fallback recovered from.
                newEntry.setError(reason);
                // With noCache the caller gets the loaded entry, while the cache stores an entry
                // with no output under the key.
                if (noCache) {
                    CacheType noCacheEntry = createCache(getSource(), null);
                    noCacheEntry.setError(reason);
                    ContentCache.getInstance(context).put(getCacheKey(), noCacheEntry);
                } else {
                    ContentCache.getInstance(context).put(getCacheKey(), newEntry);
                }
                return newEntry;
            } else if (getSource().isCached(context)) {
                CacheType badEntry;
                AppLogger.warn(LOG_TAG, "Source failed, marking as invalid: " + this);
                OutputType output = cacheEntry != null ? cacheEntry.getOutput() : null;
                badEntry = createCache(getSource(), output);
                badEntry.setError(reason);
                ContentCache.getInstance(context).put(getCacheKey(), badEntry);
                return badEntry;
            }

        }
        // May be null when no entry was cached and nothing could be loaded inline.
        return cacheEntry;
    }

    public final long getCachedTime(@NonNull Context context) {
        CacheType entry = getCachedEntry(context);
        return entry != null ? entry.getTimestamp() : 0;
    }

    protected boolean isMainThreadLoadAllowed() {
        return false;
    }

    public final boolean hasNewerData(@NonNull Context context) {
        CacheType entry = getCachedEntry(context);
        // lastLoadTime starts at 0, so before the first fetch any cached entry with a positive
        // timestamp counts as newer.
        return (entry != null && entry.getTimestamp() > lastLoadTime) || isEntryStale(context, entry);
    }

    public final boolean needsReload(@NonNull Context context) {
        return isEntryStale(context, getCachedEntry(context));
    }

    /**
     * Collects the settings for one request. The request constructor reads the private fields
     * through the static getters, and build registers the result with the queue.
     */
    public static abstract class RequestBuilder<B extends RequestBuilder<B, OutputType, RequestType>, OutputType, RequestType extends ContentRequest<OutputType, ?, ?>> {

        private final ContentRequestQueue queue;
        private final String cacheKey;
        protected KContext kContext = null;
        private String label = null;
        private String primaryUri;
        private String fallbackUri;
        private final ContentFlags params = new ContentFlags();
        private LoadStrategy loadStrategy = null;
        /**
         * Both intervals are in seconds; 0 means the request falls back to its defaults.
         */
        private int maxInterval = 0;
        private int minInterval = 0;
        private boolean noCache = false;
        private boolean cacheOnly = false;
        /**
         * One day in millis is 86 400 000, which fits an int.
         */
        private int cacheLifetimeMs = (int) DateUtils.DAY_IN_MILLIS;
        private ContentRequestListener listener = null;

        protected RequestBuilder(@NonNull ContentRequestQueue queue, @NonNull String cacheKey) {
            this.queue = queue;
            this.cacheKey = cacheKey;
        }

        /**
         * Create the request for this builder
         *
         * @param context an instance of the context used for resolving source
         * @return the new request
         */
        protected abstract RequestType createRequest(@NonNull Context context);

        static int getMinInterval(RequestBuilder builder) {
            return builder.minInterval;
        }

        static LoadStrategy getLoadStrategy(RequestBuilder builder) {
            return builder.loadStrategy;
        }

        static boolean isNoCache(RequestBuilder builder) {
            return builder.noCache;
        }

        static int getMaxInterval(RequestBuilder builder) {
            return builder.maxInterval;
        }

        static boolean isCacheOnly(RequestBuilder builder) {
            return builder.cacheOnly;
        }

        static String getPrimaryUri(RequestBuilder builder) {
            return builder.primaryUri;
        }

        static String getCacheKey(RequestBuilder builder) {
            return builder.cacheKey;
        }

        static String getLabel(RequestBuilder builder) {
            return builder.label;
        }

        static int getCacheLifetimeMs(RequestBuilder builder) {
            return builder.cacheLifetimeMs;
        }

        static ContentFlags getParams(RequestBuilder builder) {
            return builder.params;
        }

        static ContentRequestQueue getQueue(RequestBuilder builder) {
            return builder.queue;
        }

        static String getFallbackUri(RequestBuilder builder) {
            return builder.fallbackUri;
        }

        static ContentRequestListener getListener(RequestBuilder builder) {
            return builder.listener;
        }

        public B setPrimaryUri(@Nullable String primaryUri) {
            // Control characters are removed before the request constructor turns the URI into a
            // source.
            this.primaryUri = StringUtils.stripControlChars(primaryUri);
            return self();
        }

        public B addParams(ContentFlags params) {
            // Merges into the builder's own flags, so repeated calls accumulate.
            this.params.addAll(params);
            return self();
        }

        /**
         * Builds the final {@link ContentRequest} and registers it with the queue, in case the request
         * is a {@link LoadStrategy#ALWAYS_QUEUE} that needs a reload also asks the queue to start the loading
         *
         * @param context the context
         * @return the request ready to be used
         */
        public final RequestType build(@NonNull Context context) {
            final RequestType request = createRequest(context);
            // Every built request is registered, whether or not it needs a load.
            queue.register(request);
            if (request.getLoadStrategy() == LoadStrategy.ALWAYS_QUEUE && request.needsReload(context)) {
                queue.requeue(request);
            }
            return request;
        }

        /**
         * Trick to allow method chain for child classes
         *
         * @return a casted reference to the this builder object
         */
        @SuppressWarnings("unchecked")
        protected final B self() {
            return (B) this;
        }

        public B setLabel(String label) {
            this.label = label;
            return self();
        }

        public B setCacheOnly(boolean cacheOnly) {
            this.cacheOnly = cacheOnly;
            return self();
        }

        public B setNoCache(boolean noCache) {
            this.noCache = noCache;
            return self();
        }

        public B setCacheLifetimeMs(int milliseconds) {
            this.cacheLifetimeMs = milliseconds;
            return self();
        }

        public B setFallbackUri(@Nullable String fallbackUri) {
            this.fallbackUri = StringUtils.stripControlChars(fallbackUri);
            return self();
        }

        public B setContext(KContext kContext) {
            this.kContext = kContext;
            return self();
        }

        public B setLoadStrategy(LoadStrategy loadStrategy) {
            this.loadStrategy = loadStrategy;
            return self();
        }

        /**
         * Sets staleAfterSeconds: how old a cached source may get before shouldRefresh reloads it.
         */
        public B setMaxInterval(int maxTimeBetweenChecksInSeconds) {
            this.maxInterval = maxTimeBetweenChecksInSeconds;
            return self();
        }

        /**
         * Sets recentWindowSeconds: how long a cached remote source goes unchecked.
         */
        public B setMinInterval(int minTimeInCacheInSeconds) {
            this.minInterval = minTimeInCacheInSeconds;
            return self();
        }

        public B setListener(ContentRequestListener listener) {
            this.listener = listener;
            return self();
        }
    }

}
