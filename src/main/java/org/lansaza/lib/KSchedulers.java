package org.lansaza.lib;

import d.b.h.b_2;
import d.b.h_2;

import java.util.concurrent.Executors;

/**
 * Static holder; the private constructor prevents instances. Several accessors make the same call,
 * so different names do not by themselves mean separate threads.
 */
public class KSchedulers {

    /**
     * Created once when the class loads, from one single-thread executor. Every caller of
     * singleThreadScheduler gets this same shared instance.
     */
    private static final h_2 singleThread = b_2.a(Executors.newSingleThreadExecutor());

    private KSchedulers() {

    }

    public static h_2 mainScheduler() {
        return b_2.b();
    }

    public static h_2 ioScheduler() {
        return b_2.b();
    }

    public static h_2 computeScheduler() {
        return b_2.b();
    }

    public static h_2 singleScheduler() {
        return b_2.a();
    }

    public static h_2 parallelScheduler() {
        return b_2.b();
    }

    public static h_2 workerScheduler() {
        return b_2.b();
    }

    public static h_2 trampolineScheduler() {
        return b_2.c();
    }

    public static h_2 backgroundScheduler() {
        return b_2.a();
    }

    public static h_2 fileScheduler() {
        return b_2.b();
    }

    public static h_2 singleThreadScheduler() {
        return singleThread;
    }

    public static h_2 networkScheduler() {
        return b_2.a();
    }

    public static h_2 diskScheduler() {
        return b_2.b();
    }

    public static h_2 timerScheduler() {
        return b_2.a();
    }

    public static h_2 updateScheduler() {
        return b_2.a();
    }
}
