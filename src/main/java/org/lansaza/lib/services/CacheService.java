/*
 * Keeps a service's state in per-name JSON files and batches cache writes and update broadcasts.
 * At creation a CacheReadTask calls loadCache, which runs the subclass's onCacheRead and then sets
 * a completion flag. Writes are refused until that flag is set. scheduleCacheWrite records a dirty
 * key and pushes it into a serialized subject, and the subject's subscriber calls
 * flushCacheWrites; that method hands writeCache either the dirty keys or an empty set, which
 * means write everything. A screen receiver forces a full write after a long quiet period, and
 * onDestroy forces one final full flush.
 */
package org.lansaza.lib.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Handler;

import androidx.annotation.G;
import androidx.annotation.H;
import androidx.annotation.X;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;
import io.reactivex.z;

import java.io.File;
import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.t;
import org.lansaza.lib.AppLog;
import org.lansaza.lib.KEnv;
import org.lansaza.lib.KExecutors;
import org.lansaza.lib.UpdateFlags;
import org.lansaza.lib.utils.ErrorReporter;
import org.lansaza.lib.utils.ScreenUtils;

/**
 * Service with caching support
 */

public abstract class CacheService extends Service {
    private static final String TAG = AppLog.makeTag(CacheService.class);

    /**
     * Every subclass resolves its files through this one getDir name, so object names must not
     * clash across services.
     */
    private static final String DATA_FOLDER = "services";

    /**
     * Marker key meaning write everything; flushCacheWrites turns it into an empty key set before
     * calling writeCache.
     */
    private static final String CACHE_WRITE_ALL = "all";

    /**
     * One minute, in milliseconds; it is passed with the write subject's pipeline in
     * scheduleCacheWrite.
     */
    private static final long CACHE_WRITE_THROTTLE = 60000;

    /**
     * Fifteen minutes; the screen receiver forces a full write on its next event once this much
     * time has passed.
     */
    private static final long MAX_CACHE_WAIT = 15 * 60000L;

    private Gson mGson;

    /**
     * Serialized, so onNext may be called from several threads at once.
     */
    private final Subject<String> mCacheWriteSubject = PublishSubject.<String>create().toSerialized();

    private Disposable mCacheWriteObserver = null;

    private final CacheWriter mCacheWriter = new CacheWriter();

    private final CacheReader mCacheReader = new CacheReader();

    /**
     * Keys marked dirty since the last flush; it has its own lock because callers and the flush
     * run on different threads.
     */
    private final HashSet<String> mCacheDirtyList = new HashSet<>();

    /**
     * Bound to the looper of the thread that constructs the service, so dispatchBroadcasts runs on
     * that thread.
     */
    private final Handler mBroadcastHandler = new Handler();

    private final UpdateFlags mBroadcastFlags = new UpdateFlags();

    /**
     * Set only after onCacheRead returns normally, so unread in-memory state never overwrites the
     * files.
     */
    private final AtomicBoolean mCacheReadComplete = new AtomicBoolean(false);

    private final Runnable mBroadcastRunnable = () -> dispatchBroadcasts();

    private final ScreenReceiver mScreenReceiver = new ScreenReceiver();


    @SuppressWarnings("SameParameterValue")
    private File getCacheFile(String name) {
        File dataFolder = getDir(DATA_FOLDER, 0);
        if (!dataFolder.exists()) {
            dataFolder.mkdir();
        }
        // For example, the name "prefs" maps to prefs.json inside the services directory.
        String jsonFilename = String.format("%s.json", name);
        return new File(dataFolder, jsonFilename);
    }

    /**
     * Built once and shared by the reader and the writer; synchronization keeps concurrent first
     * calls from building two instances.
     */
    private synchronized Gson getGson() {
        if (mGson == null) {
            GsonBuilder builder = new GsonBuilder()
                    .v()
                    .o()
                    .x();

            configureGson(builder);

            mGson = builder.create();
        }
        return mGson;
    }

    /**
     * Hook called once, just before the shared Gson is created; an override replaces this default
     * builder call unless it calls super.
     */
    protected void configureGson(GsonBuilder builder) {
        builder.x();
    }

