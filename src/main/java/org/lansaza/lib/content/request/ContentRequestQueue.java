/*
 * Keeps one process-wide registry of content requests keyed by cache key, plus a FIFO of requests
 * waiting to be reloaded, and offers a static factory for each kind of request builder. Requests
 * enter the registry through register. takeLoaded groups the requests due for a refresh by source,
 * downloads each source once and returns the requests whose source loaded, requeuing those marked
 * ALWAYS_QUEUE. drainUrls later polls that FIFO and loads each request. hasPending reports refresh
 * work but answers false while takeLoaded runs, through a shared loading flag, and the FIFO's
 * compound steps share a lock on the queue object.
 */
package org.lansaza.lib.content.request;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.annotation.AnyThread;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.lansaza.lib.AppLogger;
import org.lansaza.lib.ContentFlags;
import org.lansaza.lib.content.source.ContentSource;
import org.lansaza.lib.content.source.SourceOptions;
import org.lansaza.lib.extensions.ContextExtensionsKt;

public class ContentRequestQueue {
    /**
     * Created once in the static initializer, and every static method delegates to it, so all
     * callers share one registry and one reload queue.
     */
    private static final ContentRequestQueue instance;
    /**
     * Holds one request per cache key: registering another request under the same key replaces the
     * earlier one. groupBySource, hasPending and findUrlsForKey read it.
     */
    private final ConcurrentHashMap<String, ContentRequest> cacheMap;
    /**
     * Holds requests waiting for drainUrls. requeue keeps each request in it at most once, with
     * equality decided by equals.
     */
    private final ConcurrentLinkedQueue<ContentRequest> queue;
    /**
     * True only while takeLoaded runs, and cleared in its finally block even when it throws.
     * hasPending returns false during that time.
     */
    private final AtomicBoolean loading = new AtomicBoolean(false);
    /**
     * Set to the current time by hasPending and back to 0 by register.
     */
    private final AtomicLong lastUpdate = new AtomicLong(0);
    private static final String TAG = AppLogger.tagFor(ContentRequestQueue.class);

    static {
        instance = new ContentRequestQueue();
    }

    private ContentRequestQueue() {
        cacheMap = new ConcurrentHashMap<>();
        queue = new ConcurrentLinkedQueue<>();
    }

    @AnyThread
    public static boolean hasQueued() {
        // Looks only at the reload queue, not the registry, and reads it without the queue lock.
        return !instance.queue.isEmpty();
    }

    @WorkerThread
    public static boolean hasPendingContent(@NonNull Context context) {
        return instance.hasPending(context);
    }

    /**
     * Get all urls for key
     *
     * @param context    Context to use
     * @param requestKey Key to find
     */
    public static String[] getUrlsForKey(@NonNull Context context, @NonNull String requestKey, Boolean loadNetwork) {
        // Matches the label of each registered request, not its cache key, and loads every match
        // on the calling thread.
        return instance.findUrlsForKey(context, requestKey, loadNetwork);
    }

    /**
     * Get the cache keys of the queued requests that had to be refreshed,
     * adding their flags to the given ContentFlags
     *
     * @param context Context to use
     */
    @NonNull
    @WorkerThread
    public static String[] drainUrlsStatic(@NonNull Context context, @Nullable ContentFlags flags) {
        return instance.drainUrls(context, flags);
    }

    @NonNull
    @WorkerThread
    public static ContentRequest[] drainItems(@NonNull Context context, @Nullable ContentFlags flags) {
        return instance.takeLoaded(context, flags);
    }

    @AnyThread
    @NonNull
    public static BitmapRequest.Builder bitmapBuilder(@NonNull String prefix) {
        // Each factory appends a fixed type suffix to the prefix before passing it as the
        // builder's key. So "news" becomes "news/type:bitmap" here and "news/type:rss" in
        // rssBuilder, which keeps different kinds of request for one prefix under separate keys.
        return new BitmapRequest.Builder(instance, prefix + "/type:bitmap");
    }

    @AnyThread
    @NonNull
    public static GifDrawableRequest.GifDrawableRequestBuilder gifDrawBuilder(@NonNull String prefix) {
        return new GifDrawableRequest.GifDrawableRequestBuilder(instance,prefix + "/type:gifdraw");
    }

    @AnyThread
    @NonNull
    public static GifMetaDataRequest.GifMetaDataRequestBuilder gifMetaBuilder(@NonNull String prefix) {
        return new GifMetaDataRequest.GifMetaDataRequestBuilder(instance, prefix + "/type:gifmeta");
    }

