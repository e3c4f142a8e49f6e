/*
 * Gathers the RxJava Schedulers the library uses; the private constructor means the class is never
 * instantiated. Most accessors hand back RxJava's shared io(), single() or trampoline()
 * schedulers, so several methods with different names return the same scheduler and share its
 * threads. Only mainScheduler and singleThreadScheduler build schedulers of their own.
 */
package org.lansaza.lib;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class KSchedulers {

    /**
     * Created once at class load and backed by its own single-thread executor, so tasks run in the
     * order they were submitted and on a thread apart from Schedulers.single().
     */
    private static final Scheduler singleThread = Schedulers.from(Executors.newSingleThreadExecutor());

    private KSchedulers() {

    }

    public static Scheduler mainScheduler() {
        // Each call builds a new Handler and a new Scheduler. Every task is posted to the main
        // looper's queue, so it runs on the UI thread after any messages already queued there.
        final Handler handler = new Handler(Looper.getMainLooper());
        return Schedulers.from(new Executor() {
            @Override
            public void execute(Runnable command) {
                handler.post(command);
            }
        });
    }

    public static Scheduler ioScheduler() {
        return Schedulers.io();
    }

    public static Scheduler computeScheduler() {
        // Returns the io() pool, the same scheduler that ioScheduler, parallelScheduler,
        // workerScheduler, fileScheduler and diskScheduler return.
        return Schedulers.io();
    }

    public static Scheduler singleScheduler() {
        return Schedulers.single();
    }

    public static Scheduler parallelScheduler() {
        return Schedulers.io();
    }

    public static Scheduler workerScheduler() {
        return Schedulers.io();
    }

    public static Scheduler trampolineScheduler() {
        // Trampoline runs each task on the calling thread, queued behind any task already running
        // on that thread.
        return Schedulers.trampoline();
    }

    public static Scheduler backgroundScheduler() {
        return Schedulers.single();
    }

    public static Scheduler fileScheduler() {
        return Schedulers.io();
    }

    public static Scheduler singleThreadScheduler() {
        return singleThread;
    }

    public static Scheduler networkScheduler() {
        return Schedulers.single();
    }

    public static Scheduler diskScheduler() {
        return Schedulers.io();
    }

    public static Scheduler timerScheduler() {
        return Schedulers.single();
    }

    public static Scheduler updateScheduler() {
        return Schedulers.single();
    }
}