    protected final void requestUpdate(UpdateFlags flag) {
        requestUpdateDelayed(flag, 200);
    }

    /**
     * Debounces requests: each call cancels the pending post and reposts, so a burst yields one
     * broadcast with every added flag. For example, calls at 0 ms and 150 ms with a 200 ms delay
     * dispatch once, at 350 ms.
     */
    protected final void requestUpdateDelayed(UpdateFlags flag, long delay) {
        mBroadcastHandler.removeCallbacks(mBroadcastRunnable);
        mBroadcastFlags.add(flag);
        mBroadcastHandler.postDelayed(mBroadcastRunnable, delay);
    }

    private void dispatchBroadcasts() {
        KEnv.broadcastUpdate(this, TAG, mBroadcastFlags);
        mBroadcastFlags.clear();
    }

    @SuppressWarnings("CheckResult")
    protected final void scheduleCacheWrite(@H final String cacheType) {
        // The subscription is created on the first call, and again if it has been disposed.
        if (mCacheWriteObserver == null || mCacheWriteObserver.isDisposed()) {
            mCacheWriteObserver = mCacheWriteSubject
                    .f4(KExecutors.ioScheduler())
                    .x6(CACHE_WRITE_THROTTLE, TimeUnit.MILLISECONDS)
                    .subscribe(
                            (str) -> flushCacheWrites(),
                            this::reportError
                    );
        }
        String finalCacheType = cacheType;
        // When t.C0 accepts the given type, the full-write marker is used instead.
        if (t.C0(cacheType)) {
            finalCacheType = CACHE_WRITE_ALL;
        }
        // The key is added before the push, so the flush that the push triggers sees it.
        synchronized (mCacheDirtyList) {
            mCacheDirtyList.add(finalCacheType);
        }
        mCacheWriteSubject.onNext(finalCacheType);
    }

