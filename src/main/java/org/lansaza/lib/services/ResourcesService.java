/*
 * Samples CPU, memory and file system figures when asked, not on the update cycle: onUpdate
 * reports no change and onVisibilityChanged does nothing. Each getter returns a long-lived holder
 * and refreshes it first only when more than 2666 ms have passed since its last refresh. Reads
 * within that window therefore see the same figures. CPU usage is the difference between two
 * consecutive reads of /proc/stat; frequencies come from cpu0's cpufreq files, memory from
 * ActivityManager, and file systems from one StatFs per path kept in mFsStats.
 */
package org.lansaza.lib.services;

import android.app.ActivityManager;
import android.content.Context;
import android.os.StatFs;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;

import org.lansaza.lib.KLog;
import org.lansaza.lib.KUpdateFlags;

public class ResourcesService extends KService {

    static final String TAG = KLog.makeLogTag(ResourcesService.class);

    /**
     * Every caller gets these same instances, and their fields change in place on refresh.
     */
    private final CpuInfo mCpuInfo;
    private final MemInfo mMemInfo;
    private final HashMap<String,FsInfo> mFsStats;

    public ResourcesService(KServiceManager manager, ServiceType type) {
        super(manager, type);
        mCpuInfo = new CpuInfo();
        mMemInfo = new MemInfo();
        mFsStats = new HashMap<>();
        onVisibilityChanged(isVisible());
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {

    }

    @Override
    protected boolean onUpdate(KUpdateFlags flags, boolean init) {
        return false;
    }

    /**
     * mLastUpdate starts at 0, so the first call always refreshes.
     */
    public CpuInfo getCpuInfo() {
        if (System.currentTimeMillis() - mCpuInfo.mLastUpdate > 2666) {
            mCpuInfo.update();
        }
        return mCpuInfo;
    }

    public MemInfo getMemInfo() {
        if (System.currentTimeMillis() - mMemInfo.mLastUpdate > 2666) {
            mMemInfo.update(getContext());
        }
        return mMemInfo;
    }

    /**
     * A new entry has mLastUpdate 0, so it is refreshed on first lookup.
     */
    public FsInfo getFsInfo(String path) {
        if (!mFsStats.containsKey(path)) {
            mFsStats.put(path, new FsInfo());
        }
        FsInfo f = mFsStats.get(path);
        if (System.currentTimeMillis() - f.mLastUpdate > 2666) {
            f.update(path);
        }
        return f;
    }

    /**
     * The percentages cover the interval between the last two update() calls; after only one call,
     * that interval starts at zero.
     */
    public static class CpuInfo {

        /**
         * Positions after the "cpu  " prefix is removed: 0 is user, 2 system and 3 idle. Field 1,
         * nice, and the later columns are left out of every total.
         */
        private static final int STAT_USR = 0;
        private static final int STAT_SYS = 2;
        private static final int STAT_IDLE = 3;

        long mLastUpdate = 0;

        private int mFreqMax = 0;
        private int mFreqMin = 0;
        private int mFreqCur = 0;
        private long mStartUsr = 0;
        private long mStartSys = 0;
        private long mStartIdle = 0;
        private long mEndUsr = 0;
        private long mEndSys = 0;
        private long mEndIdle = 0;

        /**
         * Example: start usr 100, sys 50, idle 850 and end 160, 70, 970 give a total difference of
         * 200. That yields user 30, system 10 and idle 100 - 40 = 60. If nothing changed, 100f/0
         * is Infinity and 0 × Infinity is NaN, which Math.round turns into 0, so idle reads 100.
         */
        public int getIdlePercent() {
            return 100 - Math.round((mEndUsr - mStartUsr + mEndSys - mStartSys) * (100f / (getEndTotal() - getStartTotal())));
        }

        public int getUserPercent() {
            return Math.round(100f / (getEndTotal() - getStartTotal()) * (mEndUsr - mStartUsr));
        }

        public int getSystemPercent() {
            return Math.round(100f / (getEndTotal() - getStartTotal()) * (mEndSys - mStartSys));
        }

        public int getMaxFrequency() {
            return mFreqMax;
        }

        public int getMinFrequency() {
            return mFreqMin;
        }

        public int getCurrentFrequency() {
            return mFreqCur;
        }

        private long getStartTotal() {
            return mStartUsr + mStartSys + mStartIdle;
        }

        private long getEndTotal() {
            return mEndUsr + mEndSys + mEndIdle;
        }

        /**
         * The previous end values move into start before the read. If the read fails, start equals
         * end, which gives the zero-interval result above.
         */
        final void update() {
            mLastUpdate = System.currentTimeMillis();
            mStartUsr = mEndUsr;
            mStartSys = mEndSys;
            mStartIdle = mEndIdle;
            try (RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r")) {
                String load = reader.readLine().substring(5);
                String[] parts = load.split(" ");
                mEndUsr = Long.parseLong(parts[STAT_USR]);
                mEndSys = Long.parseLong(parts[STAT_SYS]);
                mEndIdle = Long.parseLong(parts[STAT_IDLE]);
                mFreqCur = readFrequency("scaling_cur_freq");
                // Max and min are read once and kept while non-zero; the current frequency is read
                // on every update.
                if (mFreqMax == 0) {
                    mFreqMax = readFrequency("cpuinfo_max_freq");
                }
                if (mFreqMin == 0) {
                    mFreqMin = readFrequency("cpuinfo_min_freq");
                }
            } catch (IOException e) {
                KLog.d(TAG, "Unable to get cpu info: %s", e.getMessage());
            }
        }

        /**
         * The cast binds before the division. cpufreq files hold kHz, so "1800000" becomes 1800,
         * that is MHz.
         */
        private int readFrequency(String postfix) throws IOException {
            String file = "/sys/devices/system/cpu/cpu0/cpufreq/" + postfix;
            RandomAccessFile reader = new RandomAccessFile(file, "r");
            int ret =  (int)Long.parseLong(reader.readLine()) / 1000;
            reader.close();
            return ret;
        }
    }

    /**
     * All sizes are 0 until a StatFs has been created; after that the same StatFs is refreshed
     * with restat.
     */
    public static class FsInfo {
        long mLastUpdate = 0;
        private StatFs mStatFs = null;

        /**
         * Integer division turns bytes into whole MiB, so 1,572,864 bytes gives 1.
         */
        public long getAvailableMb() {
            return mStatFs != null ? mStatFs.getAvailableBytes() / 1024 / 1024 : 0;
        }

        public long getUsedMb() {
            return mStatFs != null ? (mStatFs.getTotalBytes() - mStatFs.getAvailableBytes()) / 1024 / 1024 : 0;
        }

        public long getTotalMb() {
            return mStatFs != null ? mStatFs.getTotalBytes() / 1024 / 1024 : 0;
        }

        /**
         * mLastUpdate is set before the call that can fail, so a bad path is retried only after
         * 2666 ms. A failed restat keeps the old figures.
         */
        final void update(String mount) {
            mLastUpdate = System.currentTimeMillis();
            try {
                if (mStatFs == null) {
                    mStatFs = new StatFs(mount);
                } else {
                    mStatFs.restat(mount);
                }
            } catch (IllegalArgumentException ex) {
                KLog.w(TAG, "Unable to update FS Info: "+ ex.getMessage());
            }
        }
    }

    /**
     * All figures read 0 until the first update, because a new MemoryInfo has zero fields.
     */
    public static class MemInfo {

        ActivityManager.MemoryInfo mMemoryInfo = new ActivityManager.MemoryInfo();
        long mLastUpdate = 0;

        public int getAvailableMb() {
            // Divides to MiB before the int cast, so large byte counts do not overflow the int.
            return (int) (mMemoryInfo.availMem / 1024 / 1024);
        }

        public int getUsedMb() {
            return (int) ((mMemoryInfo.totalMem - mMemoryInfo.availMem) / 1024 / 1024);
        }

        public int getTotalMb() {
            return (int) (mMemoryInfo.totalMem / 1024 / 1024);
        }

        final void update(Context ctx) {
            mLastUpdate = System.currentTimeMillis();
            ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mMemoryInfo);
        }
    }

}
