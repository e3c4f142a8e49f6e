/*
 * Serves cached snapshots of CPU, memory and per-path filesystem figures, each refreshed lazily
 * when a getter finds it older than 8000 / 3 ms (2666 ms after integer division). Each getter
 * hands back the same holder object it keeps, so a caller that holds on to it sees new values
 * after any later refresh by another caller. Memory and filesystem sizes are reported in whole
 * MiB, truncated by integer division.
 */
package org.lansaza.lib.brokers;

import android.app.ActivityManager;
import android.content.Context;
import android.os.StatFs;

import org.lansaza.lib.AppLogger;
import org.lansaza.lib.utils.CpuUsageMonitor;

import java.util.HashMap;

public class ResourceBroker extends BaseBroker {
    private static final String TAG = AppLogger.tagFor(ResourceBroker.class);

    /**
     * Holders start with mLastUpdate at 0, so the first call to each getter always refreshes
     * before returning.
     */
    private final ResourceBroker.CpuInfo mCpuInfo = new ResourceBroker.CpuInfo();
    private final ResourceBroker.MemInfo mMemInfo = new ResourceBroker.MemInfo();
    /**
     * Keyed by the exact path string, so two spellings of one mount get separate holders and
     * separate refreshes.
     */
    private final HashMap<String,ResourceBroker.FsInfo> mFsStats = new HashMap<>();

    public static class CpuInfo {

        private long mLastUpdate = 0;

        /**
         * Only asks CpuUsageMonitor to resample; the getters below read CpuUsageMonitor's own
         * static state rather than anything stored here.
         */
        private void update() {
            mLastUpdate = System.currentTimeMillis();
            CpuUsageMonitor.updateStats();
        }

        public int getIdle() {
            return CpuUsageMonitor.getTotalUsagePercent();
        }

        public int getCurrentFrequency() {
            return CpuUsageMonitor.getCurrentFreq(0);
        }

        public int getMaxFrequency() {
            return CpuUsageMonitor.getMaxFreq(0);
        }

        public int getMinFrequency() {
            return CpuUsageMonitor.getMinFreq(0);
        }

        public int getUser() {
            return CpuUsageMonitor.getUserPercent();
        }

        public int getSystem() {
            return CpuUsageMonitor.getSystemPercent();
        }
    }

    public static class MemInfo {
        ActivityManager.MemoryInfo mMemoryInfo = new ActivityManager.MemoryInfo();

        private long mLastUpdate = 0;

        /**
         * Fills the reused mMemoryInfo in place; if no ActivityManager is returned, the previous
         * (or initially zeroed) values stay in place.
         */
        private void update(Context context) {
            mLastUpdate = System.currentTimeMillis();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                activityManager.getMemoryInfo(mMemoryInfo);
            }
        }

        public int getFree() {
            // Bytes to MiB, e.g. an availMem of 3,221,225,472 bytes gives 3072.
            return (int)(mMemoryInfo.availMem / 1024 / 1024);
        }

        public int getTotal() {
            return (int)(mMemoryInfo.totalMem / 1024 / 1024);
        }

        public int getUsed() {
            return (int)((mMemoryInfo.totalMem - mMemoryInfo.availMem) / 1024 / 1024);
        }
    }

    public static class FsInfo {
        private long mLastUpdate = 0;

        private StatFs mStatFs = null;

        private void update(String path) {
            // Stamped before the attempt, so a path that fails is not retried until the interval
            // passes again.
            mLastUpdate = System.currentTimeMillis();
            // An fs path might not be valid and throw IllegalArgumentException when calling "new StatFs(path)"
            try {
                // The StatFs object is created once and then restat'ed for later refreshes; if the
                // first creation throws, mStatFs stays null and all three getters return 0.
                if (mStatFs == null) {
                    mStatFs = new StatFs(path);
                } else {
                    mStatFs.restat(path);
                }
            } catch (IllegalArgumentException e) {
                AppLogger.warn(getTag(),"Unable to update FS Info: " + e.getMessage());
            }
        }

        public long getFree() {
            if (mStatFs != null) {
                return mStatFs.getAvailableBytes() / 1024 / 1024;
            }
            return 0;
        }

        public long getTotal() {
            if (mStatFs != null) {
                return mStatFs.getTotalBytes() / 1024 / 1024;
            }
            return 0;
        }

        public long getUsed() {
            if (mStatFs != null) {
                return (mStatFs.getTotalBytes() - mStatFs.getAvailableBytes()) / 1024 / 1024;
            }
            return 0;
        }
    }

    /**
     * System constructor
     *
     * @param manager {@link BrokerManager} instance
     */
    ResourceBroker(BrokerManager manager) {
        super(manager);
        // onEnabledChanged has an empty body here, so this call has no effect.
        onEnabledChanged(isPaused());
    }

    static String getTag() {
        return TAG;
    }

    @Override
    protected void onEnabledChanged(boolean paused) {
    }

    @Override
    protected void stopObserving() {
    }

    public ResourceBroker.CpuInfo getCpuInfo() {
        long millis = System.currentTimeMillis() - mCpuInfo.mLastUpdate;
        if (millis > 8000 / 3) {
            mCpuInfo.update();
        }
        return mCpuInfo;
    }

    public ResourceBroker.FsInfo getFilesystemInfo(String path) {
        // A new holder has mLastUpdate 0, which forces an update on this same call.
        if (!mFsStats.containsKey(path)) {
            mFsStats.put(path, new ResourceBroker.FsInfo());
        }
        ResourceBroker.FsInfo fsInfo = mFsStats.get(path);
        long millis = System.currentTimeMillis() - fsInfo.mLastUpdate;
        if (millis > 8000 / 3) {
            fsInfo.update(path);
        }
        return fsInfo;
    }

    public ResourceBroker.MemInfo getMemoryInfo() {
        long millis = System.currentTimeMillis() - mMemInfo.mLastUpdate;
        if (millis > 8000 / 3) {
            // Uses the broker's Context from BaseBroker to reach the ActivityManager.
            mMemInfo.update(getContext());
        }
        return mMemInfo;
    }
}
