/*
 * Persists a service's in-memory caches as JSON files in a private directory and reloads them when
 * the service starts. onCreate reads every cache on a worker thread through readAllCaches and then
 * sets a flag. flushDirtyCache refuses to write until that flag is set. markCacheDirty records
 * keys in a shared set and pushes them through a subject that is throttled to one write per
 * minute. Each write drains the set and hands the keys to writeAllCaches. Screen and configuration
 * events force a full write after 15 minutes, onDestroy forces a final full write, and
 * requestBroadcast merges refresh flags into one delayed dispatch.
 */
package org.lansaza.lib.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.subjects.PublishSubject;
import io.reactivex.rxjava3.subjects.Subject;

import java.io.File;
import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.lansaza.lib.AppLogger;
import org.lansaza.lib.AppEnvironment;
import org.lansaza.lib.AppSchedulers;
import org.lansaza.lib.ContentFlags;
import org.lansaza.lib.serialization.JsonSerializer;
import org.lansaza.lib.utils.AppDebugInfo;
import org.lansaza.lib.utils.DisplayUtils;

/**
 * Abstract base class for background services avoiding repetitive cache read
 * operation that may be expensive to perform.
 */
public abstract class AbstractCachedService extends Service {
    private static final String TAG = AppLogger.tagFor(AbstractCachedService.class);
    /**
     * 60000 ms, so throttled cache writes run at most once per minute.
     */
    private static final long CACHE_WRITE_THROTTLE = 60000;
    /**
     * 900000 ms (15 minutes); a screen or configuration event arriving later than this after the
     * last forced write marks every cache dirty.
     */
    private static final long MAX_CACHE_WAIT = 900000;
    /**
     * Sentinel key: if it is in the dirty set at flush time, the set is emptied, and an empty set
     * tells writeAllCaches to write everything.
     */
    private static final String CACHE_WRITE_ALL = "all";

    private static final String DATA_FOLDER = "services";

    /**
     * Serialized, so markCacheDirty may call onNext from any thread without overlapping emissions.
     */
    private final Subject<String> mCacheWriteSubject = PublishSubject.<String>create().toSerialized();
    /**
     * Created lazily by markCacheDirty, re-created once disposed, and disposed in onDestroy.
     */
    private Disposable mCacheWriteObserver = null;

    private final CacheWriter mCacheWriter = new CacheWriter();
    private final CacheReader mCacheReader = new CacheReader();
    /**
     * Keys waiting for the next write. It is guarded by locking on the set itself, because
     * markCacheDirty adds to it outside the service lock.
     */
    private final HashSet<String> mCacheDirtyList = new HashSet<>();

    /**
     * Built with the looper of the thread that constructs the service, so dispatchBroadcast runs
     * there.
     */
    private final Handler mBroadcastHandler = new Handler();
    private final ContentFlags mBroadcastFlags = new ContentFlags();
    /**
     * A single Runnable instance, so removeCallbacks can cancel a pending dispatch before it is
     * reposted.
     */
    private final Runnable mBroadcastRunnable = this::dispatchBroadcast;

    private final ScreenReceiver mScreenReceiver = new ScreenReceiver();

    /**
     * Set only after readAllCaches returns.
     */
    private final AtomicBoolean mCacheReadComplete = new AtomicBoolean(false);

    private Gson mGson;

    /**
     * Called in worker thread to write all caches to storage
     *
     * @param writer   helper class providing the synchronized writeCache operation
     * @param keys     which keys were marked as dirty, empty to write all caches
     */
    @WorkerThread
    protected abstract void writeAllCaches(CacheWriter writer, @NonNull Set<String> keys);

    /**
     * Called to read all caches the first time this service is started.
     *
     * @param cacheReader           the reader to read caches
     */
    protected abstract void readAllCaches(CacheReader cacheReader);

    /**
     * The writeAllCaches helper to be passed to writeAllCaches() implementations
     */
    protected class CacheWriter {
        /**
         * Overwrites the key's file. A null cache leaves any existing file untouched, and a
         * failure is logged instead of thrown, so the other writes in writeAllCaches still run.
         */
        protected synchronized void writeCache(String key, Object cache) {
            File file = getCacheFile(key);
            if (cache != null) {
                try {
                    FileUtils.writeStringToFile(file, getGson().toJson(cache), Charset.defaultCharset(), false);
                } catch (Exception e) {
                    AppLogger.warnWithException(TAG, "Unable to write cache object", e);
                }
            }
        }

