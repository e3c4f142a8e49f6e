/*
 * Keeps one registry of content requests keyed by a type-suffixed key, plus a queue of requests
 * waiting to be loaded. Static factories hand out Builders, and requests enter the registry
 * through register. updateSources fetches each stale source once and enqueues the ALWAYS_QUEUE
 * requests, and loadQueued then drains the queue and loads each request. shouldUpdate reports
 * whether any request needs fetching, and answers false while an update run is in progress.
 */
package org.lansaza.lib.content.request;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.lansaza.lib.KLog;
import org.lansaza.lib.KUpdateFlags;
import org.lansaza.lib.content.cache.ContentCacheEntry;
import org.lansaza.lib.content.source.ContentFetchOptions;
import org.lansaza.lib.content.source.ContentSource;
import org.lansaza.lib.utils.NetworkUtils;

/**
 * Manager for getting and storing content requests. This manager is a singleton and will load and
 * and hold references to all request being used.
 */
public class ContentManager {

    private static final String TAG = KLog.makeLogTag(ContentManager.class);

    private static final ContentManager INSTANCE = new ContentManager();
    /**
     * Keyed by request key; a later register with the same key replaces the earlier request.
     */
    private final ConcurrentHashMap<String, ContentRequest> requests = new ConcurrentHashMap<>();
    private final ConcurrentLinkedQueue<ContentRequest> queue = new ConcurrentLinkedQueue<>();

    /**
     * True only while downloadSources runs; anyRequestNeedsUpdate reads it.
     */
    private final AtomicBoolean updating = new AtomicBoolean(false);
    private final AtomicLong lastChange = new AtomicLong(0);

    private ContentManager() {
    }

    public static BitmapContentRequest.Builder bitmap(String key) {
        // The suffix keeps types apart: bitmap("logo") and palette("logo") use the keys
        // logo/type:bitmap and logo/type:palette, and every factory below follows the same
        // pattern.
        return new BitmapContentRequest.Builder(INSTANCE, key + "/type:bitmap");
    }

    public static GifDrawableContentRequest.Builder gifDrawable(String key) {
        return new GifDrawableContentRequest.Builder(INSTANCE, key + "/type:gifdraw");
    }

    public static GifMetaDataContentRequest.Builder gifMetaData(String key) {
        return new GifMetaDataContentRequest.Builder(INSTANCE, key + "/type:gifmeta");
    }

    public static GifTextureContentRequest.Builder gifTexture(String key) {
        return new GifTextureContentRequest.Builder(INSTANCE, key + "/type:giftex");
    }

    public static JSONContentRequest.Builder json(String key) {
        return new JSONContentRequest.Builder(INSTANCE, key + "/type:json");
    }

    public static PaletteContentRequest.Builder palette(String key) {
        return new PaletteContentRequest.Builder(INSTANCE, key + "/type:palette");
    }

    public static RSSContentRequest.Builder rss(String key) {
        return new RSSContentRequest.Builder(INSTANCE, key + "/type:rss");
    }

    public static RegexpContentRequest.Builder regexp(String key) {
        return new RegexpContentRequest.Builder(INSTANCE, key + "/type:regexp");
    }

    public static TextContentRequest.Builder text(String key) {
        return new TextContentRequest.Builder(INSTANCE, key + "/type:text");
    }

    public static URLContentRequest.Builder url(String key) {
        return new URLContentRequest.Builder(INSTANCE, key + "/type:url");
    }

    public static XPathContentRequest.Builder xpath(String key) {
        return new XPathContentRequest.Builder(INSTANCE, key + "/type:xpath");
    }

    public static String[] loadQueued(Context context, KUpdateFlags updateFlags) {
        return INSTANCE.loadQueuedKeys(context, updateFlags);
    }

    public static ContentRequest[] updateSources(Context context, KUpdateFlags updateFlags) {
        return INSTANCE.downloadSources(context, updateFlags);
    }

