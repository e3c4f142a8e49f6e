package org.lansaza.lib.timer;

import android.content.Context;

public abstract class TimerGenerator<T> {

    private long lastRun;
    private long intervalSeconds;
    private T value;

    protected TimerGenerator(long intervalSeconds) {
        this.intervalSeconds = intervalSeconds;
    }

    /**
     * lastRun starts at 0, so the first tick always runs update() and takes the next value.
     * Timing has one-second granularity.
     */
    protected final synchronized void tick(Context context) {
        long seconds = (System.currentTimeMillis() / 1000);
        if (seconds >= lastRun + intervalSeconds) {
            update(context);
            value = next();
            lastRun = seconds;
        }
    }

    public T getValue() {
        return value;
    }

    protected abstract void update(Context context);

    protected abstract T next();

}
