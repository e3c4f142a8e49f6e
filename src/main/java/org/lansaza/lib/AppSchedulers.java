/*
 * Gives the app one place to pick RxJava schedulers, so callers ask by kind of work rather than
 * choosing a thread pool themselves. Most methods hand back one of RxJava's shared pools: io,
 * computation, trampoline, single or newThread. Only two methods build their own: mainScheduler
 * wraps the main looper, and serialScheduler reuses one single-thread executor. Several names map
 * to the same pool, so switching one method's pool changes every caller that uses that name.
 */
package org.lansaza.lib;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.concurrent.Executors;

/**
 * Common thread scheduling helper
 */
public class AppSchedulers {

    private AppSchedulers() {
        // Prevent class instantiation
    }

    @NonNull
    public static Scheduler computationScheduler() {
        // Backed by the io pool, not the computation pool.
        return Schedulers.io();
    }

    @NonNull
    public static Scheduler ioScheduler() {
        return Schedulers.io();
    }

    @NonNull
    public static Scheduler newThreadScheduler() {
        return Schedulers.io();
    }

    @NonNull
    public static Scheduler trampolineScheduler() {
        return Schedulers.trampoline();
    }

    @NonNull
    public static Scheduler defaultScheduler() {
        return Schedulers.computation();
    }

    @NonNull
    public static Scheduler singleScheduler() {
        return Schedulers.single();
    }

    @NonNull
    public static Scheduler timeoutScheduler() {
        return Schedulers.io();
    }

    @NonNull
    public static Scheduler mainScheduler() {
        // Each call creates a new Handler and Scheduler. Work is posted to the main looper, so it
        // runs on the UI thread in post order.
        return Schedulers.from(new Handler(Looper.getMainLooper())::post);
    }

    @NonNull
    public static Scheduler blockingScheduler() {
        // Starts a fresh thread for each worker, so blocking work does not hold a pooled thread.
        return Schedulers.newThread();
    }

    @NonNull
    public static Scheduler cpuScheduler() {
        return Schedulers.computation();
    }

    @NonNull
    public static Scheduler diskScheduler() {
        return Schedulers.io();
    }

    /**
     * One executor thread shared by every serialScheduler caller. Tasks run one at a time in the
     * order they are submitted.
     */
    private static final Scheduler singleThreadScheduler =
            Schedulers.from(Executors.newSingleThreadExecutor());

    @NonNull
    public static Scheduler serialScheduler() {
        return singleThreadScheduler;
    }

    @NonNull
    public static Scheduler networkScheduler() {
        return Schedulers.io();
    }

    @NonNull
    public static Scheduler workerScheduler() {
        return Schedulers.io();
    }

    @NonNull
    public static Scheduler backgroundScheduler() {
        return Schedulers.computation();
    }

    @NonNull
    public static Scheduler uiScheduler() {
        // Same as mainScheduler, so it also builds a new Handler on each call.
        return mainScheduler();
    }

    /** Content update work (see ContentUpdater). */
    @NonNull
    public static Scheduler getUpdateScheduler() {
        return Schedulers.computation();
    }

    /** Content loads, which read files and the network. */
    @NonNull
    public static Scheduler getLoadScheduler() {
        return Schedulers.io();
    }

    /** Merging of published update flags. */
    @NonNull
    public static Scheduler getFlagsScheduler() {
        return Schedulers.computation();
    }

    /** Flow jobs: trigger checks and action runs, which may wait on files and the network. */
    @NonNull
    public static Scheduler flowsIO() {
        return Schedulers.io();
    }

    /** Flow preparation off the main thread. */
    @NonNull
    public static Scheduler flowsCompute() {
        return Schedulers.computation();
    }
}
