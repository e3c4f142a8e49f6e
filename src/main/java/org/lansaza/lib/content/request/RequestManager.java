/*
 * Keeps one shared registry of content requests, each keyed by a type-suffixed string, plus a
 * queue of requests waiting to be loaded. Static factory methods hand each builder the shared
 * instance and a key, and requests join the registry through register and the queue through
 * enqueue. A worker thread calls fetchExpired to drop expired entries, force-refresh each source
 * whose requests match the given flags or need reloading, and queue the ALWAYS_QUEUE ones.
 * loadQueued then drains the queue, loading each request and merging its flags into the caller's
 * flags. While a refresh runs, hasPendingUpdates reports false.
 */
package org.lansaza.lib.content.request;

import android.content.Context;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.lansaza.lib.KLog;
import org.lansaza.lib.UpdateFlags;
import org.lansaza.lib.content.source.ContentSource;
import org.lansaza.lib.content.source.SourceOptions;
import org.lansaza.lib.utils.ContextUtils;

@SuppressWarnings("unused")
public class RequestManager {

    private static final String LOG_TAG = KLog.getTag(RequestManager.class);

    /**
     * The constructor is private, so every static entry point works on this one registry and
     * queue.
     */
    private static final RequestManager INSTANCE = new RequestManager();

    /**
     * Registered requests by key; registering again under the same key replaces the earlier
     * request.
     */
    private final ConcurrentHashMap<String, ContentRequest> requestMap;
    /**
     * Requests waiting for processQueue; enqueue and pollQueue both lock on this object.
     */
    private final ConcurrentLinkedQueue<ContentRequest> pendingQueue;
    /**
     * True while downloadExpired runs, so needsRefresh reports no work during a refresh.
     */
    private final AtomicBoolean processing;
    /**
     * Milliseconds of the last needsRefresh scan; register resets it to zero.
     */
    private final AtomicLong lastCheckTime;

    private RequestManager() {
        requestMap = new ConcurrentHashMap<>();
        pendingQueue = new ConcurrentLinkedQueue<>();
        processing = new AtomicBoolean(false);
        lastCheckTime = new AtomicLong(0);
    }

    @NonNull
    private synchronized ContentRequest[] downloadExpired(@NonNull Context context, @Nullable UpdateFlags flags) {
        ArrayList<ContentRequest> expiredList = new ArrayList<>();
        processing.set(true);
        HashMap<ContentSource, List<ContentRequest>> sources = collectExpired(context, flags);
        for (ContentSource source : sources.keySet()) {
            try {
                // A null result from the forced load counts as failure, so that source's requests
                // are neither queued nor returned.
                if (source.load(context, new SourceOptions.Builder()
                        .setContext(ContextUtils.getEnv(context))
                        .setForceRefresh(true)
                        .build()) != null) {
                    List<ContentRequest> requests = sources.get(source);
                    for (ContentRequest request : requests) {
                        // Only ALWAYS_QUEUE requests are queued here; the others are only
                        // returned.
                        if (request.getLoadStrategy() == LoadStrategy.ALWAYS_QUEUE) {
                            enqueue(request);
                        }
                        expiredList.add(request);
                    }
                }
            } catch (IOException e) {
                KLog.e(LOG_TAG, "Unable to download source", e);
            } catch (RuntimeException e) {
                // The flag is cleared before rethrowing so a runtime failure does not leave
                // needsRefresh answering false from then on.
                processing.set(false);
                throw e;
            }
        }
        processing.set(false);
        return expiredList.toArray(new ContentRequest[expiredList.size()]);
    }

    @NonNull
    private HashMap<ContentSource, List<ContentRequest>> collectExpired(@NonNull Context context, @Nullable UpdateFlags flags) {
        HashMap<ContentSource, List<ContentRequest>> sources = new HashMap<>();
        ArrayList<String> keysToRemove = new ArrayList<>();
        for (ContentRequest request : requestMap.values()) {
            if (request.isExpired()) {
                keysToRemove.add(request.getKey());
            } else if (request.getFlags().containsAny(flags) || request.needsReload(context)) {
                ContentSource source = request.getSource();
                // Logs once per source, when its list is first created.
                if (!sources.containsKey(source)) {
                    KLog.d(LOG_TAG, "Content expired: %s", source.getName());
                    sources.put(source, new ArrayList<>());
                }
                sources.get(source).add(request);
            }
        }
        // Expired keys are gathered during the scan and removed only after it ends.
        for (String key : keysToRemove) {
            requestMap.remove(key);
        }
        return sources;
    }

    /**
     * Answers true at the first registered request that needs a reload. During a refresh it
     * answers false without scanning or updating the check time.
     */
    private boolean needsRefresh(@NonNull Context context) {
        if (processing.get()) {
            return false;
        }
        lastCheckTime.set(System.currentTimeMillis());
        for (ContentRequest request : requestMap.values()) {
            if (request.needsReload(context)) {
                return true;
            }
        }
        return false;
    }

    @VisibleForTesting
    public static boolean hasQueued() {
        return INSTANCE.pendingQueue.size() > 0;
    }

