/*
 * Serves CPU, memory and per-mount filesystem figures on demand, each backed by a cached snapshot
 * that a getter refreshes only when it is more than 2666 ms old. The broker owns one CpuInfo, one
 * MemInfo and a map of FsInfo objects keyed by mount path. Callers get these live objects, so a
 * reference they hold changes whenever a later getter refreshes it. Refreshes run on the calling
 * thread inside the getters, with no locking around the shared map or the snapshots.
 */
package org.lansaza.lib.brokers;

import android.app.ActivityManager;
import android.content.Context;
import android.os.StatFs;

import java.util.HashMap;

import org.lansaza.lib.KLog;
import org.lansaza.lib.utils.CPUHelper;

public class ResourcesBroker extends KBroker {
    private static final String TAG = KLog.makeLogTag(ResourcesBroker.class);
    private final CpuInfo mCpuInfo = new CpuInfo();
    private final MemInfo mMemInfo = new MemInfo();
    private final HashMap<String, FsInfo> mFsStats = new HashMap<>();

    ResourcesBroker(KBrokerManager brokerManager) {
        super(brokerManager);
        onVisibilityChanged(isVisible());
    }

    /**
     * Creates the FsInfo for a new mount on first request. Its mLastUpdate of 0 makes the age
     * check pass at once, so the first call always stats the path. For example, a call at t=10,000
     * ms refreshes, a call at 12,000 ms reuses that result, and a call at 12,667 ms refreshes
     * again.
     */
    public FsInfo getFsInfo(String mount) {
        if (!mFsStats.containsKey(mount)) {
            mFsStats.put(mount, new FsInfo());
        }
        FsInfo stats = mFsStats.get(mount);
        if (System.currentTimeMillis() - stats.mLastUpdate > 2666L) {
            stats.update(mount);
        }
        return stats;
    }

    public CpuInfo getCpuInfo() {
        if (System.currentTimeMillis() - mCpuInfo.mLastUpdate > 2666L) {
            mCpuInfo.update();
        }
        return mCpuInfo;

    }

    public MemInfo getMemInfo() {
        if (System.currentTimeMillis() - mMemInfo.mLastUpdate > 2666L) {
            mMemInfo.update(getContext());
        }
        return mMemInfo;

    }

    @Override
    protected void onVisibilityChanged(boolean b) {

    }

    @Override
    protected void onShutdown() {

    }

    public static class FsInfo {
        private long mLastUpdate = 0;
        private StatFs mStatFs = null;

        public long getTotalMb() {
            // Sizes are truncated to whole megabytes. Before a successful stat, or when the mount
            // path was never valid, every figure is 0.
            return (mStatFs != null) ? mStatFs.getTotalBytes() / 1024 / 1024 : 0;
        }

        public long getUsedMb() {
            return (mStatFs != null) ? (mStatFs.getTotalBytes() - mStatFs.getAvailableBytes()) / 1024 / 1024 : 0;
        }

        public long getAvailableMb() {
            return (mStatFs != null) ? mStatFs.getAvailableBytes() / 1024 / 1024 : 0;
        }

        private void update(String mount) {
            mLastUpdate = System.currentTimeMillis();
            // The timestamp is set before the stat, so a failing path is retried only after the
            // next 2666 ms window rather than on every call.
            try {
                if (mStatFs == null) {
                    mStatFs = new StatFs(mount);
                } else {
                    mStatFs.restat(mount);
                }
            } catch (IllegalArgumentException e) {
                KLog.info(TAG, "Unable to update FS Info: " + e.getMessage());
            }
        }

    }

    public static class CpuInfo {
        private long mLastUpdate = 0;

        /**
         * Refreshes the shared CPUHelper counters. The percentage and frequency getters read
         * CPUHelper directly, and the frequency getters report core 0.
         */
        private void update() {
            mLastUpdate = System.currentTimeMillis();
            CPUHelper.updateCpuStats();
        }

        public int getCurrentFrequency() {
            return CPUHelper.getCurFrequency(0);
        }

        public int getIdle() {
            return CPUHelper.getIdlePercent();
        }

        public int getSystem() {
            return CPUHelper.getSystemPercent();
        }

        public int getUser() {
            return CPUHelper.getUserPercent();
        }

        public int getMinFrequency() {
            return CPUHelper.getMinFrequency(0);
        }

        public int getMaxFrequency() {
            return CPUHelper.getMaxFrequency(0);
        }
    }

    public static class MemInfo {
        ActivityManager.MemoryInfo mMemoryInfo = new ActivityManager.MemoryInfo();
        private long mLastUpdate = 0;

        public int getTotalMb() {
            // Byte counts are truncated to whole megabytes before the int cast, so 4,294,967,296
            // bytes gives 4096.
            return (int) (mMemoryInfo.totalMem / 1024 / 1024);
        }

        public int getUsedMb() {
            return (int) ((mMemoryInfo.totalMem - mMemoryInfo.availMem) / 1024 / 1024);
        }

        public int getAvailableMb() {
            return (int) (mMemoryInfo.availMem / 1024 / 1024);
        }

        private void update(Context context) {
            mLastUpdate = System.currentTimeMillis();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                am.getMemoryInfo(mMemoryInfo);
            }
        }
    }
}
