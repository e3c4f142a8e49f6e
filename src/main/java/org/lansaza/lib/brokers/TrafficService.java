package org.lansaza.lib.brokers;

import android.content.Intent;
import android.net.TrafficStats;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.TreeMap;

import org.a.a.b_2;
import org.lansaza.lib.KLog;
import org.lansaza.lib.KUpdateFlags;

/**
 * KService tracking the amount of data sent and received over the network
 */
public class TrafficService extends KService {
    private static final String TAG = KLog.makeLogTag(TrafficService.class);

    /**
     * The cache keeps at most 60 entries. It is trimmed only when the state is serialized.
     */
    private static final int MAX_CACHE_DAYS = 60;
    /**
     * Generic types are erased at run time, so Gson needs this TypeToken to rebuild Integer keys
     * and TrafficInfo values.
     */
    private Type mCacheType = new TypeToken<TreeMap<Integer, TrafficInfo>>(){}.getType();

    private long mLastCacheWrite = 0;
    private TreeMap<Integer, TrafficInfo> mTrafficCache;

    private long mLastTotalRxBytes = 0;
    private long mLastTotalTxBytes = 0;
    private long mLastMobileRxBytes = 0;
    private long mLastMobileTxBytes = 0;

    // Fields required for immediate tx/rx rate
    private long mLastCurrentTotalRxBytes = 0;
    private long mLastCurrentTotalRxDate = 0;
    private long mLastCurrentTotalTxBytes = 0;
    private long mLastCurrentTotalTxDate = 0;
    private long mLastCurrentMobileRxBytes = 0;
    private long mLastCurrentMobileRxDate = 0;
    private long mLastCurrentMobileTxBytes = 0;
    private long mLastCurrentMobileTxDate = 0;

    /**
     * Contains information about the sent/received data
     */
    public static class TrafficInfo {

        @SerializedName(value = "total_rx")
        private long mTotalRxBytes = 0;
        @SerializedName(value = "total_tx")
        private long mTotalTxBytes = 0;
        @SerializedName(value = "mobile_rx")
        private long mMobileRxBytes = 0;
        @SerializedName(value = "mobile_tx")
        private long mMobileTxBytes = 0;

        /**
         * Add increments
         *
         * @param rxTotal    received bytes
         * @param txTotal    transmitted bytes
         * @param rxMobile   received bytes (using mobile)
         * @param txMobile   transmitted bytes (using mobile)
         */
        final void addDelta(long rxTotal, long txTotal, long rxMobile, long txMobile) {
            mTotalRxBytes += rxTotal;
            mTotalTxBytes += txTotal;
            mMobileRxBytes += rxMobile;
            mMobileTxBytes += txMobile;
        }

        /**
         * Add info
         *
         * @param otherInfo   the info to be added
         */
        final void addInfo(TrafficInfo otherInfo) {
            mTotalRxBytes += otherInfo.mTotalRxBytes;
            mTotalTxBytes += otherInfo.mTotalTxBytes;
            mMobileRxBytes += otherInfo.mMobileRxBytes;
            mMobileTxBytes += otherInfo.mMobileTxBytes;
        }

        /**
         * @return total bytes received
         */
        public long getTotalRxBytes() {
            return mTotalRxBytes;
        }

        /**
         * @return total bytes transmitted
         */
        public long getTotalTxBytes() {
            return mTotalTxBytes;
        }

        /**
         * @return received bytes using mobile
         */
        public long getMobileRxBytes() {
            return mMobileRxBytes;
        }

        /**
         * @return transmitted bytes using mobile
         */
        public long getMobileTxBytes() {
            return mMobileTxBytes;
        }

    }

    public TrafficService(KServiceManager serviceManager, ServiceType serviceType) {
        super(serviceManager, serviceType);
        // Every access to mTrafficCache synchronizes on TAG. TAG is a static string, so the lock
        // is shared by all instances.
        synchronized (TAG) {
            mTrafficCache = new TreeMap<>();
        }
    }

    private int getCacheKey(b_2 date) {
        // Computed as g()*1000 + i(), e.g. g()=7 and i()=45 give 7045. Keys stay distinct and sort
        // like the pairs only while i() is between 0 and 999.
        return date.g()*1000 + date.i();
    }

