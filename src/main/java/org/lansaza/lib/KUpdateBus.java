/*
 * Runs as a process-wide singleton that sequences content work and fans out update flags through
 * three subjects. loadContent and requestUpdate each build the chain for their subject on first
 * use, or after b() reports it finished, and then push the application context into it. Each chain
 * does its work on a KSchedulers scheduler and passes its result to emitIfEmpty, which feeds
 * flagsSubject. The load chain ends by calling requestUpdate, and the update chain calls
 * loadContent when sources changed, so the two drive each other. observeUpdates exposes
 * flagsSubject merged over a time window.
 */
package org.lansaza.lib;

import android.content.Context;

import d.b.a_2;
import d.b.i.b_2;
import d.b.i.c_2;
import d.b.i.e_2;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.lansaza.lib.content.request.ContentManager;
import org.lansaza.lib.content.request.ContentRequest;

public class KUpdateBus {

    private final static String TAG = KLog.makeLogTag(KUpdateBus.class);

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile KUpdateBus instance;

    /**
     * Shared by emitFlags, both chains and every observeUpdates subscriber.
     */
    private final e_2<KUpdateFlags> flagsSubject = c_2.<KUpdateFlags>a(10).f();

    private final e_2<Context> requestSubject = d.b.i.b_2.<Context>g().f();

    private final e_2<Context> loadSubject = d.b.i.b_2.<Context>g().f();

    /**
     * Guarded by synchronized(this) in requestUpdate and rebuilt when it is null or when b()
     * returns true.
     */
    private d.b.b.b_2 requestSubscription;

    private d.b.b.b_2 loadSubscription;

    private KUpdateBus() {
    }

    public static KUpdateBus getInstance() {
        if (instance == null) {
            synchronized (KUpdateBus.class) {
                if (instance == null) {
                    instance = new KUpdateBus();
                }
            }
        }
        return instance;
    }

    public void loadContent(Context context) {
        synchronized (this) {
            // Checked under the lock so that two concurrent callers cannot each build a chain; the
            // emit below happens outside the lock.
            if (loadSubscription == null || loadSubscription.b()) {
                loadSubscription = createLoadChain();
            }
        }
        // Only the application context is pushed, so the chain never keeps a shorter-lived context
        // alive.
        loadSubject.b(context.getApplicationContext());
    }

    public void emitFlags(KUpdateFlags flags) {
        // Empty flags are pushed here and emitIfEmpty pushes non-empty ones, so any non-null flags
        // reach flagsSubject exactly once. Null is dropped.
        if (flags != null && flags.isEmpty()) {
            flagsSubject.b(flags);
        }
        emitIfEmpty(flags);
    }

    /**
     * Forwards only non-null flags with at least one bit set, so the NONE and empty results of
     * both chains never reach subscribers.
     */
    private void emitIfEmpty(KUpdateFlags flags) {
        if (flags != null && !flags.isEmpty()) {
            flagsSubject.b(flags);
        }
    }

    public void requestUpdate(Context context) {
        synchronized (this) {
            if (requestSubscription == null || requestSubscription.b()) {
                requestSubscription = createUpdateChain();
            }
        }
        requestSubject.b(context.getApplicationContext());
    }

    private d.b.b.b_2 createUpdateChain() {
        return requestSubject
                .a(KSchedulers.computeScheduler())
                .c(1000L, TimeUnit.MILLISECONDS)
                .a(a_2.LATEST)
                .a(context -> {
                    if (context == null) {
                        KLog.info(TAG, "Null context on content update!");
                        return KUpdateFlags.NONE;
                    } else if (ContentManager.shouldUpdate(context)) {
                        KUpdateFlags requestFlags = new KUpdateFlags();
                        // The flags of every request from updateSources are merged. If no requests
                        // come back, no load starts and the empty mask is dropped by emitIfEmpty.
                        ContentRequest[] requests = ContentManager.updateSources(context, null);

                        if (requests.length > 0) {
                            // Datasources has been updated, load content
                            for (ContentRequest request : requests) {
                                requestFlags.addAll(request.getUpdateFlags());
                            }
                            // The load chain then calls requestUpdate again, so the cycle goes on
                            // only while shouldUpdate is true and updateSources returns requests.
                            loadContent(context);
                        }

                        return requestFlags;
                    } else {
                        return KUpdateFlags.NONE;
                    }
                })
                .a(d.b.a.b.b_2.a())
                .a(this::emitIfEmpty, error -> KLog.error(TAG, "Failed to update content", error));
    }

    public d.b.e_2<KUpdateFlags> observeUpdates(int updateRate) {
        return flagsSubject
                .a(KSchedulers.updateScheduler())
                .a(flagsSubject.a((long)updateRate, TimeUnit.MILLISECONDS))
                .a((d.b.d.e_2<List<KUpdateFlags>, KUpdateFlags>) updateFlags -> {
                    KUpdateFlags res = new KUpdateFlags();
                    for (KUpdateFlags flags : updateFlags) {
                        res.addAll(flags);
                    }
                    return res;
                })
                .a(d.b.a.b.b_2.a());
    }

    private d.b.b.b_2 createLoadChain() {
        return loadSubject.a(KSchedulers.singleScheduler())
                .c(250L, TimeUnit.MILLISECONDS)
                .a(a_2.LATEST)
                .a(context -> {
                    if (context == null) {
                        KLog.info(TAG, "Null context on content update!");
                        return KUpdateFlags.NONE;
                    }
                    KUpdateFlags loadFlags = new KUpdateFlags();
                    // loadFlags is handed to loadQueued to collect its results; the length of the
                    // returned array only decides whether the timing is logged.
                    if (ContentManager.hasQueuedRequests()) {
                        long start = System.currentTimeMillis();
                        if (ContentManager.loadQueued(context, loadFlags).length > 0) {
                            KLog.debug(TAG, "Processed LOAD queue in %sms: %s", (System.currentTimeMillis()- start), loadFlags);
                        }
                    }
                    // Called whether or not anything was loaded, so every load pass is followed by
                    // an update check.
                    requestUpdate(context);
                    return loadFlags;
                })
                .a(d.b.a.b.b_2.a())
                .a(this::emitIfEmpty, error -> KLog.error(TAG, "Failed to load content", error));
    }
}
