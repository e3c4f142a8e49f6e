package org.lansaza.lib.timer;

abstract class TimerGenerator<T> {

    private long lastRun;
    private long intervalSeconds;

    protected TimerGenerator(long intervalSeconds) {
        this.intervalSeconds = intervalSeconds;
    }

    /**
     * lastRun starts at 0, so the first tick always runs execute(). Timing has one-second
     * granularity.
     */
    protected final void tick() {
        long seconds = (System.currentTimeMillis() / 1000);
        if (seconds >= lastRun + intervalSeconds) {
            execute();
            lastRun = seconds;
        }
    }

    protected abstract void execute();

}