    @AnyThread
    @NonNull
    public static GifTextureRequest.GifTextureRequestBuilder gifTextureBuilder(@NonNull String prefix) {
        return new GifTextureRequest.GifTextureRequestBuilder(instance, prefix + "/type:giftex");
    }

    @AnyThread
    @NonNull
    public static ContentRequest.RequestBuilder iconBuilder(@NonNull String prefix) {
        // Builds a TextRequest under the icon suffix and returns it as the general RequestBuilder
        // type.
        return new TextRequest.TextRequestCompanion.TextRequestBuilder(instance, prefix + "/type:icon");
    }

    @AnyThread
    @NonNull
    public static JsonPathRequest.JsonPathBuilder jsonBuilder(@NonNull String prefix) {
        return new JsonPathRequest.JsonPathBuilder(instance, prefix + "/type:json");
    }

    @AnyThread
    @NonNull
    public static HtmlSelectorRequest.HtmlSelectorRequestBuilder jsoupBuilder(@NonNull String prefix) {
        return new HtmlSelectorRequest.HtmlSelectorRequestBuilder(instance, prefix + "/type:jsoup");
    }

    @AnyThread
    @NonNull
    public static PaletteRequest.PaletteBuilder paletteBuilder(@NonNull String prefix) {
        return new PaletteRequest.PaletteBuilder(instance, prefix + "/type:palette");
    }

    @AnyThread
    @NonNull
    public static FeedRequest.FeedBuilder rssBuilder(@NonNull String prefix) {
        return new FeedRequest.FeedBuilder(instance, prefix + "/type:rss");
    }

    @AnyThread
    @NonNull
    public static TextRequest2.TextBuilder regexpBuilder(@NonNull String prefix) {
        return new TextRequest2.TextBuilder(instance, prefix + "/type:regexp");
    }

    @AnyThread
    @NonNull
    public static HtmlRequest.HtmlRequestBuilder textBuilder(@NonNull String prefix) {
        return new HtmlRequest.HtmlRequestBuilder(instance, prefix + "/type:text");
    }

    @AnyThread
    @NonNull
    public static LinkRequest.LinkRequestBuilder urlBuilder(@NonNull String prefix) {
        return new LinkRequest.LinkRequestBuilder(instance, prefix + "/type:url");
    }

    @AnyThread
    @NonNull
    public static XPathRequest.XPathRequestBuilder xpathBuilder(@NonNull String prefix) {
        return new XPathRequest.XPathRequestBuilder(instance, prefix + "/type:xpath");
    }

    private ContentRequest pollQueue() {
        // Polls under the same lock as requeue, so a poll can't run between requeue's contains,
        // remove and add steps.
        synchronized (queue) {
            return queue.poll();
        }
    }

    /**
     * Fetches the sources of the requests to refresh and returns the requests whose source is available
     *
     * @param context Context to use
     * @return Requests with an available source
     */
    @NonNull
    private synchronized ContentRequest[] takeLoaded(@NonNull Context context, @Nullable ContentFlags flags) {
        ArrayList<ContentRequest> requests = new ArrayList<>();

        // The flag goes up before grouping, so a hasPending call on another thread backs off for
        // the whole pass, including the downloads.
        loading.set(true);
        try {
        // Sources are HashMap keys, so requests whose sources are equal by equals and hashCode
        // share one download.
        HashMap<ContentSource, List<ContentRequest>> sources = groupBySource(context, flags);
        for (ContentSource source : sources.keySet()) {
            try {
                // Network availability is read again for each source, and the options ask for a
                // download when the content isn't local.
                if (source.loadWithOptions(context, new SourceOptions.SourceOptionsBuilder()
                        .setNetworkAvailable(ContextExtensionsKt.isNetworkConnected(context))
                        .setDownloadIfNotLocal(true)
                        .build()) != null) {
                    // A non-null load result counts every request of that source as loaded.
                    // Requests with ALWAYS_QUEUE are also moved to the tail of the reload queue
                    // for drainUrls.
                    List<ContentRequest> sourceRequest = sources.get(source);
                    if (sourceRequest != null) {
                        for (ContentRequest request : sourceRequest) {
                            if (request.getLoadStrategy() == LoadStrategy.ALWAYS_QUEUE) {
                                requeue(request);
                            }
                            requests.add(request);
                        }
                    }
                }
            } catch (IOException e) {
                // An IOException drops only this source's requests from the result, and the loop
                // goes on with the remaining sources.
                AppLogger.warnWithException(TAG, "Unable to download source", e);
            }
        }
        } finally {
            loading.set(false);
        }
        return requests.toArray(new ContentRequest[0]);
    }