    @WorkerThread
    public static boolean hasPendingUpdates(@NonNull Context context) {
        return INSTANCE.needsRefresh(context);
    }

    /**
     * Polls under the same lock as enqueue, so a poll never lands between enqueue's remove and add
     * of one request.
     */
    private ContentRequest pollQueue() {
        synchronized (pendingQueue) {
            return pendingQueue.poll();
        }
    }

    @NonNull
    private String[] processQueue(@NonNull Context context, @Nullable UpdateFlags flags) {
        ArrayList<String> keyList = new ArrayList<>();
        int totalProcessed = 0;

        ContentRequest contentRequest = pollQueue();
        // Stops at the first polled request that no longer needs queueing; that request is already
        // off the queue and is not loaded, while later ones stay queued.
        while (contentRequest != null && contentRequest.needsQueue(context)) {
            totalProcessed++;
            Object output = contentRequest.load(context, LoadStrategy.NEVER_QUEUE, false);
            if (output != null) {
                keyList.add(contentRequest.getKey());
                if (flags != null) {
                    flags.add(contentRequest.getFlags());
                }
            }

            contentRequest = pollQueue();
        }
        // The count includes loads that returned null, so it can exceed the number of keys
        // returned.
        if (totalProcessed > 0) {
            KLog.d(LOG_TAG, "Loaded %d items, flags: %s", totalProcessed, flags);
        }
        return keyList.toArray(new String[keyList.size()]);
    }

    @WorkerThread
    @NonNull
    public static String[] loadQueued(@NonNull Context context, @Nullable UpdateFlags flags) {
        return INSTANCE.processQueue(context, flags);
    }

    @WorkerThread
    @NonNull
    public static ContentRequest[] fetchExpired(@NonNull Context context, @Nullable UpdateFlags flags) {
        return INSTANCE.downloadExpired(context, flags);
    }

    @CheckResult
    @NonNull
    public static BitmapRequest.BitmapBuilder bitmapRequest(@NonNull String requestKey) {
        // Each factory appends its own type suffix, so the base key "feed" gives
        // "feed/type:bitmap" here and "feed/type:json" from jsonRequest, two distinct registry
        // keys.
        return new BitmapRequest.BitmapBuilder(INSTANCE, requestKey + "/type:bitmap");
    }

    @CheckResult
    @NonNull
    public static GifDrawRequest.Builder gifDrawRequest(@NonNull String requestKey) {
        return new GifDrawRequest.Builder(INSTANCE, requestKey + "/type:gifdraw");
    }

    @CheckResult
    @NonNull
    public static GifMetaRequest.Builder gifMetaRequest(@NonNull String requestKey) {
        return new GifMetaRequest.Builder(INSTANCE, requestKey + "/type:gifmeta");
    }

    @CheckResult
    @NonNull
    public static GifTexRequest.Builder gifTexRequest(@NonNull String requestKey) {
        return new GifTexRequest.Builder(INSTANCE, requestKey + "/type:giftex");
    }

    @CheckResult
    @NonNull
    public static JsonRequest.Builder jsonRequest(@NonNull String requestKey) {
        return new JsonRequest.Builder(INSTANCE, requestKey + "/type:json");
    }

    @CheckResult
    @NonNull
    public static PaletteRequest.Builder paletteRequest(@NonNull String requestKey) {
        return new PaletteRequest.Builder(INSTANCE, requestKey + "/type:palette");
    }

    @CheckResult
    @NonNull
    public static RssRequest.Builder rssRequest(@NonNull String requestKey) {
        return new RssRequest.Builder(INSTANCE, requestKey + "/type:rss");
    }

    @CheckResult
    @NonNull
    public static RegexpRequest.Builder regexpRequest(@NonNull String requestKey) {
        return new RegexpRequest.Builder(INSTANCE, requestKey + "/type:regexp");
    }

    @CheckResult
    @NonNull
    public static TextRequest.Builder textRequest(@NonNull String requestKey) {
        return new TextRequest.Builder(INSTANCE, requestKey + "/type:text");
    }

    @CheckResult
    @NonNull
    public static UrlRequest.Builder urlRequest(@NonNull String requestKey) {
        return new UrlRequest.Builder(INSTANCE, requestKey + "/type:url");
    }

    @CheckResult
    @NonNull
    public static XpathRequest.Builder xpathRequest(@NonNull String requestKey) {
        return new XpathRequest.Builder(INSTANCE, requestKey + "/type:xpath");
    }

    void register(ContentRequest request) {
        // Adds or replaces the entry, then zeroes the check time.
        requestMap.put(request.getKey(), request);
        lastCheckTime.set(0L);
    }

    void enqueue(ContentRequest request) {
        // Re-enqueuing a request that is already waiting moves it to the tail rather than adding a
        // second copy; only first-time queuing is logged.
        synchronized (pendingQueue) {
            if (pendingQueue.contains(request)) {
                pendingQueue.remove(request);
            } else {
                KLog.d(LOG_TAG, "Queuing: %s", request);
            }
            pendingQueue.add(request);
        }
    }
}