        private CacheWriter() {
        }
    }

    /**
     * The cache reader helper to be passed to readAllCaches() implementations
     */
    protected class CacheReader {
        @NonNull
        protected synchronized <T> T readCache(String key, Class<T> classOfT) {
            T cache = null;
            File file = getCacheFile(key);
            if (file.exists() && file.canRead()) {
                try {
                    String json = FileUtils.readFileToString(file, Charset.defaultCharset());
                    cache = getGson().fromJson(json, classOfT);
                    if (cache != null) {
                        AppLogger.infoFormat(TAG, "Loaded '%s' cache: %s", key, cache);
                    }
                } catch (JsonParseException e) {
                    // Malformed JSON logs only the message, without a stack trace.
                    AppLogger.warn(TAG, "Invalid cache data: " + e.getMessage());
                } catch (Exception e) {
                    AppLogger.warnWithException(TAG, "Unable to read service cache: " + file, e);
                }
            }
            if (cache == null) {
                try {
                    cache = classOfT.newInstance();
                } catch (Exception e) {
                    AppLogger.errorWithException(TAG, "Unable to create a new cache object", e);
                }
            }
            return cache;
        }

        private CacheReader() {
        }
    }

    @WorkerThread
    private synchronized HashSet<String> flushDirtyCache() {
        // Writing before the read finishes could persist state that was never loaded from disk.
        // Here the empty set returned means nothing was written, not "all".
        if (!mCacheReadComplete.get()) {
            AppLogger.warn(TAG, "Cache read not performed yet, will not write");
            return new HashSet<>();
        }
        HashSet<String> cacheDirtyList;
        // Copy and clear under the lock, so keys marked while writeAllCaches runs go into the next
        // flush. Example: {"weather","all"} is copied, the copy contains "all" and is cleared, so
        // writeAllCaches gets an empty set and writes everything.
        synchronized (mCacheDirtyList) {
            cacheDirtyList = new HashSet<>(mCacheDirtyList);
            mCacheDirtyList.clear();
            if (cacheDirtyList.contains(CACHE_WRITE_ALL)) {
                cacheDirtyList.clear();
            }
        }
        AppLogger.infoFormat(TAG, "CacheWrite: %s", cacheDirtyList.size() == 0 ? "[ALL]" : cacheDirtyList);
        writeAllCaches(mCacheWriter, cacheDirtyList);
        return cacheDirtyList;
    }

