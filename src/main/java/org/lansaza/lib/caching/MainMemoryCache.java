/*
 * A process-wide LRU cache of entries keyed by string and sized in bytes. Whenever an entry leaves
 * the cache, through eviction, removal, replacement or evictAll, entryRemoved recycles it, which
 * is deferred if a holder still has it locked. The single instance is created lazily from the
 * first Context passed to getInstance; later contexts do not change it.
 */
package org.lansaza.lib.caching;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.util.LruCache;

import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;

import java.util.Map;

import org.lansaza.lib.KEnv;
import org.lansaza.lib.KLog;
import org.lansaza.lib.utils.ScreenUtils;

public class MainMemoryCache extends LruCache<String, DiskCacheEntry> {

    private static final String logTag = KLog.makeLogTag(MainMemoryCache.class);
    private static MainMemoryCache instance;

    private MainMemoryCache(@NonNull Context context) {
        super(computeCacheSize(context));
    }

    @Override
    protected int sizeOf(String key, DiskCacheEntry value) {
        // Sizes are in bytes, so maxSize and size() are byte counts too.
        return value.getByteCount();
    }

    @Override
    protected void entryRemoved(boolean evicted, String key, DiskCacheEntry oldValue, DiskCacheEntry newValue) {
        super.entryRemoved(evicted, key, oldValue, newValue);
        if (oldValue != null && !oldValue.isRecycled()) {
            KLog.v(logTag, "%s cache [%dMB/%dMB]: %s, %s",
                    newValue == null ? "Evicting from" : "Updating",
                    size() / 1024 / 1024,
                    maxSize() / 1024 / 1024,
                    key,
                    oldValue);
            oldValue.recycle();
        }
    }

    public void trimToMinimum() {
        KLog.i(logTag, "Trimming memory cache to minimum");
        // Iterates over a snapshot copy so removals do not touch the map being walked; entries
        // whose evictOnTrim returns false are kept.
        for (Map.Entry<String, DiskCacheEntry> e : this.snapshot().entrySet()) {
            if (e.getValue() != null && e.getValue().evictOnTrim()) {
                this.remove(e.getKey());
            }
        }
    }

    public void clear() {
        KLog.i(logTag, "Cleaning memory cache");
        try {
            super.evictAll();
        } catch (Exception e) {
            KLog.i(logTag, "Unable to evict cache: " + e.getMessage());
        }
    }

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public synchronized static MainMemoryCache getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new MainMemoryCache(context);
        }
        return instance;
    }

    private static int computeCacheSize(@NonNull Context context) {
        MemorySizeCalculator.Builder builder = new MemorySizeCalculator.Builder(context);
        // Debug builds use smaller multipliers, which gives a smaller cache.
        builder.setLowMemoryMaxSizeMultiplier(KEnv.isDebug() ? 0.1f : 0.5f);
        builder.setMaxSizeMultiplier(KEnv.isDebug() ? 0.2f : 0.8f);
        int maxSize = builder.build().getMemoryCacheSize();

        // Limit to screen resolution
        if (!KEnv.isDebug()) {
            Point sz = ScreenUtils.getScreenSize(context);
            // For example, a 1080x1920 screen gives 1080*1920*12 = 24,883,200 bytes (logged as
            // 23MB), or 12,441,600 in the editor; the smaller of this and the calculator's size
            // wins.
            int maxCacheSize = sz.x * sz.y * 3 * 4;
            if (KEnv.isEditor(context)) {
                // In editor we limit cache to 50%
                maxCacheSize /= 2;
            }
            maxSize = Math.min(maxSize, maxCacheSize);
        }
        KLog.i(logTag, "Creating memory cache: %dMB", maxSize / 1024 / 1024);
        return maxSize;
    }

}
