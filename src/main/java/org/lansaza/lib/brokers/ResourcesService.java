/*
 * Samples CPU load and frequency, memory and filesystem usage on demand, each in a holder object
 * that the service reuses between calls. Each getter resamples its holder only when the holder's
 * timestamp is more than 2666 ms old and otherwise returns the cached values, so callers polling
 * quickly share one snapshot. The holders expose that timestamp to the service directly, and the
 * lifecycle callbacks do no work.
 */
package org.lansaza.lib.brokers;

import android.app.ActivityManager;
import android.content.Context;
import android.os.StatFs;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.lansaza.lib.KLog;
import org.lansaza.lib.KUpdateFlags;

/**
 * KService responsible for tracking device's resources
 */
public class ResourcesService extends KService {
    static final String TAG = KLog.makeLogTag(ResourcesService.class);

    /**
     * Removes the "cpu" label and the spaces after it from the first /proc/stat line, leaving the
     * counters separated by single spaces.
     */
    static final Pattern sCpuPattern = Pattern.compile("cpu[ ]+");

    private final ResourcesService.CpuInfo mCpuInfo;
    private final ResourcesService.MemInfo mMemInfo;
    private final HashMap<String, ResourcesService.FsInfo> mFsStats;

    /**
     * Data class with CPU information
     */
    public static class CpuInfo {
        /**
         * Indices into those counters are user, nice, system and idle, so nice at index 1 is
         * skipped; "100 5 50 850" gives user 100, system 50 and idle 850.
         */
        private static final int STAT_USR = 0;
        private static final int STAT_SYS = 2;
        private static final int STAT_IDLE = 3;

        long mLastUpdate;
        private int mFreqMax;
        private int mFreqMin;
        private int mFreqCur;
        /**
         * Start and end hold the previous and latest samples, and every percentage covers the
         * interval between them.
         */
        private long mStartUsr;
        private long mStartSys;
        private long mStartIdle;
        private long mEndUsr;
        private long mEndSys;
        private long mEndIdle;

        /**
         * Initialize the object
         */
        CpuInfo() {
            mLastUpdate = 0;
            mFreqMax = mFreqMin = mFreqCur = 0;
            mStartUsr = mStartSys = mStartIdle = 0;
            mEndUsr = mEndSys = mEndIdle = 0;
        }

        /**
         * Helping to read a CPU Frequency data
         *
         * @param fileName frequency data file
         * @return the freq in MHz
         * @throws IOException if unable to read the file
         */
        private int readFrequency(String fileName) throws IOException {
            int freq = 0;
            String freqLine;
            RandomAccessFile cpuInfoFile;
            String path = "/sys/devices/system/cpu/cpu0/cpufreq/" + fileName;
            // The file holds one number, which is divided by 1000 for MHz, so "1800000" gives
            // 1800. An empty file makes readLine return null, parseLong then throws, and that is
            // rethrown as IOException.
            cpuInfoFile = new RandomAccessFile(path, "r");
            try {
                freqLine = cpuInfoFile.readLine();
                freq = (int) Long.parseLong(freqLine) / 1000;
            } catch (NumberFormatException e) {
                throw new IOException(e);
            } finally {
                cpuInfoFile.close();
            }
            return freq;
        }

        /**
         * Totals sum only user, system and idle ticks, so the percentages are shares of that sum.
         */
        private long getStartTotal() {
            return mStartUsr + mStartSys + mStartIdle;
        }

        private long getEndTotal() {
            return mEndUsr + mEndSys + mEndIdle;
        }

        /**
         * Fetch data from /proc/stat and /sys/devices/system/cpu/cpu0
         */
        final void update() {
            // The timestamp is set before any read, so a failed sample still counts toward the
            // service's throttle. On the first call start becomes all zero, so the first
            // percentages cover the time since boot.
            mLastUpdate = System.currentTimeMillis();
            mStartUsr = mEndUsr;
            mStartSys = mEndSys;
            mStartIdle = mEndIdle;

            try {
                Matcher m;
                String statLine;
                RandomAccessFile statFile;

                statFile = new RandomAccessFile("/proc/stat", "r");
                try {
                    m = sCpuPattern.matcher(statFile.readLine());
                } finally {
                    statFile.close();
                }
                statLine = m.replaceFirst("");

                String[] stats = statLine.split(" ");

                mEndUsr = Long.parseLong(stats[STAT_USR]);
                mEndSys = Long.parseLong(stats[STAT_SYS]);
                mEndIdle = Long.parseLong(stats[STAT_IDLE]);

                mFreqCur = readFrequency("scaling_cur_freq");
                // Max and min are read only while they are zero, so after one success they stay
                // fixed; the current frequency is read every time.
                if (mFreqMax == 0) {
                    mFreqMax = readFrequency("cpuinfo_max_freq");
                }
                if (mFreqMin == 0) {
                    mFreqMin = readFrequency("cpuinfo_min_freq");
                }
            } catch (IOException e) {
                KLog.debug(TAG, "Unable to get cpu info: %s", e.getMessage());
            }
        }

