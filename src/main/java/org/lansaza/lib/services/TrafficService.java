/*
 * Samples device-wide byte counters from TrafficStats and adds the growth since the previous
 * sample to an entry in a sorted map keyed by toCacheKey of the current b_2. onCacheUpdated loads
 * that map from JSON, onUpdate samples and returns true at most once a minute, and serializeState
 * trims the smallest keys before writing. getRxRate and getTxRate keep their own previous readings
 * and return bytes per second between successive calls.
 */
package org.lansaza.lib.services;

import android.net.TrafficStats;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.TreeMap;

import org.a.a.b_2;
import org.lansaza.lib.KLog;
import org.lansaza.lib.KUpdateFlags;

/**
 * Tracks network traffic
 *
 */
public class TrafficService extends KService {

    private static final int MAX_CACHE_DAYS = 60;

    private static final String TAG = KLog.makeLogTag(TrafficService.class);

    private final Object mLock = new Object();

    /**
     * Keeps the generic key and value types, so Gson reads back Integer keys and
     * TrafficService$TrafficInfo values.
     */
    private Type mCacheType = new TypeToken<TreeMap<Integer, TrafficService$TrafficInfo>>(){}.b();
    private long mLastCacheWrite = 0;
    private long mLastTotalRxBytes = 0;
    private long mLastTotalTxBytes = 0;
    private long mLastMobileRxBytes = 0;
    private long mLastMobileTxBytes = 0;
    /**
     * Stays false until the first sample, so the first recordTraffic only sets the baseline
     * instead of adding the counters' full totals.
     */
    private boolean mHasLastCounters = false;

    /**
     * These rate baselines are kept apart from the recording baseline, so calling the rate getters
     * leaves recorded deltas unchanged.
     */
    private long mLastCurrentTotalRxBytes = 0;
    private long mLastCurrentTotalRxDate = 0;
    private long mLastCurrentTotalTxBytes = 0;
    private long mLastCurrentTotalTxDate = 0;

    private TreeMap<Integer, TrafficService$TrafficInfo> mTrafficCache= new TreeMap<>();

    public TrafficService(KServiceManager manager, ServiceType serviceType) {
        super(manager, serviceType);
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
        if (visible) {
            recordTraffic();
        }
    }


    @Override
    protected void onCacheUpdated(String jsonString) {
        if (jsonString != null) {
            try {
                // A failed parse leaves an empty map; a null string keeps the current one.
                mTrafficCache = getGson().fromJson(jsonString, mCacheType);
                KLog.debug(TAG, "Loaded cache, %d entries", mTrafficCache.size());
            } catch (Exception e) {
                KLog.error(TAG, "Unable to read cache: " + jsonString, e);
                mTrafficCache = new TreeMap<>();
            }
        }
    }

    @Override
    protected boolean onUpdate(KUpdateFlags updateFlags, boolean forced) {
        recordTraffic();
        return isCacheWriteDue();
    }

    private boolean isCacheWriteDue() {
        long now = System.currentTimeMillis();
        // The gap must be strictly more than 60000 ms: with a write at 0, a check at 60000 is not
        // due, but at 60001 it is due and the time resets.
        boolean res = now - mLastCacheWrite > 60000;
        if (res) {
            mLastCacheWrite = now;
        }
        return res;
    }

    @Override
    protected String serializeState(Gson gson) {
        // Keys sort ascending, so the smallest keys go first; with 62 entries, two are removed,
        // leaving 60.
        while (mTrafficCache.size() > MAX_CACHE_DAYS) {
            mTrafficCache.pollFirstEntry();
        }
        return gson.toJson(mTrafficCache, mCacheType);
    }

    public int getTxRate() {
        long bytes = TrafficStats.getTotalTxBytes();
        long now = System.currentTimeMillis();
        long value = 0;
        // The first call only stores a baseline and returns 0. For example, 1,000,000 more bytes
        // over 2000 ms gives 500000 bytes per second.
        if (mLastCurrentTotalTxBytes != 0L) {
            value = (int) ((bytes-mLastCurrentTotalTxBytes) / ((now-mLastCurrentTotalTxDate)/1000f));
        }
        mLastCurrentTotalTxBytes = bytes;
        mLastCurrentTotalTxDate = now;
        return (int)value;
    }

    public int getRxRate() {
        long bytes = TrafficStats.getTotalRxBytes();
        long now = System.currentTimeMillis();
        long value = 0;
        if (mLastCurrentTotalRxBytes != 0L) {
            value = (int) ((bytes-mLastCurrentTotalRxBytes) / ((now-mLastCurrentTotalRxDate)/1000f));
        }
        mLastCurrentTotalRxBytes = bytes;
        mLastCurrentTotalRxDate = now;
        return (int)value;
    }

    private void recordTraffic() {
        b_2 now = new b_2();
        TrafficService$TrafficInfo info = getTrafficInfo(now);

        long totalRxBytes = TrafficStats.getTotalRxBytes();
        long totalTxBytes = TrafficStats.getTotalTxBytes();
        long mobileRxBytes = TrafficStats.getMobileRxBytes();
        long mobileTxBytes = TrafficStats.getMobileTxBytes();

        if (mHasLastCounters) {
            info.addTraffic(
                    totalRxBytes - mLastTotalRxBytes,
                    totalTxBytes - mLastTotalTxBytes,
                    mobileRxBytes - mLastMobileRxBytes,
                    mobileTxBytes - mLastMobileTxBytes);
        }
        mHasLastCounters = true;

        mLastTotalRxBytes = totalRxBytes;
        mLastTotalTxBytes = totalTxBytes;
        mLastMobileRxBytes = mobileRxBytes;
        mLastMobileTxBytes = mobileTxBytes;

        synchronized (mLock) {
            // The put is needed because getTrafficInfo may return a new object that is not yet in
            // the map.
            mTrafficCache.put(toCacheKey(now), info);
        }
    }

    public TrafficService$TrafficInfo getTrafficInfo(b_2 date) {
        int cacheKey = toCacheKey(date);
        synchronized (mLock) {
            try {
                // Keys of another type make the lookup throw ClassCastException; the map is then
                // emptied and a fresh info is returned.
                if (mTrafficCache.containsKey(cacheKey)) {
                    return mTrafficCache.get(cacheKey);
                }
            } catch (ClassCastException e) {
                KLog.warn(TAG, "Recreating cache as current is corrupted");
                mTrafficCache = new TreeMap<>();
            }
        }
        return new TrafficService$TrafficInfo();
    }

    private int toCacheKey(b_2 date) {
        // For example, f() = 5 and h() = 42 give 5042; distinct pairs stay distinct while h() is
        // 0..999.
        return date.f()*1000+date.h();
    }

}
