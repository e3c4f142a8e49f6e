/*
 * Base Android service that saves subclass state as JSON files and debounces content broadcasts.
 * On create it loads the cache on the I/O scheduler through the subclass's readCache, and no write
 * happens until that load finishes. scheduleCacheWrite marks a key dirty and pushes it through a
 * throttled subject, whose subscriber drains the whole dirty set into writeCache. CacheReader and
 * CacheWriter map each key to a file in a private folder and share one lazily built Gson.
 * requestBroadcast merges ContentFlags and sends them once after a quiet delay, and a screen
 * receiver forces a full write when events come after a long gap.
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
import org.lansaza.lib.ApiUtils;
import org.lansaza.lib.AppSchedulers;
import org.lansaza.lib.Logger;
import org.lansaza.lib.ContentFlags;
import org.lansaza.lib.serialization.GsonProvider;
import org.lansaza.lib.utils.DiagnosticsInfoProvider;
import org.lansaza.lib.utils.DisplayUtils;

public abstract class CachingService extends Service {

    private static final String TAG = Logger.getTag(CachingService.class);
    /**
     * A screen or configuration event arriving more than this long (900000 ms) after the last
     * forced write schedules a full write.
     */
    private static final long MAX_CACHE_WAIT = 15 * 60 * 1000; // 15 min
    /**
     * Window for throttleLatest: the first key after a quiet period triggers a write at once, and
     * later keys within 60000 ms collapse into one write at the end of the window.
     */
    private static final long CACHE_WRITE_THROTTLE = 60 * 1000; // 1 min
    /**
     * Dirty-list marker meaning every key; writeDirtyCache turns it into an empty set, which
     * writeCache implementations read as write everything.
     */
    private static final String CACHE_WRITE_ALL = "all";
    private static final String DATA_FOLDER = "services";

    /**
     * Serialized so onNext may be called from several threads; keys act only as wake-up signals,
     * since the subscriber drains the whole dirty set.
     */
    private final Subject<String> mCacheWriteSubject = PublishSubject.<String>create().toSerialized();
    private Disposable mCacheWriteObserver = null;
    private final CacheWriter mCacheWriter = new CacheWriter();
    private final CacheReader mCacheReader = new CacheReader();
    /**
     * Guarded by its own monitor; filled by scheduleCacheWrite and onDestroy, emptied by
     * writeDirtyCache.
     */
    private final HashSet<String> mCacheDirtyList = new HashSet<>();
    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs the
     * service.
     */
    private final Handler mBroadcastHandler = new Handler();
    private final Runnable mBroadcastRunnable = () -> dispatchBroadcastFlags();
    private final ContentFlags mBroadcastFlags = new ContentFlags();
    /**
     * Set by loadCache once readCache returns; until then writeDirtyCache refuses to write, so
     * state not yet loaded is not written over the stored files.
     */
    private final AtomicBoolean mCacheReadComplete = new AtomicBoolean(false);
    private final ScreenReceiver mScreenReceiver = new ScreenReceiver();

    private Gson mGson;

    protected final void requestBroadcast(ContentFlags flags) {
        requestBroadcastDelayed(flags, 200);
    }

    /**
     * Debounce: each call cancels the pending dispatch, merges its flags and reposts. Calls at 0
     * ms and 150 ms with the default 200 ms delay give one dispatch at 350 ms carrying both flag
     * sets.
     */
    protected final void requestBroadcastDelayed(ContentFlags flags, long delay) {
        mBroadcastHandler.removeCallbacks(mBroadcastRunnable);
        mBroadcastFlags.addAll(flags);
        mBroadcastHandler.postDelayed(mBroadcastRunnable, delay);
    }

    protected abstract void readCache(CacheReader cache);

    @WorkerThread
    protected abstract void writeCache(CacheWriter cache, @NonNull Set<String> keys);

    @WorkerThread
    private synchronized HashSet<String> writeDirtyCache() {
        // Returning before the dirty list is touched keeps the pending keys for the next trigger.
        if (!mCacheReadComplete.get()) {
            // Cannot write yet, the cache should be read first
            Logger.warn(TAG, "Cache read not performed yet, will not write");
            return new HashSet<>();
        }
        HashSet<String> dirty;
        // Copy and clear under the lock, so keys added while writeCache runs stay dirty for the
        // next round.
        synchronized (mCacheDirtyList) {
            dirty = new HashSet<>(mCacheDirtyList);
            mCacheDirtyList.clear();
            // With the all marker present the specific keys are dropped: {"music","all"} becomes
            // {}, which writeCache takes as every key.
            if (dirty.contains(CACHE_WRITE_ALL)) {
                dirty.clear();
            }
        }
        Logger.debug(TAG, "CacheWrite: %s", dirty.size() == 0 ? "[ALL]" : dirty);
        writeCache(mCacheWriter, dirty);
        return dirty;
    }

    protected final void scheduleCacheWrite(@Nullable String name) {
        // The subscription is created lazily and recreated after onDestroy disposes it; observeOn
        // moves the writes to the I/O scheduler.
        if (mCacheWriteObserver == null || mCacheWriteObserver.isDisposed() ) {
            // Dirty entries are written in background, throttled by CACHE_WRITE_THROTTLE
            mCacheWriteObserver = mCacheWriteSubject
                    .observeOn(AppSchedulers.ioScheduler())
                    .throttleLatest(CACHE_WRITE_THROTTLE, TimeUnit.MILLISECONDS)
                    .subscribe(key-> onCacheWriteTriggered(key), this::onCacheWriteError);
        }
        if (StringUtils.isEmpty(name)) {
            name = CACHE_WRITE_ALL;
        }
        synchronized (mCacheDirtyList) {
            mCacheDirtyList.add(name);
        }
        // Marking dirty before emitting ensures the write triggered by this emission sees the key.
        mCacheWriteSubject.onNext(name);
    }

    private File getCacheFile(String key) {
        // getDir creates the private folder if needed; the file is the key plus .json inside it,
        // e.g. music.json for key "music".
        File cacheDir = getDir(DATA_FOLDER, Context.MODE_PRIVATE);
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }
        String cacheFn = String.format("%s.json", key);
        return new File(cacheDir, cacheFn);
    }

    protected class CacheReader {

        @NonNull
        protected synchronized <T> T readCacheObject(String key, Class<T> clazz) {
            T object = null;
            File cache = getCacheFile(key);
            if (cache.exists() && cache.canRead()) {
                try {
                    String json = FileUtils.readFileToString(cache, Charset.defaultCharset());
                    object = getGson().fromJson(json, clazz);
                    if (object != null) {
                        Logger.debug(TAG, "Loaded '%s' cache: %s", key, object);
                    }
                } catch (JsonParseException e) {
                    Logger.warn(TAG, "Invalid cache data: " + e.getMessage());
                } catch (Exception e) {
                    Logger.error(TAG, "Unable to read service cache: " + cache, e);
                }
            }
            // Also reached when the file holds JSON null, since fromJson then returns null.
            if (object == null) {
                try {
                    object = clazz.newInstance();
                } catch (Exception e) {
                    Logger.critical(TAG, "Unable to create a new cache object", e);
                }
            }
            return object;
        }

        private CacheReader() {
        }

    }

    protected class CacheWriter {

        /**
         * Overwrites the file (append false) with the shared Gson output; a null object leaves the
         * existing file unchanged, and I/O errors are only logged.
         */
        protected synchronized void writeCacheObject(String key, Object object) {
            File cache = getCacheFile(key);
            if (object != null) {
                try {
                    FileUtils.writeStringToFile(cache, getGson().toJson(object), Charset.defaultCharset(), false);
                } catch (Exception e) {
                    Logger.error(TAG, "Unable to write cache object", e);
                }
            }
        }

        private CacheWriter() {
        }

    }

    /**
     * Built once from the GsonProvider configuration plus configureGson, then reused by reads and
     * writes; synchronized so concurrent first calls build a single instance.
     */
    protected synchronized Gson getGson() {
        if (mGson == null) {
            GsonBuilder builder = GsonProvider.INSTANCE.getGson().newBuilder();
            configureGson(builder);
            mGson = builder.create();
        }
        return mGson;
    }

    /**
     * Hook for subclasses; an override that does not call super drops the pretty printing.
     */
    protected void configureGson(GsonBuilder builder) {
        builder.setPrettyPrinting();
    }

    @Override
    public void onCreate() {
        Logger.info(TAG, "OnCreate: " + this.getClass().getSimpleName() + " [" + this + "] ");
        super.onCreate();
        // Read the cache in background
        Single.fromCallable(this::loadCache)
                .subscribeOn(AppSchedulers.ioScheduler())
                .subscribe();
        // Registered right after the load starts, so an early screen event can schedule a write
        // that writeDirtyCache skips until the read completes.
        mScreenReceiver.registerFilter();

    }

    /**
     * Runs on the I/O scheduler; readCache finishes before the flag is set, which opens
     * writeDirtyCache.
     */
    private Boolean loadCache() throws Exception {
        readCache(mCacheReader);
        mCacheReadComplete.set(true);
        return true;
    }

    /**
     * The key is ignored because writeDirtyCache takes every dirty key at once.
     */
    private void onCacheWriteTriggered(String key) throws Throwable {
        writeDirtyCache();
    }

    private void onCacheWriteError(Throwable throwable) throws Throwable {
        DiagnosticsInfoProvider.INSTANCE.reportException(this, throwable);
    }

    @SuppressLint("CheckResult")
    @Override
    public void onDestroy() {
        Logger.info(TAG, "OnDestroy: " + this.getClass().getSimpleName() + " [" + this + "] ");
        // Disposing first stops throttled writes; everything is then marked dirty and written on
        // the calling thread before the receiver is unregistered.
        if (mCacheWriteObserver != null && !mCacheWriteObserver.isDisposed()) {
            mCacheWriteObserver.dispose();
        }
        synchronized (mCacheDirtyList) {
            mCacheDirtyList.add(CACHE_WRITE_ALL);
        }
        writeDirtyCache();
        mScreenReceiver.unregisterFilter();
        super.onDestroy();
    }

    private void dispatchBroadcastFlags() {
        ApiUtils.dispatchBroadcast(this, TAG, mBroadcastFlags);
        // Cleared after dispatch, so flags sent in this round are not sent again.
        mBroadcastFlags.clearFlags();
    }

    /* Listens for screen changes and refresh */
    private class ScreenReceiver extends BroadcastReceiver {

        /**
         * Reset at registration and at each forced write, so the first forced write needs an event
         * more than 15 minutes after onCreate.
         */
        private long mLastCacheWrite = 0;

        private void registerFilter() {
            mLastCacheWrite = System.currentTimeMillis();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
            registerReceiver(this, filter);
        }

        private void unregisterFilter() {
            try {
                // unregisterReceiver throws IllegalArgumentException when the receiver is not
                // registered; ignoring it lets onDestroy finish.
                CachingService.this.unregisterReceiver(this);
            } catch (IllegalArgumentException ignored) {
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // E.g. registered at 0, an event at 16 min triggers a full write and restarts the
            // window; another event at 20 min does nothing.
            if ((System.currentTimeMillis() - mLastCacheWrite) > MAX_CACHE_WAIT) {
                scheduleCacheWrite(CACHE_WRITE_ALL);
                mLastCacheWrite = System.currentTimeMillis();
            }
            // Also check for any orientation change and request for redraw
            if (Intent.ACTION_CONFIGURATION_CHANGED.equals(intent.getAction())
                    && !DisplayUtils.fetchScreenSize(CachingService.this)
                    .equals(DisplayUtils.fetchScreenSize(CachingService.this, true))) {
                // Requested only on a configuration change where the two
                // DisplayUtils.fetchScreenSize results differ.
                requestBroadcast(ContentFlags.VISIBILITY);
            }

        }
    }

}
