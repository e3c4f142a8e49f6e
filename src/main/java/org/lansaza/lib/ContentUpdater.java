/*
 * Runs a process-wide singleton that turns queued content requests into merged ContentFlags events
 * for observers. requestUpdate and requestLoad push the application context into one of two
 * serialized subjects. Each subject feeds a lazily built Rx pipeline that throttles triggers, does
 * its work on an app scheduler and publishes non-empty results, on the main thread, into a replay
 * subject. The two pipelines call each other: a load always ends by requesting an update, and an
 * update that drained queued requests asks for a load. observeFlags merges the published flags
 * into batches for subscribers.
 */
package org.lansaza.lib;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.subjects.Subject;
import io.reactivex.rxjava3.subjects.PublishSubject;
import io.reactivex.rxjava3.subjects.ReplaySubject;

import java.util.concurrent.TimeUnit;

import org.lansaza.lib.content.request.ContentRequest;
import org.lansaza.lib.content.request.ContentRequestQueue;

/**
 * Global class for content updating. Handles fetching, loading and publish streams of content
 * updates based on {@link ContentFlags} triggers.
 */
public class ContentUpdater {
    private static final String TAG = AppLogger.tagFor(ContentUpdater.class);

    /**
     * Throttle windows for the two pipelines: of the triggers that arrive within one window, only
     * the first passes. Example: update triggers at 0, 400 and 1100 ms let through 0 and 1100.
     */
    private static final int UPDATE_DELAY_MS = 1000;
    private static final int LOAD_DELAY_MS = 250;
    /**
     * Number of past flag sets the replay subject keeps, so a new observeFlags subscriber first
     * receives up to the last ten published sets.
     */
    private static final int BUFFER_SIZE = 10;

    /**
     * Volatile so that the double-checked lock in getInstance sees a fully built instance.
     */
    private static volatile ContentUpdater INSTANCE = null;

    @Nullable
    private Disposable updateDisposable;
    @Nullable
    private Disposable loadDisposable;

    private final Subject<ContentFlags> updates;
    private final Subject<Context> updateTrigger;
    private final Subject<Context> loadTrigger;

    private ContentUpdater() {
        // toSerialized lets onNext be called from several threads at once; requestUpdate and
        // requestLoad call it outside their lock.
        this.updates = ReplaySubject.<ContentFlags>createWithSize(BUFFER_SIZE).toSerialized();
        this.updateTrigger = PublishSubject.<Context>create().toSerialized();
        this.loadTrigger = PublishSubject.<Context>create().toSerialized();
    }