    /**
     * Groups requests by source and removes a stale cache
     *
     * @param context Context to check
     * @return Map with sources and requests
     */
    @NonNull
    private HashMap<ContentSource, List<ContentRequest>> groupBySource(@NonNull Context context, @Nullable ContentFlags flags) {
        HashMap<ContentSource, List<ContentRequest>> sources = new HashMap<>();
        ArrayList<ContentRequest> cacheToRemove = new ArrayList<>();
        // Iterates a live view of the concurrent map, so requests registered during the scan may
        // or may not be seen.
        for (ContentRequest request : cacheMap.values()) {
            // A stale request is only collected for removal and is never grouped, whatever its
            // flags.
            if (request.isStale()) {
                cacheToRemove.add(request);
            } else if (request.getParams().intersects(flags) || request.shouldRefresh(context)) {
                // A request is grouped when its params share a flag with the given flags or when
                // it reports that it needs a refresh.
                ContentSource source = request.getSource();
                if (!sources.containsKey(source)) {
                    sources.put(source, new ArrayList<>());
                }
                List<ContentRequest> list = sources.get(source);
                if (list != null) {
                    list.add(request);
                }
            }
        }
        // Removal happens after the scan, so each stale key is logged and removed once. Only the
        // stale instance is removed, so a request registered again under its key during the scan
        // stays.
        for (ContentRequest request : cacheToRemove) {
            AppLogger.info(TAG, "Removing content from queue, not available anymore: " + request.getCacheKey());
            cacheMap.computeIfPresent(request.getCacheKey(), (key, value) -> value == request ? null : value);
        }

        return sources;
    }

    /**
     * Check if any registered request needs a refresh
     *
     * @param context Context to use
     * @return true if requests are pending
     */
    private boolean hasPending(@NonNull Context context) {
        // While takeLoaded holds the loading flag, a caller sees no pending work, and lastUpdate
        // is left untouched.
        if (loading.get()) {
            // Already loading
            return false;
        }
        lastUpdate.set(System.currentTimeMillis());
        // Stops at the first request that needs a refresh, so an empty registry gives false.
        for (ContentRequest request : cacheMap.values()) {
            if (request.shouldRefresh(context)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get all urls for key
     *
     * @param context    Context to use
     * @param requestKey Key to find
     */
    @NonNull
    private String[] findUrlsForKey(@NonNull Context context, @NonNull String requestKey, Boolean loadNetwork) {
        ArrayList<String> keys = new ArrayList<>();
        for (ContentRequest request : cacheMap.values()) {
            // Matches on label, so several requests with different cache keys can share one label,
            // and each one adds its own key.
            if (requestKey.equals(request.getLabel())) {
                // Each match is loaded right away with NEVER_QUEUE and the caller's network
                // choice. Only requests whose load returns non-null are listed.
                if (request.load(context, LoadStrategy.NEVER_QUEUE, loadNetwork) != null) {
                    keys.add(request.getCacheKey());
                }
            }
        }
        return keys.toArray(new String[0]);
    }

    /**
     * Get the cache keys of the queued requests that had to be refreshed,
     * adding their flags to the given ContentFlags
     *
     * @param context Context to use
     */
    @NonNull
    private String[] drainUrls(@NonNull Context context, @Nullable ContentFlags flags) {
        ArrayList<String> keys = new ArrayList<>();
        ContentRequest request = pollQueue();
        // The loop ends at the first polled request that doesn't need a reload. That request has
        // already left the queue, and those behind it stay queued for the next call.
        while (request != null && request.needsReload(context)) {
            // Loads without network and with NEVER_QUEUE. A request that loads to null adds
            // neither its key nor its params, and flags may be null, in which case only keys are
            // collected.
            if (request.load(context, LoadStrategy.NEVER_QUEUE, false) != null) {
                keys.add(request.getCacheKey());
                if (flags != null) {
                    flags.addAll(request.getParams());
                }
            }
            request = pollQueue();
        }
        return keys.toArray(new String[0]);
    }

    void register(ContentRequest request) {
        // Replaces any request already registered under the same key, and resets lastUpdate to 0.
        cacheMap.put(request.getCacheKey(), request);
        lastUpdate.set(0); // Reset the last update time
    }

    void requeue(ContentRequest request) {
        synchronized (queue) {
            // Removing first moves an already queued request to the tail, so it appears once in
            // its newest position: a queue of A, B followed by requeue(A) gives B, A. Holding the
            // lock keeps pollQueue from taking the request between the removal and the add.
            if (queue.contains(request)) {
                queue.remove(request);
            }
            queue.add(request);
        }
    }
}
