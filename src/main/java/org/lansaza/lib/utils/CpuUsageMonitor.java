/*
 * Samples CPU load and per-core frequencies into static fields, which the getters then read;
 * updateStats must be called for any figures to change. Below Android O it reads the aggregate
 * line of /proc/stat and keeps the current and previous user, system and idle tick counts, and the
 * getters turn the differences into percentages. From O onward it instead derives a load from
 * where each core's current frequency sits between that core's minimum and maximum. It stores
 * ready-made percentages in the same fields, and the getters return them as they are. The core
 * count and the min and max frequencies are read from sysfs once and cached.
 */
package org.lansaza.lib.utils;

import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

import org.lansaza.lib.AppEnvironment;
import org.lansaza.lib.AppLogger;

public class CpuUsageMonitor {

    private static final String TAG = AppLogger.tagFor(CpuUsageMonitor.class);

    /**
     * -1 means not counted yet. A count of 0 is also not cached, so the directory is listed again
     * on the next call.
     */
    private static int cpuCount = -1;

    /**
     * Below O these hold cumulative ticks from /proc/stat; from O on they hold percentages set in
     * updateStats.
     */
    private static long idleTime = 0;
    private static long userTime = 0;
    private static long systemTime = 0;

    /**
     * The sample before the latest one. Before a second update these are 0, so the deltas cover
     * everything since boot.
     */
    private static long prevIdleTime = 0;
    private static long prevUserTime = 0;
    private static long prevSystemTime = 0;

    /**
     * Frequencies in MHz, because readFreqFile divides the kHz values in the cpufreq files by
     * 1000. A failed read stores 0.
     */
    private static int[] curFreqs;
    private static int[] maxFreqs;
    private static int[] minFreqs;

    /**
     * The idle share in percent, as ResourceBroker's getIdle hands it to rm(cidle).
     */
    public static int getTotalUsagePercent() {
        if( AppEnvironment.isSdkAtLeast(Build.VERSION_CODES.O)){
            return (int)idleTime;
        } else {
            // Example: deltas of user 30, system 10 and idle 60 give 100 - round(1.0 * 40) = 60.
            // With no change between samples the float division gives Infinity, times 0 gives NaN,
            // and Math.round(NaN) is 0, so the result is 100.
            return 100 - Math.round(100.0f / (getTotalTime() - getPrevTotalTime()) * ((systemTime - prevSystemTime) + (userTime - prevUserTime)));
        }
    }

    public static int getUserPercent() {
        if( AppEnvironment.isSdkAtLeast(Build.VERSION_CODES.O)){
            return (int)userTime;
        } else {
            // Same formula with only the user delta; zero total change gives 0.
            return Math.round(100.0f / (getTotalTime() - getPrevTotalTime()) * (userTime - prevUserTime));
        }
    }

    private static long getTotalTime() {
        return idleTime + userTime + systemTime;
    }

    public static int getSystemPercent() {
        if( AppEnvironment.isSdkAtLeast(Build.VERSION_CODES.O)){
            return (int)systemTime;
        } else {
            return Math.round(100.0f / (getTotalTime() - getPrevTotalTime()) * (systemTime - prevSystemTime));
        }
    }

    public static int getCpuCount() {
        if (cpuCount>=1) {
            return cpuCount;
        }

        class CpuFilter implements FileFilter {
            @Override
            public boolean accept(File pathname) {
                //Check if filename is "cpu", followed by a number
                return Pattern.matches("cpu[0-9]+", pathname.getName());
            }
        }

        try {
            // cpu followed by any number matches, so cpu10 and above are counted. An unreadable
            // directory makes listFiles return null, and the resulting exception falls back to
            // availableProcessors.
            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(new CpuFilter());
            cpuCount = files.length;
        } catch(Exception e) {
            cpuCount = Runtime.getRuntime().availableProcessors();
        }
        return cpuCount;
    }

    public static int getCurrentFreq(int cpu) {
        if (cpu >= getCpuCount()) {
            return 0;
        }
        if (curFreqs==null) {
            return 0;
        }
        return curFreqs[cpu];
    }