    public static ContentUpdater getInstance() {
        if (INSTANCE == null) {
            synchronized (ContentUpdater.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ContentUpdater();
                }
            }
        }
        return INSTANCE;
    }

    @NonNull
    private Disposable createUpdatePipeline() {
        // Triggers move to the update scheduler and are throttled. While fetchUpdate is still
        // busy, only the newest waiting trigger is kept (LATEST). Results hop to the main thread
        // for publish. An error is logged and ends this subscription, which then reports itself
        // disposed, so the next requestUpdate builds a fresh pipeline.
        return this.updateTrigger
                .observeOn(AppSchedulers.getUpdateScheduler())
                .throttleFirst(UPDATE_DELAY_MS, TimeUnit.MILLISECONDS)
                .toFlowable(BackpressureStrategy.LATEST)
                .map(this::fetchUpdate)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::publish,
                        error -> AppLogger.warnWithException(TAG, "Failed to update content",
                                error));
    }

    @NonNull
    private Disposable createLoadPipeline() {
        // Same shape as the update pipeline, with a 250 ms window on the load scheduler; an error
        // ends it until the next requestLoad rebuilds it.
        return this.loadTrigger
                .observeOn(AppSchedulers.getLoadScheduler())
                .throttleFirst(LOAD_DELAY_MS, TimeUnit.MILLISECONDS)
                .toFlowable(BackpressureStrategy.LATEST)
                .map(this::fetchLoad)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::publish, error -> AppLogger.warnWithException(TAG, "Failed to load " +
                                "content",
                        error));
    }

    private ContentFlags fetchUpdate(Context context) throws Throwable {
        if (context == null) {
            AppLogger.warn(TAG, "Null context on content update!");
            return ContentFlags.NONE;
        }
        // Requests are drained only when some are pending, and each request's params are ORed into
        // one new set. A load is requested only if at least one request came out. A drain that
        // yields none returns the empty set, which publish drops.
        if (ContentRequestQueue.hasPendingContent(context)) {
            ContentFlags flags = new ContentFlags();
            ContentRequest[] ops = ContentRequestQueue.drainItems(context,
                    null);
            if (ops.length > 0) {
                for (ContentRequest op : ops) {
                    flags.addAll(op.getParams());
                }
                requestLoad(context);
            }
            return flags;
        }
        return ContentFlags.NONE;
    }

    private ContentFlags fetchLoad(Context context) throws Throwable {
        if (context == null) {
            AppLogger.warn(TAG, "Null context on content update!");
            return ContentFlags.NONE;
        }
        // cf is handed to drainUrlsStatic and then returned, so the bits that call adds are what
        // gets published; with nothing queued it stays empty and publish drops it.
        ContentFlags cf = new ContentFlags();
        if (ContentRequestQueue.hasQueued()) {
            System.currentTimeMillis();
            if (ContentRequestQueue.drainUrlsStatic(context, cf).length > 0) {
                System.currentTimeMillis();
            }
        }
        // Runs on every load, even with nothing queued, so each load is followed by a throttled
        // update pass.
        requestUpdate(context);
        return cf;
    }

    private void publish(@Nullable ContentFlags contentFlags) {
        if (contentFlags == null || contentFlags.isEmpty()) {
            return;
        }
        this.updates.onNext(contentFlags);
    }

    /**
     * Requests an update operation, rate limited to one every {@value UPDATE_DELAY_MS} millis.
     *
     * @param context any context, its application context is passed down the pipeline
     */
    public void requestUpdate(@NonNull Context context) {
        synchronized (this) {
            // Checked and created under the lock so that concurrent callers cannot build two
            // pipelines; the trigger is emitted after the lock is released.
            if (this.updateDisposable == null || this.updateDisposable.isDisposed()) {
                this.updateDisposable = createUpdatePipeline();
            }
        }
        this.updateTrigger.onNext(context.getApplicationContext());
    }

    /**
     * Same lazy pipeline creation and trigger as requestUpdate, but for the load pipeline with its
     * 250 ms throttle.
     */
    public void requestLoad(@NonNull Context context) {
        synchronized (this) {
            if (this.loadDisposable == null || this.loadDisposable.isDisposed()) {
                this.loadDisposable = createLoadPipeline();
            }
        }
        this.loadTrigger.onNext(context.getApplicationContext());
    }

    public Observable<ContentFlags> observeFlags(int periodMillis) {
        // Each buffer closes once the updates stream has been quiet for periodMillis, and its list
        // is ORed into one new mutable set, so repeated bits collapse. Example: BATTERY at 0 ms
        // and WEATHER at 100 ms with periodMillis 500 give one emission around 600 ms holding
        // both.
        return this.updates
                .observeOn(AppSchedulers.getFlagsScheduler())
                .buffer(this.updates
                        .debounce(periodMillis, TimeUnit.MILLISECONDS))
                // Acquire all pending flags
                .map(list -> {
                    ContentFlags flags = new ContentFlags();
                    for (ContentFlags f : list) {
                        flags.addAll(f);
                    }
                    return flags;
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    public void dispatchUpdate(@Nullable ContentFlags flags) {
        // Empty flags are pushed directly, anything else goes through publish
        if (flags != null && flags.isEmpty()) {
            this.updates.onNext(flags);
        }
        this.publish(flags);
    }
}