    /**
     * Gets the amount of traffic from cache by a given date
     *
     * @param date the day to look up
     * @return the cached info, or a new empty one if none is cached
     */
    private TrafficInfo getTrafficInfo(b_2 date) {
        // Returns the cached object itself, so callers that mutate it change the cache. A missing
        // key gives a fresh instance that is not stored.
        int cacheKey = getCacheKey(date);
        synchronized (TAG) {
            try {
                if (mTrafficCache.containsKey(cacheKey)) {
                    return mTrafficCache.get(cacheKey);
                }
            } catch (ClassCastException e) {
                KLog.warning(TAG, "Recreating cache as current is corrupted");
                mTrafficCache = new TreeMap<>();
            }
        }
        return new TrafficInfo();
    }

    /**
     * Checks if is worth to write the cache. It is performed on intent triggers to avoid or reduce
     * possible constant writes.
     *
     * @return true if the cache should be written now
     */
    private boolean shouldWriteCache() {
        // Check if the cache should be written only max 1 time per 10 min
        long currentTime = System.currentTimeMillis();
        // 600000 ms is 10 minutes. A true result also resets the timer, so the caller must write
        // whenever this returns true.
        boolean shouldPublish = currentTime - mLastCacheWrite > 600000L;
        if (shouldPublish) {
            mLastCacheWrite = currentTime;
        }
        return shouldPublish;
    }

    /**
     * Sum the TrafficInfo grouped by day between the given dates
     *
     * @param start  from when should be summed
     * @param end    to when should be summed
     * @return the TrafficInfo
     */
    public TrafficInfo sumTrafficInfo(b_2 start, b_2 end) {
        TrafficInfo aggregateInfo = new TrafficInfo();
        // Keys with no cached entry add an empty TrafficInfo, so they contribute zero.
        while (start.a(end)) {
            aggregateInfo.addInfo(getTrafficInfo(start));
            start = start.a(1);
        }
        return aggregateInfo;
    }

    /**
     * Gathering traffic info and save to cache
     */
    private void recordTraffic() {
        b_2 today = new b_2();
        TrafficInfo trafficInfo = getTrafficInfo(today);

        long totalRx = TrafficStats.getTotalRxBytes();
        long totalTx = TrafficStats.getTotalTxBytes();
        long mobileRx = TrafficStats.getMobileRxBytes();
        long mobileTx = TrafficStats.getMobileTxBytes();

        // The first sample only sets the baseline. Afterwards, a counter going from 1000 to 1500
        // adds 500. Counters that are not above zero never start the deltas.
        if (mLastTotalRxBytes > 0 && mLastTotalTxBytes > 0) {
            trafficInfo.addDelta(
                    totalRx - mLastTotalRxBytes,
                    totalTx - mLastTotalTxBytes,
                    mobileRx - mLastMobileRxBytes,
                    mobileTx - mLastMobileTxBytes
            );
        }

        // Baselines live only in memory. A new instance treats its first sample as a baseline, so
        // traffic between runs is not counted.
        mLastTotalRxBytes = totalRx;
        mLastTotalTxBytes = totalTx;
        mLastMobileRxBytes = mobileRx;
        mLastMobileTxBytes = mobileTx;

        synchronized (TAG) {
            // The put is needed for a record newly created by getTrafficInfo. For an existing
            // record it stores the same object again.
            mTrafficCache.put(getCacheKey(today), trafficInfo);
        }
    }

    /**
     * @return traffic rate (in Bytes per second)
     */
    public int getTotalTxRate() {
        long currentBytes = TrafficStats.getTotalTxBytes();
        long currentTime = System.currentTimeMillis();
        // Bytes since the previous call divided by the elapsed seconds, e.g. 50000 bytes over 2000
        // ms gives 25000 B/s. The first call returns 0 and only sets the baseline. Two calls in
        // the same millisecond divide by 0f, and the cast then gives Integer.MAX_VALUE, or 0 when
        // no bytes moved.
        long txRate = mLastCurrentTotalTxBytes == 0 ? 0 : (int) ((currentBytes - mLastCurrentTotalTxBytes) / ((currentTime - mLastCurrentTotalTxDate) / 1000f));

        mLastCurrentTotalTxBytes = currentBytes;
        mLastCurrentTotalTxDate = currentTime;

        return (int) txRate;
    }