    public static int getMaxFreq(int cpu) {
        if (cpu >= getCpuCount()) {
            return 0;
        }
        // All cores are read on the first call. A failed read stays 0 for the rest of the process,
        // because the array is never rebuilt.
        if (maxFreqs==null) {
            int n = getCpuCount();
            maxFreqs = new int[n];
            for (int i = 0; i < n; i++) {
                maxFreqs[i] = readMaxFreq(i);
            }
        }
        return maxFreqs[cpu];
    }

    public static int getMinFreq(int cpu) {
        if (cpu >= getCpuCount()) {
            return 0;
        }

        if (minFreqs==null) {
            int n = getCpuCount();
            minFreqs = new int[n];
            for (int i = 0; i < n; i++) {
                minFreqs[i] = readMinFreq(i);
            }
        }
        return minFreqs[cpu];
    }

    private static long getPrevTotalTime() {
        return prevIdleTime + prevUserTime + prevSystemTime;
    }

    private static int readFreqFile(String path) {
        // Returns 0 on any failure, logged, including a missing file or an empty first line.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path)), 1000 )) {
            return Integer.parseInt(reader.readLine()) / 1000;
        } catch (Exception ex) {
            AppLogger.warnWithException(TAG, "Unable to read file: " + path, ex);
            return 0;
        }
    }

    /**
     * Synchronized on the class, so two updates never interleave their writes. The getters are not
     * synchronized.
     */
    public synchronized static void updateStats(){
        int n = getCpuCount();
        // Sized from the core count at the first update and never resized.
        if (curFreqs==null) {
            curFreqs = new int[n];
        }
        for(int i= 0; i < n; i++) {
            curFreqs[i] = readCurFreq(i);
        }

        if (!AppEnvironment.isSdkAtLeast(Build.VERSION_CODES.O)) {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/stat")), 8096)) {
                // The first line of /proc/stat is the all-CPU total, "cpu user nice system idle
                // ...", so items 1, 3 and 4 are user, system and idle; nice, iowait and later
                // columns are left out.
                String[] items = reader.readLine().split(" +");
                // The previous sample shifts only after a line has been read, so a failed open or
                // read keeps both samples.
                prevIdleTime = idleTime;
                prevUserTime = userTime;
                prevSystemTime = systemTime;
                userTime = Long.parseLong(items[1]);
                systemTime = Long.parseLong(items[3]);
                idleTime = Long.parseLong(items[4]);
            } catch (Exception ex) {
                AppLogger.warn(TAG, "Unable to read /proc/stat: " + ex.getMessage());
            }
        } else {
            float maxVal=0;
            for(int i= 0; i < n; i++) {
                int min = getMinFreq(i);
                int max = getMaxFreq(i);
                int cur  = getCurrentFreq(i);
                // Where cur sits between min and max, as a percentage: min 300, max 1800, cur 1050
                // gives 50. A CPU whose min and max read equal counts as 0.
                float usage = max > min ? (100f / (max-min)) * (cur - min) : 0f;
                // Running mean over cores: usages 50 then 100 give 50 after i=0, then (50*1+100)/2
                // = 75.
                maxVal =  ((maxVal * i) + usage) / (i+1);
            }
            // A mean of 75 becomes 7.5, so user is 7, system is (int)67.5 = 67 and idle is 26.
            // User and system split the mean load roughly 1:9.
            maxVal = maxVal/10;
            userTime = (int) maxVal;
            systemTime = (int) (maxVal*9);
            idleTime = Math.max(0, 100 - systemTime - userTime);
        }
    }

    private static int readCurFreq(int cpu) {
        return readFreqFile("/sys/devices/system/cpu/cpu" + cpu + "/cpufreq/scaling_cur_freq");
    }

    private static int readMaxFreq(int cpu) {
        return readFreqFile("/sys/devices/system/cpu/cpu" + cpu + "/cpufreq/cpuinfo_max_freq");
    }

    private static int readMinFreq(int cpu) {
        return readFreqFile("/sys/devices/system/cpu/cpu" + cpu + "/cpufreq/cpuinfo_min_freq");
    }

}