    /**
     * Entry point for CacheReadTask. An exception from the subclass read is rethrown unchanged, so
     * callers see its original type.
     */
    public Boolean loadCache() {
        try {
            return readCache();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private Boolean readCache() throws Exception {
        // If onCacheRead throws, the flag is never set and every later flush refuses to write.
        onCacheRead(mCacheReader);
        mCacheReadComplete.set(true);
        return Boolean.TRUE;
    }

    protected abstract void onCacheRead(CacheReader cacheReader);

    @X
    protected abstract void writeCache(CacheWriter cacheWriter, @G Set<String> keys);

    @X
    private synchronized HashSet<String> flushCacheWrites() {
        // Returns without clearing the dirty set, so keys queued before the read finishes are kept
        // for a later flush.
        if (!mCacheReadComplete.get()) {
            AppLog.warn(TAG, "Cache read not performed yet, will not write");
            return new HashSet<>();
        }
        HashSet<String> cacheDirtyList;
        synchronized (mCacheDirtyList) {
            cacheDirtyList = new HashSet<>(mCacheDirtyList);
            mCacheDirtyList.clear();
            if (cacheDirtyList.contains(CACHE_WRITE_ALL)) {
                cacheDirtyList.clear();
            }
        }
        AppLog.debug(TAG, "CacheWrite: %s", (cacheDirtyList.size() == 0 ? "[ALL]" : cacheDirtyList));
        writeCache(mCacheWriter, cacheDirtyList);
        return cacheDirtyList;
    }

    private void onCacheWrite(String what) throws Exception {
        flushCacheWrites();
    }

    @Override
    public void onCreate() {
        AppLog.info(TAG, "OnCreate: " + getClass().getSimpleName() + " [" + this + "] ");
        super.onCreate();
        // Hands a CacheReadTask for this service to a chain built with KExecutors.ioScheduler();
        // onCreate goes on without waiting for the read.
        z
                .O2(new CacheReadTask(this))
                .N5(KExecutors.ioScheduler())
                .H5();
        mScreenReceiver.register();
    }

    @SuppressLint("CheckResult")
    @Override
    public void onDestroy() {
        AppLog.info(TAG, "OnDestroy: " + getClass().getSimpleName() + " [" + this + "] ");
        // Disposing first stops further subscriber flushes. The marker then forces the final flush
        // to be a full write, run on the calling thread, provided the read has completed.
        if (mCacheWriteObserver != null && !mCacheWriteObserver.isDisposed()) {
            mCacheWriteObserver.dispose();
        }
        synchronized (mCacheDirtyList) {
            mCacheDirtyList.add(CACHE_WRITE_ALL);
        }
        flushCacheWrites();
        mScreenReceiver.unregister();
        super.onDestroy();
    }

    // Rethrows checked exceptions without wrapping them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public void reportError(Throwable throwable) {
        ErrorReporter.INSTANCE.report(this, throwable);
    }

    private void onCacheError(Throwable throwable) throws Exception {
        ErrorReporter.INSTANCE.report(this, throwable);
    }

    /**
     * Uses screen on, screen off and configuration broadcasts as occasional triggers for full
     * writes, and to notice changes in screen size.
     */
    private class ScreenReceiver extends BroadcastReceiver {

        private long mLastCacheWrite = 0;

        private void register() {
            // Starting the clock at registration means the first forced write comes no sooner than
            // MAX_CACHE_WAIT after onCreate.
            mLastCacheWrite = System.currentTimeMillis();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
            registerReceiver(this, filter);
        }

        private void unregister() {
            try {
                // Unregistering a receiver that is not registered throws IllegalArgumentException;
                // ignoring it lets onDestroy finish.
                unregisterReceiver(this);
            } catch (IllegalArgumentException ignored) {
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // For example, an event 16 minutes after the last forced write schedules a full write
            // and restarts the clock; an event at 10 minutes does not.
            if (System.currentTimeMillis() - mLastCacheWrite > MAX_CACHE_WAIT) {
                scheduleCacheWrite(CACHE_WRITE_ALL);
                mLastCacheWrite = System.currentTimeMillis();
            }

            if (Intent.ACTION_CONFIGURATION_CHANGED.equals(intent.getAction())) {
                Point size = ScreenUtils.getScreenSize(CacheService.this);
                // A screen update is requested only when the current size differs from the one
                // readScreenSize returns.
                if (!size.equals(ScreenUtils.readScreenSize(CacheService.this, true))) {
                    requestUpdate(UpdateFlags.FLAG_UPDATE_SCREEN);
                }
            }
        }
    }

    protected class CacheWriter {
        /**
         * The file is overwritten, not appended to. A null object leaves the existing file
         * untouched, and failures are only logged.
         */
        protected synchronized void writeObject(String objectName, Object object) {
            long ms = System.currentTimeMillis();
            File cacheFile = getCacheFile(objectName);
            if (object != null) {
                try {
                    FileUtils.writeStringToFile(cacheFile, getGson().toJson(object),
                            Charset.defaultCharset(), false);
                    AppLog.verbose(TAG, "Wrote cache %s in %sms", objectName, System.currentTimeMillis() - ms);
                } catch (Exception e) {
                    AppLog.warnException(TAG, "Unable to write cache object", e);
                }
            }
        }

        private CacheWriter() {
        }
    }

    protected class CacheReader {

        @G
        protected synchronized <T> T readObject(String objectName, Class<T> objectClass) {
            File cacheFile = getCacheFile(objectName);
            T object = null;
            if (cacheFile.exists() && cacheFile.canRead()) {
                try {
                    String jsonString = FileUtils.readFileToString(cacheFile, Charset.defaultCharset());
                    object = getGson().fromJson(jsonString, objectClass);
                    if (object != null) {
                        AppLog.debug(TAG, "Loaded '%s' cache: %s", objectName, object);
                    }
                } catch (JsonParseException e) {
                    AppLog.warn(TAG, "Invalid cache data: " + e.getMessage());
                } catch (Exception e) {
                    AppLog.warnException(TAG, "Unable to read service cache: " + cacheFile, e);
                }
            }
            if (object == null) {
                try {
                    object = objectClass.newInstance();
                } catch (Exception e) {
                    AppLog.error(TAG, "Unable to create a new cache object", e);
                }
            }
            return object;
        }

        private CacheReader() {
        }
    }
}
