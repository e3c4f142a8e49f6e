package org.lansaza.lib.caching;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.util.LruCache;

import com.bumptech.glide.a.b_2;

import i.H;
import i.K;
import i.N;
import i.l;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import k.a.a.b.g_2;

import org.lansaza.lib.KEnv;
import org.lansaza.lib.KLog;
import org.lansaza.lib.utils.HTTPHelper;
import org.lansaza.lib.utils.MathHelper;
import org.lansaza.lib.utils.StringHelper;

/**
 * Represents a disk cache of contents of {@link Uri} that can be used to cache files for a
 * better performances
 */
public class ContentDiskCache implements Closeable {
    private static final String TAG = KLog.makeLogTag(ContentDiskCache.class);

    /**
     * Failed loads by cache key. A key is removed only by a later successful download.
     */
    private static final ConcurrentHashMap<String, Attempt> attempts = new ConcurrentHashMap<>();
    /**
     * Holds up to 200 parsed entries, so metadata is not reread on every query.
     */
    private static final LruCache<String, Entry> entryCache = new LruCache<>(200);
    private static ContentDiskCache instance = null;

    private final transient b_2 diskLruCache;
    private final H httpClient;

    private ContentDiskCache(File cacheDir, long maxSize) throws IOException {
        H.a_2 builder = new H.a_2();
        builder.a(15L, TimeUnit.SECONDS);
        builder.b(30L, TimeUnit.SECONDS);
        HTTPHelper.setupClient(builder);
        httpClient = builder.a();
        diskLruCache = b_2.a(cacheDir, 1, 4, maxSize);
    }

    /**
     * Gets a shared ContentDiskCache instance for the context
     * @param context context used to create or retrieve the shared cache
     * @return a shared instance
     * @throws IOException if the cache cannot be opened
     */
    public static ContentDiskCache getInstance(Context context) throws IOException {
        // Only one instance is created, using the first context's cache dir; later contexts are
        // ignored.
        synchronized (TAG) {
            if (instance == null) {
                File dir = KEnv.getContentCacheDir(context);
                // 104857600 bytes is 100 * 1024 * 1024, so 100 MiB.
                instance = new ContentDiskCache(dir, 104857600L);
            }
        }
        return instance;
    }

    /**
     * A timestamp of 0 means no cached file, so any stale Entry is dropped. A cached Entry is
     * reused only while the file timestamp is unchanged.
     */
    private Entry getEntry(Uri uri) {
        String key = getKey(uri);
        try {
            b_2.d_2 snapshot = diskLruCache.b(key);
            long timestamp = getFileLastModified(snapshot);
            if (timestamp != 0) {
                Entry entry = entryCache.get(key);
                if (entry == null || entry.getTimestamp() != timestamp) {
                    entry = new Entry(snapshot, timestamp);
                    entryCache.put(key, entry);
                }
                return entry;
            } else {
                entryCache.remove(key);
            }
        } catch (IOException ignored) {
        }
        return null;
    }

    @SuppressLint("DefaultLocale")
    private static String getKey(Uri uri) {
        // Host plus the unsigned hash of the full URI, padded to 10 digits, e.g. 42 gives
        // "0000000042". The unsigned range fits in 10 digits.
        return StringHelper.normalize(String.format("%s/%010d",
                uri.getHost(), MathHelper.toUnsignedLong(uri.toString().hashCode())), false);
    }

    /**
     * Downloads the contents of the uri into the cache and returns the cached file,
     * returns null while a failed load is still waiting for its retry
     */
    public File getFile(Uri uri) {

        String key = getKey(uri);
        File file = null;
        N response = null;
        b_2.d_2 snapshot = null;
        b_2.b_3 editor = null;
        try {
            snapshot = diskLruCache.b(key);
            // This returns null even when a snapshot exists, as long as the retry is not due.
            if (attempts.containsKey(key) && !attempts.get(key).isRetryDue()) {
                return null;
            }
            KLog.d(TAG, "Reloading: %s", key);
            editor = diskLruCache.a(key);
            // With no editor the download is skipped and the existing snapshot, if any, is
            // returned.
            if (editor != null) {
                File dirtyFile = editor.a(0);
                K.a_2 requestBuilder = new K.a_2();
                requestBuilder.b(uri.toString());
                K request = requestBuilder.a();

                response = httpClient.a(request).execute();
                if (response.a() != null && response.g()) {
                    l cacheControl = response.b();
                    k.a.a.a.b_2.b(response.a().a(), dirtyFile);
                    editor.a(Entry.ENTRY_TIMESTAMP, String.valueOf(System.currentTimeMillis()));
                    editor.a(Entry.ENTRY_MAX_AGE, String.valueOf(cacheControl.f()));
                    // When cacheControl.a() is true the stale age is stored as 0, which isStale
                    // treats as no limit.
                    editor.a(Entry.ENTRY_STALE_AGE, String.valueOf(cacheControl.a() ? 0 : cacheControl.d()));
                    editor.c();
                    attempts.remove(key);
                    // Removing the parsed entry makes the next getEntry read the new metadata.
                    entryCache.remove(key);
                    snapshot = diskLruCache.b(key);
                    return snapshot.a(0);
                } else {
                    throw new IOException("Unexpected code " + response);
                }
            }
        } catch (IOException | IllegalArgumentException e) {
            // The first failure starts the count at 1; later failures raise it and reset the wait.
            if (!attempts.containsKey(key)) {
                attempts.put(key, new Attempt());
            } else {
                attempts.get(key).recordAttempt();
            }

            KLog.i(TAG, "Cache get failed for " + key + ": " + e.getMessage() + ", retry: " + attempts.get(key).getRetrySeconds() + " secs");
        }
        try {
            if (editor != null) {
                editor.b();
            }
            if (response != null) {
                response.close();
            }
        } catch (Exception ignored) {
        }
        // After a failure the previous snapshot's file is still returned, if there was one.
        return snapshot != null ? snapshot.a(0) : file;
    }

