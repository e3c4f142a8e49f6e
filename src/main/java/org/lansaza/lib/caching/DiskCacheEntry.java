/*
 * A cache entry whose release is deferred while it is in use. lockValue increments a counter and
 * returns the value, and releaseValue decrements it. recycle either frees the entry through the
 * subclass hook or, while the counter is positive, marks a pending recycle that the releaseValue
 * bringing the counter to zero carries out. Each lockValue must be paired with exactly one
 * releaseValue, or a deferred recycle never runs.
 */
package org.lansaza.lib.caching;

import android.support.annotation.Nullable;

import java.util.concurrent.atomic.AtomicInteger;

import org.lansaza.lib.KLog;

public abstract class DiskCacheEntry<OutputType> {

    private static final String logTag = KLog.makeLogTag(DiskCacheEntry.class);

    private boolean recycled = false;
    private boolean recyclePending = false;
    private final AtomicInteger lockCount = new AtomicInteger(0);
    private long creationDate = System.currentTimeMillis();

    public abstract int getByteCount();

    @Nullable
    public abstract OutputType getValue();

    protected abstract boolean onRecycle();

    public long getCreationDate() {
        return creationDate;
    }

    public boolean isRecycled() {
        return recycled;
    }

    public boolean evictOnTrim() {
        return true;
    }

    /**
     * Recycles if no operations are in progress, otherwise the recycle will be added to a pending task
     */
    public final synchronized void recycle() {
        if (lockCount.get() > 0) {
            KLog.v(logTag, "Draw in progress, delaying recycle");
            recyclePending = true;
        } else if (!isRecycled()) {
            KLog.d(logTag, "Recycling: %s", this);
            // The flag takes the hook's result, so if onRecycle returns false the entry stays
            // unrecycled and a later recycle call tries again.
            recycled = onRecycle();
        }
    }

    /**
     * Mark as used
     */
    public synchronized OutputType lockValue() {
        lockCount.incrementAndGet();
        return getValue();
    }

    /**
     * Mark as terminated use
     */
    public synchronized void releaseValue() {
        int currentCount = lockCount.decrementAndGet();
        if (currentCount <= 0 && recyclePending) {
            recyclePending = false;
            recycle();
            // Resets the counter after a deferred recycle, so extra releases that pushed it below
            // zero are cleared.
            lockCount.set(0);
        }
    }
}
