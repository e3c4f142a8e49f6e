/*
 * Tracks how many users currently hold an item's output, so recycling can be deferred until the
 * last user releases it. acquire increments the count, tryRecycle frees resources at once only
 * when the count is zero and otherwise sets a pending flag, and release performs the deferred
 * recycle once the count drops to zero. Example: acquire, acquire, tryRecycle leaves it pending;
 * release brings the count to 1; the second release brings it to 0 and recycles.
 */
package org.lansaza.lib.content.cache;

import androidx.annotation.Nullable;

import java.util.concurrent.atomic.AtomicInteger;

import org.lansaza.lib.AppLogger;

/**
 * Defines the generic cache item specifications with recycle and reference management.
 */
public abstract class CacheItem<OutputType> {

    private static final String TAG = AppLogger.tagFor(CacheItem.class);
    private volatile boolean recycled = false;
    private boolean releasePending = false;
    private final AtomicInteger refCount = new AtomicInteger(0);
    private long timestamp = System.currentTimeMillis();

    CacheItem() {
    }

    public abstract int getSize();

    public boolean isMemoryCached() {
        return true;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    protected abstract boolean recycleResources();

    @Nullable
    public abstract OutputType getOutput();

    public boolean isRecycled() {
        return recycled;
    }

    public synchronized OutputType acquire() {
        refCount.incrementAndGet();
        return getOutput();
    }

    public final synchronized void tryRecycle() {
        if (refCount.get() > 0) {
            releasePending = true;
        } else if (!isRecycled()) {
            // The recycled flag takes whatever recycleResources returns, so a subclass returning
            // false stays unrecycled and is tried again on the next tryRecycle.
            recycled = recycleResources();
        }
    }

    public synchronized void release() {
        if (refCount.decrementAndGet() <= 0 && releasePending) {
            releasePending = false;
            tryRecycle();
            // Clamps a count pushed below zero by extra release calls back to 0.
            refCount.set(0);
        }
    }

}