    /**
     * Returns the cached file for the uri, only if present
     */
    public File getCachedFile(Uri uri) {
        String key = getKey(uri);
        try {
            b_2.d_2 snapshot = diskLruCache.b(key);
            if (snapshot != null) {
                return snapshot.a(0);
            }
        } catch (IOException ignored) { }
        return null;
    }

    @Override
    public void close() throws IOException {
        diskLruCache.close();
    }

    /**
     * Returns the last modified for the cached uri contents. 0 if there are no
     * contents
     */
    public long getLastModified(Uri uri) {
        String key = getKey(uri);
        // Checks the parsed entry cache before touching the disk.
        Entry entry = entryCache.get(key);
        if (entry == null) {
            entry = getEntry(uri);
        }
        return entry != null ? entry.getTimestamp() : 0;
    }

    /**
     * Returns tru if the load/retry for this uri can be done
     *
     * When a load fail, this method will return true after
     * some seconds (the second time will wait more, exponentially),
     * when a load succeeds, the method will allways return true
     */
    public boolean canRetry(Uri uri) {
        String key = getKey(uri);
        return !attempts.containsKey(key) || attempts.get(key).isRetryDue();
    }

    /**
     * Checks if the last modified timestamp is passed the validity of this entry
     */
    public boolean isExpired(Uri uri) {
        Entry entry = getEntry(uri);
        return entry != null && entry.isStale();
    }

    private static class Entry {
        private static final int ENTRY_TIMESTAMP = 1;
        private static final int ENTRY_MAX_AGE = 2;
        private static final int ENTRY_STALE_AGE = 3;

        private final long timestamp;
        private final int maxAge;
        private final int staleAge;

        public Entry(b_2.d_2 snapshot, long fileTimestamp) throws IOException {
            timestamp = fileTimestamp;
            String maxAgeString = snapshot.b(ENTRY_MAX_AGE);
            // An empty or missing value defaults to 604800 seconds, which is 7 days.
            maxAge = g_2.a((CharSequence) maxAgeString) ? 604800 : Integer.parseInt(maxAgeString);
            String staleAgeString = snapshot.b(ENTRY_STALE_AGE);
            staleAge = g_2.a((CharSequence) staleAgeString) ? 604800 : Integer.parseInt(staleAgeString);
        }

        private long getTimestamp() {
            return timestamp;
        }

        /**
         * Age is in seconds. A limit of 0 or below disables that check.
         */
        public boolean isStale() {
            long age = (System.currentTimeMillis() - timestamp) / 1000;
            return (maxAge > 0 && age > maxAge) || (staleAge > 0 && age > staleAge);
        }
    }


    /**
     * Saves when the last issue occoured when loading this uri, in order to
     * retry only after some time
     */
    private static class Attempt {
        private int count = 0;
        private long lastAttempt = 0;

        public Attempt() {
            count = 1;
            lastAttempt = System.currentTimeMillis();
        }

        public long getNextRetryTime() {
            // The wait is 60000 ms * 2^count, so 120 s after the first failure and 240 s after the
            // second.
            return lastAttempt + (int) 60000 * (int) Math.pow((double) 2, count);
        }

        public int getRetrySeconds() {
            return (60000 * (int) Math.pow((double) 2, count)) / 1000;
        }

        public void recordAttempt() {
            lastAttempt = System.currentTimeMillis();
            count++;
        }

        public boolean isRetryDue() {
            return System.currentTimeMillis() > getNextRetryTime();
        }
    }

    private static long getFileLastModified(b_2.d_2 snapshot) {
        // Returns 0 when there is no snapshot or file, or when reading the time fails.
        File file = snapshot != null ? snapshot.a(0) : null;
        long timestamp = 0;
        if (file != null) {
            try {
                timestamp = file.lastModified();
            } catch (Exception e) {
                KLog.e(TAG, "Unable to check file last modified", e);
            }
        }
        return timestamp;
    }
}
