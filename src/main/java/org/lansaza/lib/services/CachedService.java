/*
 * Base for Android services that keep their state as JSON files in a private "services" folder,
 * one file per tag, and send batched update broadcasts. On creation a ServiceLoadTask runs
 * loadCache on the worker scheduler; that calls the subclass's loadState with a CacheReader and
 * then opens a gate, since no write is allowed before it. markCacheDirty records a tag in the
 * dirty set and pushes it through a subject whose subscription calls flushCacheWrites; that method
 * snapshots and clears the set and passes it to saveState with a CacheWriter, an empty set meaning
 * write everything. onDestroy forces a full write, and requestBroadcast gathers flags into one
 * delayed broadcast.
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
import org.lansaza.lib.KEnv;
import org.lansaza.lib.KLog;
import org.lansaza.lib.KSchedulers;
import org.lansaza.lib.UpdateFlags;
import org.lansaza.lib.utils.DensityUtils;
import org.lansaza.lib.utils.ErrorReporter;

public abstract class CachedService extends Service {

    private static final String TAG = KLog.getTag(CachedService.class);

    private static final String DATA_FOLDER = "services";
    private static final String CACHE_WRITE_ALL = "all";
    private static final long CACHE_WRITE_THROTTLE = 60 * 1000;
    /**
     * Fifteen minutes; ScreenStateReceiver forces a full write on its first event after this much
     * time has passed since its last forced write.
     */
    private static final long MAX_CACHE_WAIT = 15 * 60 * 1000;

    /**
     * Serialized so onNext may be called from several threads at once.
     */
    private final Subject<String> mCacheWriteSubject = PublishSubject.<String>create().toSerialized();
    /**
     * Built on the first markCacheDirty call and again whenever it is disposed; onDestroy disposes
     * it.
     */
    private Disposable mCacheWriteObserver = null;

    private Gson mGson;

    private final CacheWriter mCacheWriter = new CacheWriter();
    private final CacheReader mCacheReader = new CacheReader();
    /**
     * Tags waiting to be written, guarded by its own monitor; an "all" entry asks for a full
     * write.
     */
    private final HashSet<String> mCacheDirtyList = new HashSet<>();
    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs the
     * service.
     */
    private final Handler mBroadcastHandler = new Handler();
    private final UpdateFlags mBroadcastFlags = new UpdateFlags();
    /**
     * Set only after loadState returns, so saveState never runs before the state has been loaded
     * from disk.
     */
    private final AtomicBoolean mCacheReadComplete = new AtomicBoolean(false);
    private final Runnable mBroadcastRunnable = () -> sendPendingBroadcast();
    private final ScreenStateReceiver mScreenReceiver = new ScreenStateReceiver();

    @X
    private synchronized HashSet<String> flushCacheWrites() {
        if ( !mCacheReadComplete.get()) {
            KLog.w(TAG, "Cache read not performed yet, will not write");
            return new HashSet<>();
        }
        HashSet<String> dirty = new HashSet<>();
        synchronized (mCacheDirtyList) {
            // Copying and clearing under the lock means tags marked while saveState runs go to the
            // next batch instead of being lost.
            dirty.addAll(mCacheDirtyList);
            mCacheDirtyList.clear();
            if (dirty.contains(CACHE_WRITE_ALL)) {
                // We remove the "all" flag to just dump the full cache
                dirty.clear();
            }
        }
        // An empty set means a full write; this happens with "all" and also when nothing was
        // marked, for example a set of {"prefs", "all"} becomes {}.
        KLog.d(TAG, "CacheWrite: %s", dirty.size() == 0 ? "[ALL]" : dirty);
        saveState(mCacheWriter, dirty);
        return dirty;
    }

    private File getCacheFile(String tag) {
        File folder = getDir(DATA_FOLDER, MODE_PRIVATE);
        if ( !folder.exists()) {
            folder.mkdir();
        }
        // For example, the tag "prefs" maps to prefs.json inside the services folder.
        String fileName = String.format("%s.json", tag);
        return new File(folder, fileName);
    }

    /**
     * configureGson runs only once, on first use, from whichever thread reads or writes first.
     */
    private synchronized Gson getGson() {
        if (mGson == null) {
            GsonBuilder gsonBuilder = new GsonBuilder()
                    .v()
                    .o()
                    .x();

            configureGson(gsonBuilder);
            mGson = gsonBuilder.create();
        }
        return mGson;
    }

    private class ScreenStateReceiver extends BroadcastReceiver {

        /**
         * Set in register, so the first forced write comes at least fifteen minutes after the
         * service is created.
         */
        private long mLastCacheWrite = 0;

        private void register() {
            mLastCacheWrite = System.currentTimeMillis();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
            registerReceiver(this, filter);
        }

        private void unregister() {
            // Tolerates a receiver that is not registered, so a second unregister call does no
            // harm.
            try {
                unregisterReceiver(this);
            } catch (IllegalArgumentException ignored) {
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // For example, if the last forced write was at t and the screen turns off at t + 16
            // min, "all" is marked and the clock resets; events before t + 15 min do nothing here.
            if (System.currentTimeMillis() - mLastCacheWrite > MAX_CACHE_WAIT) {
                markCacheDirty(CACHE_WRITE_ALL);
                mLastCacheWrite = System.currentTimeMillis();
            }
            if (Intent.ACTION_CONFIGURATION_CHANGED.equals(intent.getAction())) {
                Point currentSize = DensityUtils.getScreenSize(CachedService.this);
                Point oldSize = DensityUtils.getDisplaySize(CachedService.this, true);
                // A resolution update is broadcast only when the two sizes reported by
                // DensityUtils differ.
                if ( !currentSize.equals(oldSize)) {
                    requestBroadcast(UpdateFlags.FLAG_UPDATE_RESOLUTION);
                }
            }
        }
    }


    /**
     * Runs on the caller's thread, which is the worker when called through ServiceLoadTask. If
     * loadState throws, the gate stays closed and every flush is refused.
     */
    private Boolean readCache() {
        loadState(mCacheReader);
        mCacheReadComplete.set(true);
        return true;
    }

    private void onCacheFlush(String tag) {
        // The tag is ignored, because each flush writes the whole dirty set.
        flushCacheWrites();
    }

    private void onCacheError(Throwable error) {
        ErrorReporter.INSTANCE.report(this, error);
    }

    @Override
    public void onCreate() {
        KLog.i(TAG, "OnCreate: " + getClass().getSimpleName() + " [" + this + "] ");
        super.onCreate();
        // The receiver is registered at once, so marks may arrive before the load finishes; their
        // flushes are refused until it does.
        z.O2(new ServiceLoadTask(this))
                .N5(KSchedulers.getWorkerScheduler())
                .H5();
        mScreenReceiver.register();
    }

    @SuppressLint("CheckResult")
    @Override
    public void onDestroy() {
        KLog.i(TAG, "OnDestroy: " + getClass().getSimpleName() + " [" + this + "] ");
        // The pipeline is disposed first so that no pending throttled flush runs after teardown.
        // The full write then runs on the calling thread, and it writes nothing if the load never
        // completed.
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

    /**
     * Report an exception that has been handled by the app.
     */
    public void reportError(Throwable error) {
        ErrorReporter.INSTANCE.report(this, error);
    }

    /**
     * A subclass that overrides this drops this call unless it calls super.
     */
    protected void configureGson(GsonBuilder gsonBuilder) {
        gsonBuilder.x();
    }

    protected final void requestBroadcast(UpdateFlags flags) {
        requestBroadcastDelayed(flags, 200);
    }

    protected final void requestBroadcastDelayed(UpdateFlags flags, long delay) {
        // Each request restarts the timer. For example, with a 200 ms delay, requests at 0, 100
        // and 250 ms produce one broadcast at 450 ms that carries all three sets of flags.
        mBroadcastHandler.removeCallbacks(mBroadcastRunnable);
        mBroadcastFlags.add(flags);
        mBroadcastHandler.postDelayed(mBroadcastRunnable, delay);
    }

    protected abstract void loadState( CacheReader reader );

    @X
    protected abstract void saveState( CacheWriter writer,
                                       @G Set<String> dirtyList );

    private void sendPendingBroadcast() {
        // Runs on the handler's thread, and the accumulated flags are cleared only after they have
        // been sent.
        KEnv.sendUpdateBroadcast(this, TAG, mBroadcastFlags);
        mBroadcastFlags.clear();
    }

    protected final void markCacheDirty(@H String where) {
        // Errors in the pipeline go to ServiceErrorHandler, which ends the subscription, so the
        // next mark builds a new one.
        if (mCacheWriteObserver == null || mCacheWriteObserver.isDisposed()) {
            // Cache writes are throttled by CACHE_WRITE_THROTTLE milliseconds
            mCacheWriteObserver = mCacheWriteSubject
                    .f4(KSchedulers.getWorkerScheduler())
                    .x6(CACHE_WRITE_THROTTLE, TimeUnit.MILLISECONDS)
                    .subscribe(tag -> onCacheFlush(tag), new ServiceErrorHandler(this));
        }

        if (t.C0(where)) {
            // Fall back to writing everything
            where = CACHE_WRITE_ALL;
        }

        // The tag is added before the signal is pushed, so it is already in the set when the flush
        // runs.
        synchronized (mCacheDirtyList) {
            mCacheDirtyList.add(where);
        }

        // Push the cache write signal
        mCacheWriteSubject.onNext(where);
    }

    public Boolean loadCache() {
        return readCache();
    }

    protected class CacheWriter {

        /**
         * A null object is skipped and the old file is kept; write errors are logged, not thrown.
         */
        protected synchronized void saveObject(String tag, Object data) {
            long startTime = System.currentTimeMillis();
            File cacheFile = getCacheFile(tag);
            if (data != null) {
                try {
                    FileUtils.l1(cacheFile, getGson().toJson(data), Charset.defaultCharset(), false);
                    KLog.v(TAG, "Wrote cache %s in %sms", tag, System.currentTimeMillis() - startTime);
                } catch (Exception e) {
                    KLog.e(TAG, "Unable to write cache object", e);
                }
            }
        }

        /**
         * The private constructor means only the service creates the one writer it owns.
         */
        private CacheWriter() {
        }

    }

    protected class CacheReader {

        @G
        protected synchronized <T> T loadObject(String tag, Class<T> aClass) {
            File file = getCacheFile(tag);
            T object = null;
            if (file.exists() && file.canRead()) {
                try {
                    String json = FileUtils.t0(file, Charset.defaultCharset());
                    object = getGson().fromJson(json, aClass);
                    if (object != null) {
                        KLog.d(TAG, "Loaded '%s' cache: %s", tag, object);
                    }
                } catch (JsonParseException e) {
                    KLog.w(TAG, "Invalid cache data: " + e.getMessage());
                } catch (Exception e) {
                    KLog.e(TAG, "Unable to read service cache: " + file, e);
                }
            }
            if (object == null) {
                try {
                    object = aClass.newInstance();
                } catch (Exception e) {
                    KLog.w(TAG, "Unable to create a new cache object", e);
                }
            }

            return object;
        }

        private CacheReader() {
        }
    }


}
