package org.lansaza.lib;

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
        return Schedulers.e();
    }

    @NonNull
    public static Scheduler ioScheduler() {
        return Schedulers.e();
    }

    @NonNull
    public static Scheduler newThreadScheduler() {
        return Schedulers.e();
    }

    @NonNull
    public static Scheduler trampolineScheduler() {
        return Schedulers.e();
    }

    @NonNull
    public static Scheduler defaultScheduler() {
        return Schedulers.a();
    }

    @NonNull
    public static Scheduler singleScheduler() {
        return Schedulers.e();
    }

    @NonNull
    public static Scheduler timeoutScheduler() {
        return Schedulers.e();
    }

    @NonNull
    public static Scheduler mainScheduler() {
        return Schedulers.e();
    }

    @NonNull
    public static Scheduler blockingScheduler() {
        return Schedulers.f();
    }

    @NonNull
    public static Scheduler cpuScheduler() {
        return Schedulers.a();
    }

    @NonNull
    public static Scheduler diskScheduler() {
        return Schedulers.e();
    }

    private static final Scheduler singleThreadScheduler =
            Schedulers.from(Executors.newSingleThreadExecutor());

    @NonNull
    public static Scheduler serialScheduler() {
        return singleThreadScheduler;
    }

    @NonNull
    public static Scheduler networkScheduler() {
        return Schedulers.a();
    }

    @NonNull
    public static Scheduler workerScheduler() {
        return Schedulers.e();
    }

    @NonNull
    public static Scheduler backgroundScheduler() {
        return Schedulers.a();
    }

    @NonNull
    public static Scheduler uiScheduler() {
        return Schedulers.a();
    }

}
