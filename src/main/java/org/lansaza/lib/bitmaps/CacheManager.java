/*
 * Keeps a process-wide LruCache of CacheEntry objects keyed by string and weighted in KB: 16 MiB
 * in the editor and 64 MiB in the service. It also provides the maximum bitmap size and the base
 * scaling for the environment it was created in. When an entry leaves the cache through eviction,
 * replacement or clear, its bitmap is recycled unless the replacing entry holds the same bitmap.
 * createRequest builds requests that carry a reference back to this manager.
 */
package org.lansaza.lib.bitmaps;

import android.support.annotation.NonNull;
import android.util.LruCache;

import java.io.File;
import java.io.FileNotFoundException;

import org.lansaza.lib.KConfig;
import org.lansaza.lib.KContext;
import org.lansaza.lib.KEnv;
import org.lansaza.lib.KLog;

public class CacheManager {

    protected static final int MAX_EDITOR_BITMAP_SIZE = 1024;
    protected static final int MAX_SERVICE_BITMAP_SIZE = 4096;

    private static final String logTag = KLog.makeLogTag(CacheManager.class);
    private static CacheManager instance;

    private final KContext context;
    /**
     * Limits are in KB because sizeOf reports CacheEntry.getSize(), so 16 * 1024 means 16 MiB.
     */
    private final BitmapLruCache bitmapCache;
    private final int maxBitmapSize;
    private double baseScaling = 1.0;

    private CacheManager(KContext context, boolean inEditor) {
        this.context = context;
        if (inEditor) {
            this.maxBitmapSize = MAX_EDITOR_BITMAP_SIZE;
            this.baseScaling = KEnv.getEnvType().getEditorBaseScaling();
            this.bitmapCache = new BitmapLruCache(16 * 1024);
        } else {
            // The inverse of the configured scaling factor, so a factor of 2.0 gives 0.5.
            this.baseScaling = 1d / KConfig.getInstance(context.getAppContext()).getScalingFactor();
            this.maxBitmapSize = MAX_SERVICE_BITMAP_SIZE;
            this.bitmapCache = new BitmapLruCache(64 * 1024);
        }

        KLog.i(logTag, "Init done: baseScale:%s maxSize:%s cacheSize:%smb", baseScaling, maxBitmapSize, bitmapCache.maxSize()/1024);
    }

    /**
     * Created lazily without locking; the first caller's context and editor flag stay fixed for
     * the process, and later contexts are ignored.
     */
    public static CacheManager getInstance(@NonNull KContext context) {
        if (instance == null) {
            instance = new CacheManager(context, KEnv.isEditor(context.getAppContext()));
        }
        return instance;
    }

    public double getBaseScaling() {
        return baseScaling;
    }

    public CacheRequest createRequest(File file) throws FileNotFoundException {
        if (file == null) {
            throw new FileNotFoundException("File is null");
        } else {
            return new CacheRequest(this, file);
        }
    }

    protected CacheEntry getEntry(String key) {
        return bitmapCache.get(key);
    }

    protected void setEntry(String key, CacheEntry entry) {
        // Replacing a key calls entryRemoved, which recycles the old entry's bitmap unless it
        // matches the new one.
        synchronized (bitmapCache) {
            bitmapCache.put(key, entry);
        }
    }

    protected int getBitmapMaxSize() {
        return maxBitmapSize;
    }

    protected double getBitmapBaseScaling() {
        return baseScaling;
    }

    protected KContext getKContext() {
        return context;
    }

    /**
     * evictAll reports each entry as evicted, so every owned bitmap is recycled; LruCache throws
     * IllegalStateException when sizeOf results are inconsistent, which is logged here instead of
     * rethrown.
     */
    public void clear() {
        synchronized (bitmapCache) {
            KLog.d(logTag, "Clear");
            try {
                bitmapCache.evictAll();
            } catch (IllegalStateException e) {
                KLog.e(logTag, "Unable to clear cache", e);
            }
        }
    }

    private static class BitmapLruCache extends LruCache<String, CacheEntry> {

        public BitmapLruCache(int maxSize) {
            super(maxSize);
        }

        @Override
        protected int sizeOf(String key, CacheEntry entry) {
            return entrySize(key, entry);
        }

        @Override
        protected void entryRemoved(boolean evicted, String key, CacheEntry oldValue, CacheEntry newValue) {
            recycleEvicted(evicted, key, oldValue, newValue);
        }

        protected int entrySize(String key, CacheEntry entry) {
            // A null entry weighs 0.
            return entry != null ? entry.getSize() : 0;
        }

        /**
         * Runs on eviction, replacement and removal. An entry put again under its own key holds an
         * equal bitmap and is kept alive.
         */
        protected void recycleEvicted(boolean evicted, String key, CacheEntry oldEntry, CacheEntry newEntry) {
            // Don't recycle if the old entry is the same as the new one
            if (oldEntry != null && (newEntry == null || !newEntry.equals(oldEntry))) {
                oldEntry.recycle();
            }
        }


    }

}