    /**
     * @return traffic rate (in Bytes per second)
     */
    public int getTotalRxRate() {
        long currentBytes = TrafficStats.getTotalRxBytes();
        long currentTime = System.currentTimeMillis();
        // Same scheme as getTotalTxRate, with its own baseline.
        long rxRate = mLastCurrentTotalRxBytes == 0 ? 0 : (int) ((currentBytes - mLastCurrentTotalRxBytes) / ((currentTime - mLastCurrentTotalRxDate) / 1000f));

        mLastCurrentTotalRxBytes = currentBytes;
        mLastCurrentTotalRxDate = currentTime;

        return (int) rxRate;
    }

    /**
     * @return traffic rate (in Bytes per second)
     */
    public int getMobileTxRate() {
        long currentBytes = TrafficStats.getMobileTxBytes();
        long currentTime = System.currentTimeMillis();
        // Same scheme as getTotalTxRate, with its own baseline.
        long txRate = mLastCurrentMobileTxBytes == 0 ? 0 : (int) ((currentBytes - mLastCurrentMobileTxBytes) / ((currentTime - mLastCurrentMobileTxDate) / 1000f));

        mLastCurrentMobileTxBytes = currentBytes;
        mLastCurrentMobileTxDate = currentTime;

        return (int) txRate;
    }

    /**
     * @return traffic rate (in Bytes per second)
     */
    public int getMobileRxRate() {
        long currentBytes = TrafficStats.getMobileRxBytes();
        long currentTime = System.currentTimeMillis();
        // Same scheme as getTotalTxRate, with its own baseline.
        long rxRate = mLastCurrentMobileRxBytes == 0 ? 0 : (int) ((currentBytes - mLastCurrentMobileRxBytes) / ((currentTime - mLastCurrentMobileRxDate) / 1000f));

        mLastCurrentMobileRxBytes = currentBytes;
        mLastCurrentMobileRxDate = currentTime;

        return (int) rxRate;
    }

    @Override
    protected void onSettingChanged(String settingValue) {
        synchronized (TAG) {
            // A null setting keeps the current cache. JSON that parses to null, or cannot be
            // parsed, gives an empty cache.
            if (settingValue != null) {
                try {
                    mTrafficCache = getGson().fromJson(settingValue, mCacheType);
                    if (mTrafficCache == null) {
                        mTrafficCache = new TreeMap<>();
                    } else {
                        KLog.debug(TAG, "Loaded cache, %d entries", mTrafficCache.size());
                    }
                } catch (Exception e) {
                    KLog.debug(TAG, "Unable to read cache: " + settingValue, e);
                    mTrafficCache = new TreeMap<>();
                }
            }
        }
    }

    @Override
    protected void onIntentReceived(KUpdateFlags updateFlags, Intent intent) {
        // Traffic is recorded on every intent, while publishing is limited to once per 10 minutes.
        recordTraffic();
        if (shouldWriteCache()) {
            publishState();
        }
    }

    @Override
    protected void onEnabledChanged(boolean enabled) {
        if (enabled) {
            recordTraffic();
        }
        // The write check runs whether the service is enabled or not.
        if (shouldWriteCache()) {
            publishState();
        }
    }

    @Override
    protected boolean refresh(KUpdateFlags updateFlags, boolean force) {
        recordTraffic();
        // This consumes the 10-minute window exactly as shouldWriteCache does elsewhere.
        return shouldWriteCache();
    }

    @Override
    protected String serializeState(Gson gson) {
        synchronized (TAG) {
            // Keep only the most recent MAX_CACHE_DAYS entries
            while (mTrafficCache.size() > MAX_CACHE_DAYS) {
                // Drops the smallest keys first.
                mTrafficCache.pollFirstEntry();
            }
        }
        return gson.toJson(mTrafficCache, mCacheType);
    }
}
