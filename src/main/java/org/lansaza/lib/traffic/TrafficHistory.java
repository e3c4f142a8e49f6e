package org.lansaza.lib.traffic;

import android.content.Context;
import android.net.TrafficStats;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.TreeMap;

import org.joda.time.DateTime;
import org.lansaza.lib.Logger;
import org.lansaza.lib.extensions.ContextExtensionsKt;

/**
 * Keeps a record of network traffic, keyed by date
 */
public class TrafficHistory extends TreeMap<Integer, TrafficInfo> {

    private final static String TAG = Logger.makeLogTag(TrafficHistory.class);

    @SerializedName("last_update")
    private long lastUpdate = 0;

    @SerializedName("last_total_rx_bytes")
    private long lastTotalRxBytes = 0;

    @SerializedName("last_total_tx_bytes")
    private long lastTotalTxBytes = 0;

    @SerializedName("last_mobile_rx_bytes")
    private long lastMobileRxBytes = 0;

    @SerializedName("last_mobile_tx_bytes")
    private long lastMobileTxBytes = 0;

    private final Object lock = new Object();

    /**
     * The key is the year times 1000 plus the day of the year, so it sorts by year first. For
     * example, 2024 with 45 gives 2024045.
     */
    private int dateKey(DateTime datetime) {
        return datetime.getYear() * 1000 + datetime.getDayOfYear();
    }

    /**
     * Returns the entry stored under the day's key or a fresh TrafficInfo. The fresh one is not
     * put into the map here; sample() stores it after adding to it.
     */
    private TrafficInfo getOrCreateInfo(DateTime timestamp) {
        TrafficInfo info;
        int key = dateKey(timestamp);

        synchronized (lock) {
            try {
                info = this.get(key);
            } catch (Exception e) {
                // Fall back to entries stored with a String key
                try {
                    info = get(String.valueOf(key));
                } catch (Exception innerError) {
                    Logger.warn(TAG, "Unable to fetch traffic info" + e.getMessage());
                    info = null;
                }
            }
            if (info != null) {
                return info;
            }
        }
        info = new TrafficInfo();

        return info;
    }

    /**
     * Sample network
     */
    private void sample(boolean sampleMobile) {
        long nowMs = System.currentTimeMillis();
        // Counters restart after a reboot
        if (lastUpdate < nowMs - SystemClock.elapsedRealtime()) {
            lastTotalTxBytes = 0;
            lastTotalRxBytes = 0;
            lastMobileRxBytes = 0;
            lastMobileTxBytes = 0;
        }
        // Samples closer than one second are skipped without touching the last values, so the next
        // delta still covers the whole interval.
        if ((nowMs - lastUpdate) < 1000) {
            return;
        }
        lastUpdate = nowMs;

        DateTime timestamp = new DateTime();
        TrafficInfo info = getOrCreateInfo(timestamp);

        long totalRxBytes = TrafficStats.getTotalRxBytes();
        long totalTxBytes = TrafficStats.getTotalTxBytes();
        long mobileRxBytes = TrafficStats.getMobileRxBytes();
        long mobileTxBytes = TrafficStats.getMobileTxBytes();

        // A zero last value means there is no baseline yet, on first run or after a reboot, so
        // only the baseline is recorded.
        if (lastTotalRxBytes > 0 && lastTotalTxBytes > 0) {
            info.addTotalBytes(totalRxBytes - lastTotalRxBytes, totalTxBytes - lastTotalTxBytes);
        }

        // Mobile baselines only advance when mobile counters are read and positive. Traffic from
        // skipped samples lands in the next delta.
        if (sampleMobile && mobileRxBytes > 0 && mobileTxBytes > 0) {
            if (lastMobileTxBytes > 0 && lastMobileRxBytes > 0) {
                info.addMobileBytes(mobileRxBytes - lastMobileRxBytes, mobileTxBytes - lastMobileTxBytes);
            }
            lastMobileRxBytes = mobileRxBytes;
            lastMobileTxBytes = mobileTxBytes;
        }

        info.updateTotals();
        info.updateSummary();

        lastTotalRxBytes = totalRxBytes;
        lastTotalTxBytes = totalTxBytes;

        // Writing under the same key is what keeps a newly created entry.
        synchronized (lock) {
            try {
                put(dateKey(timestamp), info);
            } catch (Exception e) {
                Logger.warn(TAG, "Unable to add traffic info" + e.getMessage());
            }
        }
    }

    public TrafficInfo aggregate(DateTime start, DateTime end) {
        TrafficInfo info = new TrafficInfo();

        // Adds up one entry per step, moving start by one day while it is before end. Missing keys
        // contribute a fresh TrafficInfo.
        while (start.isBefore(end)) {
            info.add(getOrCreateInfo(start));
            start = start.plusDays(1);
        }
        return info;
    }

    /**
     * Synchronized on the instance so that sample() runs one call at a time. The result is always
     * true.
     */
    public synchronized boolean update(@NonNull Context context) {
        boolean readMobileNet = ContextExtensionsKt.isMobileConnected(context);
        sample(readMobileNet);
        return true;
    }

    @Override
    @NonNull
    public String toString() {
        return String.format("TrafficInfo: %s entries", size());
    }
}
