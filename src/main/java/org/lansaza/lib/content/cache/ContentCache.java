/*
 * Keeps one process-wide pair of LRU caches keyed by string, both measured in bytes through each
 * entry's getSize. Entries whose isMemoryCached is true go to the main cache, which is sized from
 * device RAM and screen size on first use; the others go to a fixed 5 MiB overflow cache. Lookups
 * try the main cache first, then the overflow cache. Whenever an entry is evicted or replaced by a
 * put, its tryRecycle runs, which CacheItem may defer while references are held.
 */
package org.lansaza.lib.content.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Point;
import android.util.LruCache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;

import org.lansaza.config.BuildEnv;
import org.lansaza.lib.AppLogger;
import org.lansaza.lib.utils.DisplayUtils;

/**
 * Main content cache.
 */

public class ContentCache {

    private static final String TAG = AppLogger.tagFor(ContentCache.class);
    private static final int OVERFLOW_CACHE_SIZE = 5 * 1024 * 1024; // 5MB

    private static ContentCache instance;

    private final LruEntryCache memoryCache;
    private final LruEntryCache overflowCache;

    private static int computeCacheSize(@NonNull Context context) {
        final int cacheSize;

        // Calculate total RAM to determine cache capacity
        int availRam = 2048;
        // If the system service is missing, or any call here throws, the exception is caught and
        // the 2048 MB default stays in place.
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            availRam = (int)(mi.totalMem / 1024 / 1024);
        } catch (Exception e) {
            AppLogger.warn(TAG, "Unable to get total RAM, using default value: " + e.getMessage());
        }

        // Treats every device as having at least 2048 MB, so e.g. a reported 1500 MB falls into
        // the lowest tier.
        if (availRam < 2048) {
            availRam = 2048;
        }

        // Define higher cache ratio based on device capacity
        float ram;
        float pool;
        // Tiers by total RAM: 2048 MB or less gives 0.15 and 0.3, up to 4096 MB gives 0.2 and 0.4,
        // above that 0.25 and 0.5; e.g. 3000 MB picks the middle tier.
        if (availRam <= 2048) {
            pool = 0.15f;
            ram = 0.3f;
        } else if (availRam <= 4096) {
            pool = 0.2f;
            ram = 0.4f;
        } else {
            pool = 0.25f;
            ram = 0.5f;
        }

        // In the editor, we use only about a third of the cache settings
        if (BuildEnv.isEditor()) {
            pool *= 0.33f;
            ram *= 0.33f;
        }

        // Glide's MemorySizeCalculator turns these screen fractions into a byte budget; only its
        // memory cache size is used here.
        final int memoryCacheSize = new MemorySizeCalculator.Builder(context)
                .setBitmapPoolScreens(pool)
                .setMemoryCacheScreens(ram)
                .build()
                .getMemoryCacheSize();

        if (!BuildEnv.isEditor()) {
            // Compute minimum cache based on the screen size
            final Point screenSize = DisplayUtils.fetchScreenSize(context);
            // For a 1920 x 1080 screen this is 2,073,600 pixels times 12, i.e. 24,883,200 bytes,
            // halved to 12,441,600 for a preview.
            int screenBitmapCache = (screenSize.x * screenSize.y) * 12;
            if (BuildEnv.isPreview(context)) {
                // A preview needs half of the screen based cache
                screenBitmapCache = screenBitmapCache / 2;
            }
            // The larger of the Glide budget and the screen-based floor wins.
            cacheSize = Math.max(memoryCacheSize, screenBitmapCache);
        } else {
            // In the editor memory cache is at least 10MB
            cacheSize = Math.max(memoryCacheSize, 10 * 1024 * 1024);
        }
        AppLogger.infoFormat(TAG, "Creating memory cache: %dMB", (cacheSize / 1024 / 1024));

        return cacheSize;
    }

    static String getTag() {
        return TAG;
    }

    private static class LruEntryCache extends LruCache<String, CacheEntry> {
        private LruEntryCache(int maxSize) {
            super(maxSize);
        }

        @Override
        protected int sizeOf(String key, CacheEntry entry) {
            return entry.getSize();
        }

        @Override
        protected void entryRemoved(boolean evicted, String key, CacheEntry oldValue, CacheEntry newValue) {
            super.entryRemoved(evicted, key, oldValue, newValue);
            // Recycles only on eviction or replacement; a plain removal (evicted false, no new
            // value) leaves the old entry untouched.
            if ((evicted || newValue != null) && oldValue != null && !oldValue.isRecycled()) {
                oldValue.tryRecycle();
            }
        }
    }

    private ContentCache(@NonNull Context context) {
        int memorySize = computeCacheSize(context);
        memoryCache = new LruEntryCache(memorySize);
        overflowCache = new LruEntryCache(OVERFLOW_CACHE_SIZE);
    }

    /**
     * The Context is used only on the first call, when the cache sizes are computed; later calls
     * return the existing instance.
     */
    public static synchronized ContentCache getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new ContentCache(context);
        }
        return instance;
    }

    public void clearAll() {
        AppLogger.info(TAG, "Cleaning all memory caches");
        try {
            // evictAll reports each entry as evicted, so every removed entry goes through
            // tryRecycle.
            memoryCache.evictAll();
            overflowCache.evictAll();
        } catch (Exception e) {
            AppLogger.info(TAG, "Unable to evict cache: " + e.getMessage());
        }
    }

    @Nullable
    public CacheEntry get(@NonNull String key) {
        // Checking memory cache
        CacheEntry entry = memoryCache.get(key);
        if (entry != null) {
            return entry;
        }
        // Checking overflow cache
        entry = overflowCache.get(key);
        if (entry != null) {
            return entry;
        }
        return null;
    }

    public void put(@NonNull String key, @NonNull CacheEntry entry) {
        if (entry.isMemoryCached()) {
            memoryCache.put(key, entry);
        } else {
            overflowCache.put(key, entry);
        }
    }

    /**
     * Empties only the main cache; entries in the overflow cache are kept.
     */
    public void trim() {
        AppLogger.info(TAG, "Trimming cache to minimum");
        try {
            memoryCache.evictAll();
        } catch (Exception e) {
            AppLogger.info(TAG, "Unable to evict cache: " + e.getMessage());
        }
    }
}