        /**
         * Getting idle time percent
         *
         * @return percent of CPU idle
         */
        public int getIdlePercent() {
            // For start 100/50/850 and end 160/90/1150 (user/system/idle), the deltas 60, 40 and
            // 300 over 400 give a factor of 0.25, busy 25 and idle 75.
            float factor = 100.0f / (getEndTotal() - getStartTotal());
            return 100 - Math.round((mEndUsr - mStartUsr + (mEndSys - mStartSys)) * factor);
        }

        /**
         * Each share is rounded separately, so user, system and idle may not add up to exactly
         * 100; the example above gives 15 and 10.
         */
        public int getUserPercent() {
            return Math.round(100.0f / (getEndTotal() - getStartTotal()) * (mEndUsr - mStartUsr));
        }

        public int getSystemPercent() {
            return Math.round(100.0f / (getEndTotal() - getStartTotal()) * (mEndSys - mStartSys));
        }

        /**
         * Getting the highest running frequency
         *
         * @return MHz
         */
        public int getMaxFreq() {
            return mFreqMax;
        }

        /**
         * Getting the lowest running frequency
         *
         * @return MHz
         */
        public int getMinFreq() {
            return mFreqMin;
        }

        /**
         * Getting the current CPU frequency
         *
         * @return MHz
         */
        public int getCurFreq() {
            return mFreqCur;
        }
    }

    /**
     * Data class with Filesystem information
     */
    public static class FsInfo {
        long mLastUpdate = 0;
        private StatFs mStatFs = null;

        final void update(String path) {
            mLastUpdate = System.currentTimeMillis();
            try {
                // The StatFs is created on first use and restat afterwards. On
                // IllegalArgumentException the last successful stats stay, and if none ever
                // succeeded the getters return 0.
                if (mStatFs == null) {
                    mStatFs = new StatFs(path);
                } else {
                    mStatFs.restat(path);
                }
            } catch (IllegalArgumentException e) {
                KLog.info(TAG, "Unable to update FS Info: " + e.getMessage());
            }
        }

        /**
         * Integer division to MiB drops any remainder below 1 MiB.
         */
        public long getAvailableMb() {
            return mStatFs != null ? mStatFs.getAvailableBytes() / 1024 / 1024 : 0;
        }

        public long getUsedMb() {
            return mStatFs != null ?
                    (mStatFs.getTotalBytes() - mStatFs.getAvailableBytes()) / 1024 / 1024 : 0;
        }

        public long getTotalMb() {
            return mStatFs != null ? mStatFs.getTotalBytes() / 1024 / 1024 : 0;
        }
    }

    /**
     * Data class with memory information
     */
    public static class MemInfo {
        ActivityManager.MemoryInfo mMemoryInfo;
        long mLastUpdate;

        MemInfo() {
            // The object is reused and refilled in place by getMemoryInfo; until the first update
            // its fields are 0, so all the getters return 0.
            mMemoryInfo = new ActivityManager.MemoryInfo();
            mLastUpdate = 0;
        }

        final void update(Context context) {
            mLastUpdate = System.currentTimeMillis();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            am.getMemoryInfo(mMemoryInfo);
        }

        public int getAvailableMb() {
            return (int) (mMemoryInfo.availMem / 1024 / 1024);
        }

        public int getUsedMb() {
            return (int) ((mMemoryInfo.totalMem - mMemoryInfo.availMem) / (1024 * 1024));
        }

        public int getTotalMb() {
            return (int) (mMemoryInfo.totalMem / 1024 / 1024);
        }
    }


    public ResourcesService(KServiceManager serviceManager, ServiceType type) {
        super(serviceManager, type);
        mCpuInfo = new CpuInfo();
        mMemInfo = new MemInfo();
        mFsStats = new HashMap<>();
        onEnabledChanged(isInitialized());
    }

    public CpuInfo getCpuInfo() {
        // mLastUpdate starts at 0, so the first call always samples.
        if ((System.currentTimeMillis() - mCpuInfo.mLastUpdate) > 2666L) {
            mCpuInfo.update();
        }
        return (mCpuInfo);
    }

    public FsInfo getFsInfo(String path) {
        FsInfo fsInfo;
        // One FsInfo is kept per distinct path string for the service's life, each with its own
        // throttle.
        if (!mFsStats.containsKey(path)) {
            fsInfo = new FsInfo();
            mFsStats.put(path, fsInfo);
        } else {
            fsInfo = mFsStats.get(path);
        }

        if ((System.currentTimeMillis() - fsInfo.mLastUpdate) > 2666L) {
            fsInfo.update(path);
        }
        return (fsInfo);
    }

    public MemInfo getMemInfo() {
        if ((System.currentTimeMillis() - mMemInfo.mLastUpdate) > 2666L) {
            mMemInfo.update(getContext());
        }
        return mMemInfo;
    }

    /**
     * Empty: values are only read on demand through the getters.
     */
    @Override
    protected void onEnabledChanged(boolean enabled) {

    }

    @Override
    protected boolean refresh(KUpdateFlags flags, boolean force) {
        return false;
    }

}