    /**
     * Being synchronized, two update runs never overlap; the finally block clears updating even
     * when a fetch throws something other than IOException, which then reaches the caller.
     */
    private synchronized ContentRequest[] downloadSources(Context context, KUpdateFlags updateFlags) {
        long start = System.currentTimeMillis();
        List<ContentRequest> updated = new ArrayList<>();
        updating.set(true);
        try {

        // Grouping by ContentSource means a source shared by several requests is fetched once per
        // run.
        HashMap<ContentSource, List<ContentRequest>> collect = collectStaleRequests(context, updateFlags);
        for (ContentSource source : collect.keySet()) {
            KLog.info(TAG, "Started NETWORK content update, force: %s", updateFlags);
            try {
                // A null result counts as no update: none of that source's requests are returned
                // or queued.
                if (source.fetchWithOptions(context,
                        new ContentFetchOptions.Builder()
                                .setNetworkAvailable(NetworkUtils.isNetworkConnected(context))
                                .setDownloadIfNotLocal(true)
                                .build()) != null) {
                    for (ContentRequest request : collect.get(source)) {
                        // Only ALWAYS_QUEUE requests go to the queue; the others are still
                        // reported in the returned array.
                        if (request.getStrategy() == LoadStrategy.ALWAYS_QUEUE) {
                            enqueue(request);
                        }
                        updated.add(request);
                    }
                }
            } catch (IOException e) {
                // A failed download is logged and the loop moves on to the next source.
                KLog.warning(TAG, "Unable to download source", e);
            }
            // Logged after each source, so the time and count are running totals for the whole
            // run.
            KLog.warning(TAG, "Completed NETWORK content update in %dms, updated %d requests", (System.currentTimeMillis() - start), updated.size());
        }

        } finally {
            updating.set(false);
        }
        return updated.toArray(new ContentRequest[updated.size()]);
    }

    private HashMap<ContentSource, List<ContentRequest>> collectStaleRequests(Context context, KUpdateFlags updateFlags) {
        HashMap<ContentSource, List<ContentRequest>> collect = new HashMap<>();
        List<ContentRequest> deregister = new ArrayList<>();

        for (ContentRequest request : requests.values()) {
            // Expired requests are dropped and never fetched, even when their flags match.
            if (request.isExpired()) {
                deregister.add(request);
                continue;
            }
            // A request is stale when its flags share any flag with the caller's, or when it
            // reports needsUpdate itself.
            if (request.getUpdateFlags().intersects(updateFlags)
                    || request.needsUpdate(context)) {
                ContentSource source = request.getSource();
                if (!collect.containsKey(source)) {
                    KLog.debug(TAG, "Content expired: %s", source.getIdentifier());
                    collect.put(source, new ArrayList<ContentRequest>());
                }
                collect.get(source).add(request);
            }
        }

        // De-register requests that have not been used for too long
        for (ContentRequest request : deregister) {
            // Removal is by key and instance, so a request registered again under the same key
            // during the scan is kept.
            requests.remove(request.getKey(), request);
        }

        return collect;
    }

    private String[] loadQueuedKeys(Context context, KUpdateFlags updateFlags) {
        List<String> keys = new ArrayList<>();
        int loaded = 0;
        ContentRequest request = poll();
        // Drains the queue until it is empty, skipping requests that no longer need a load.
        while (request != null) {
            // Requests that no longer need a load leave the queue without counting toward loaded.
            if (!request.needsLoad(context)) {
                request = poll();
                continue;
            }
            // loaded counts attempts, while keys only gets requests whose loadEntry returned an
            // entry, so the two can differ.
            loaded++;
            ContentCacheEntry loadEntry = request.loadEntry(context, LoadStrategy.NEVER_QUEUE, false);
            if (loadEntry != null) {
                keys.add(request.getKey());
                if (updateFlags != null) {
                    // Changes the caller's flags object, merging in the flags of each request that
                    // loaded.
                    updateFlags.addAll(request.getUpdateFlags());
                }
            }
            request = poll();
        }
        if (loaded > 0) {
            KLog.debug(TAG, "Loaded %d items, flags: %s", loaded, updateFlags);
        }
        return keys.toArray(new String[keys.size()]);
    }

    public static boolean hasQueuedRequests() {
        // ConcurrentLinkedQueue.size walks the whole queue, so this costs time linear in its
        // length.
        return INSTANCE.queue.size() > 0;
    }

    void enqueue(ContentRequest request) {
        // Locking on the queue makes contains, remove and add one step; a request that is already
        // waiting moves to the tail instead of being queued twice.
        synchronized (queue) {
            if (queue.contains(request)) {
                queue.remove(request);
            } else {
                KLog.debug(TAG, "Queuing: %s", request);
            }
            queue.add(request);
        }
    }

    public static boolean shouldUpdate(Context context) {
        return INSTANCE.anyRequestNeedsUpdate(context);
    }

    void register(ContentRequest request) {
        requests.put(request.getKey(), request);
        lastChange.set(0);
    }

    private ContentRequest poll() {
        // Uses the same lock as enqueue, so a poll cannot run between enqueue's remove and add and
        // miss a request that is being moved.
        synchronized (queue) {
            return queue.poll();
        }
    }

    private boolean anyRequestNeedsUpdate(Context context) {
        if (updating.get()) {
            return false;
        }
        lastChange.set(System.currentTimeMillis());
        for (ContentRequest r : requests.values()) {
            // Stops at the first request that needs an update.
            if (r.needsUpdate(context)) {
                return true;
            }
        }
        return false;
    }

}
