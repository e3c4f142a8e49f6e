/*
 * Reference-counted cached value. acquire() counts a user and hands out the output, release()
 * drops the count, and recycle() frees resources only when no user holds the entry, otherwise
 * deferring until the last release. Methods that touch the count are synchronized on the entry.
 */
package org.lansaza.lib.content.cache;

import java.util.concurrent.atomic.AtomicInteger;

import org.lansaza.lib.KLog;

abstract public class MemoryCacheEntry<OutputType> {
    private static final String TAG = KLog.makeLogTag(MemoryCacheEntry.class);

    private boolean mRecycled = false;
    private boolean mPendingRecycle = false;
    private final AtomicInteger mUsers = new AtomicInteger(0);
    private long mCreatedAt = System.currentTimeMillis();


    MemoryCacheEntry() {
    }

    abstract public OutputType getOutput();

    abstract protected boolean releaseResources();

    public boolean isRecycled() {
        return mRecycled;
    }

    public synchronized OutputType acquire() {
        mUsers.incrementAndGet();
        return getOutput();
    }

    public final synchronized void recycle() {
        if (mUsers.get() > 0) {
            KLog.debug(TAG, "Draw in progress, delaying recycle", new Object[0]);
            mPendingRecycle = true;
        } else if (!isRecycled()) {
            KLog.verbose(TAG, "Recycling: %s", this);
            // Recycled state follows releaseResources(); a false result leaves the entry
            // unrecycled, so a later recycle() calls it again.
            mRecycled = releaseResources();
        }
    }

    public synchronized void release() {
        // When the count reaches zero or below with a recycle pending, the deferred recycle runs
        // and the count is then reset to 0.
        if (mUsers.decrementAndGet() <= 0 && mPendingRecycle) {
            mPendingRecycle = false;
            recycle();
            mUsers.set(0);
        }
    }

    public boolean isCacheable() {
        return true;
    }
}