    private File getCacheFile(String key) {
        // A private directory. A key such as "weather" maps to weather.json inside it.
        File cacheDir = getDir(DATA_FOLDER, Context.MODE_PRIVATE);
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }
        // The key is used verbatim as the file name, so "weather" maps to weather.json.
        String file = String.format("%s.json", key);
        return new File(cacheDir, file);
    }

    private void dispatchBroadcast() {
        AppEnvironment.sendRefreshBroadcast(this, TAG, mBroadcastFlags);
        // Cleared after sending, so the next request starts from no flags.
        mBroadcastFlags.clearFlags();
    }

    /**
     * Receives screen and configuration events to periodically write caches
     * and broadcast display changes.
     */
    private class ScreenReceiver extends BroadcastReceiver {

        /**
         * Time of the last forced full write. It starts at registration.
         */
        private long mLastCacheWrite = 0;

        private void register() {
            mLastCacheWrite = System.currentTimeMillis();

            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
            AbstractCachedService.this.registerReceiver(this, filter);
        }

        private void unregister() {
            try {
                AbstractCachedService.this.unregisterReceiver(this);
            } catch (IllegalArgumentException ignored) {
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Example: with the last write at time t, an event at t+16 min gives 960000 > 900000,
            // so all caches are marked dirty and the clock restarts. While no events arrive,
            // nothing is forced.
            if ((System.currentTimeMillis() - mLastCacheWrite) > MAX_CACHE_WAIT) {
                markCacheDirty(CACHE_WRITE_ALL);
                mLastCacheWrite = System.currentTimeMillis();
            }
            if (Intent.ACTION_CONFIGURATION_CHANGED.equals(intent.getAction())) {
                // The display id read now is compared with the one returned when true is passed; a
                // difference requests a visibility broadcast.
                String newDisplayId = DisplayUtils.getDisplayId(AbstractCachedService.this);
                String oldDisplayId = DisplayUtils.getDisplayId(AbstractCachedService.this, true);
                boolean displayChanged = !newDisplayId.equals(oldDisplayId);
                if (displayChanged) {
                    requestBroadcast(ContentFlags.VISIBILITY);
                }
            }
        }
    }

    private Boolean loadCache() throws Exception {
        readAllCaches(mCacheReader);
        // Set after reading, so flushes requested during the read are skipped. The return value
        // exists because fromCallable needs a non-null result.
        mCacheReadComplete.set(true);
        return true;
    }

    private void writeCacheKey(String key) throws Throwable {
        // The emitted key is not used: the flush drains the whole dirty set, which already holds
        // every key marked since the last write.
        flushDirtyCache();
    }

    private void onCacheWriteError(Throwable error) throws Throwable {
        // An error ends the subscription. The disposed observer makes the next markCacheDirty
        // subscribe again.
        AppDebugInfo.INSTANCE.reportException(this, error);
    }

    /**
     * Instantiates thread safe Gson for JSON serialization/deserialization.
     * Subclasses can override to add extra serialization info
     */
    protected synchronized Gson getGson() {
        // Built once. The method is synchronized, so concurrent first calls share one instance.
        if (mGson == null) {
            GsonBuilder builder = JsonSerializer.INSTANCE.getBuilder();
            configureGson(builder);
            mGson = builder.create();
        }
        return mGson;
    }

    @Override
    public void onCreate() {
        AppLogger.info(TAG, "OnCreate: " + this.getClass().getSimpleName() + " [" + this + "] ");
        super.onCreate();
        // The read runs on the worker scheduler, so onCreate returns before the caches are loaded.
        Single.fromCallable(this::loadCache)
                .subscribeOn(AppSchedulers.workerScheduler())
                .subscribe();
        mScreenReceiver.register();
    }

    @SuppressLint("CheckResult")
    @Override
    public void onDestroy() {
        AppLogger.info(TAG, "OnDestroy: " + this.getClass().getSimpleName() + " [" + this + "] ");
        // The pending throttled write is cancelled, and the flush below writes everything directly
        // on the calling thread. If the initial read never completed, nothing is written.
        if (mCacheWriteObserver != null && !mCacheWriteObserver.isDisposed()) {
            mCacheWriteObserver.dispose();
        }
        synchronized (mCacheDirtyList) {
            mCacheDirtyList.add(CACHE_WRITE_ALL);
        }
        flushDirtyCache();
        mScreenReceiver.unregister();
        super.onDestroy();
    }

    protected void configureGson(GsonBuilder builder) {
        // Overrides replace the pretty printing unless they call super.
        builder.setPrettyPrinting();
    }

    /**
     * Request a content broadcast to update all widgets
     *
     * @param flags content refresh flags
     */
    protected final void requestBroadcast(ContentFlags flags) {
        // Uses a 200 ms default delay.
        requestBroadcast(flags, 200);
    }

    /**
     * Request a content broadcast to update all widgets
     *
     * @param flags content refresh flags
     * @param delay broadcast delay in milliseconds
     */
    protected final void requestBroadcast(ContentFlags flags, long delay) {
        // Removing and reposting merges repeated requests into one dispatch. Example: calls at 0
        // and 150 ms with the 200 ms delay give one dispatch at 350 ms carrying both flag sets.
        mBroadcastHandler.removeCallbacks(mBroadcastRunnable);
        mBroadcastFlags.addAll(flags);
        mBroadcastHandler.postDelayed(mBroadcastRunnable, delay);

    }

    /**
     * Mark a specific key cache as dirty so it will be written during the
     * next cache write operation.
     *
     * @param cacheKey  The cache key to mark, or null to mark all keys
     */
    protected final void markCacheDirty(@Nullable String cacheKey) {
        if (mCacheWriteObserver == null || mCacheWriteObserver.isDisposed()) {
            mCacheWriteObserver = mCacheWriteSubject
                    .observeOn(AppSchedulers.workerScheduler())
                    .throttleLatest(CACHE_WRITE_THROTTLE, TimeUnit.MILLISECONDS)
                    .subscribe(this::writeCacheKey, this::onCacheWriteError);
        }
        // Null or "" means "write all".
        if (StringUtils.isEmpty(cacheKey)) {
            cacheKey = CACHE_WRITE_ALL;
        }
        // The key is added before emitting, so the write triggered by this emission sees it.
        synchronized (mCacheDirtyList) {
            mCacheDirtyList.add(cacheKey);
        }
        // throttleLatest passes the first emission at once, then at most the latest one per
        // 60-second window.
        mCacheWriteSubject.onNext(cacheKey);
    }

}
