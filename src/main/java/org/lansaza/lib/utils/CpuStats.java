/*
 * Samples CPU core frequencies and an idle, system and user split of CPU usage, which refresh()
 * recomputes into static fields that the getters then report. On Android O and later, refresh()
 * turns how far each core sits between its min and max frequency into percentages. Before O, it
 * reads cumulative tick counts from the first line of /proc/stat and keeps the previous sample, so
 * the getters can turn the difference between two refreshes into percentages. The core count and
 * the min and max frequency tables are read once and then cached.
 */
package org.lansaza.lib.utils;

import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

import org.lansaza.lib.ApiUtils;
import org.lansaza.lib.Logger;

public class CpuStats {
    private static int[] minFrequencies;
    private static int[] maxFrequencies;
    private static int[] currentFrequencies;
    /**
     * -1 marks the count as not yet read; getCpuCount reuses any cached value of at least 1.
     */
    private static int cpuCount = -1;
    private static final String TAG = Logger.getTag(CpuStats.class);

    /**
     * On O and later these hold percentages; before O they hold cumulative tick counts, with the
     * prev fields holding the sample before.
     */
    private static long idle = 0;
    private static long system = 0;
    private static long user = 0;

    private static long prevIdle = 0;
    private static long prevSystem = 0;
    private static long prevUser = 0;

    public static int getIdlePercent() {
        if (ApiUtils.isAtLeast(Build.VERSION_CODES.O)) {
            return (int)idle;
        }
        long workTick = user - prevUser + (system - prevSystem);
        // Idle is 100 minus the share of new ticks spent in user or system; e.g. 200 new ticks of
        // which 50 are work gives 100 - round(100/200*50) = 75.
        return 100 - Math.round(100f / (getTotalTicks() - getPrevTotal()) * workTick);
    }

    public static int getSystemPercent() {
        if (ApiUtils.isAtLeast(Build.VERSION_CODES.O)) {
            return (int)system;
        }
        return Math.round(100f / (getTotalTicks() - getPrevTotal()) * (system - prevSystem));
    }

    private static long getTotalTicks() {
        return idle + system + user;
    }

    public static int getUserPercent() {
        if (ApiUtils.isAtLeast(Build.VERSION_CODES.O)) {
            return (int)user;
        }
        return Math.round(100f / (getTotalTicks() - getPrevTotal()) * (user - prevUser));
    }

    public static int getCpuCount() {
        if (cpuCount >= 1) {
            return cpuCount;
        }
        // Counts entries under the sysfs cpu directory named cpu followed by one digit; any
        // exception here falls back to the runtime's available processor count.
        try {
            // Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");
            // Filter to only list the devices we care about
            File[] files = dir.listFiles(
                    pathname -> Pattern.matches("cpu[0-9]", pathname.getName()));
            // Return the number of cores (virtual CPU devices)
            cpuCount = files.length;
        } catch (Exception e) {
            // Fall back to the processors reported by the runtime
            cpuCount = Runtime.getRuntime().availableProcessors();
        }
        return cpuCount;
    }

    public static int getCurrentFrequency(int core) {
        // Returns 0 until refresh() has filled the current-frequency table, and for a core index
        // at or past the count.
        if (core >= getCpuCount() || currentFrequencies == null) {
            return 0;
        }
        return currentFrequencies[core];
    }

    public static int getMaxFrequency(int core) {
        if (core >= getCpuCount()) {
            return 0;
        }
        // The limits for all cores are read on the first request and then served from the cached
        // array.
        if (maxFrequencies == null) {
            int count = getCpuCount();
            int[] newFreqs = new int[count];
            for (int i = 0; i < count; i++) {
                newFreqs[i] = readMaxFrequency(i);
            }
            maxFrequencies = newFreqs;
        }
        return maxFrequencies[core];
    }

    public static int getMinFrequency(int core) {
        if (core >= getCpuCount()) {
            return 0;
        }
        if (minFrequencies == null) {
            int count = getCpuCount();
            int[] newFreqs = new int[count];
            for (int i = 0; i < count; i++) {
                newFreqs[i] = readMinFrequency(i);
            }
            minFrequencies = newFreqs;
        }
        return minFrequencies[core];
    }

    private static long getPrevTotal() {
        return prevIdle + prevSystem + prevUser;
    }
    private static int readFrequencyKhz(String path) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path)), 1000)) {
            // The value read is divided by 1000 with integer division, e.g. 1804800 becomes 1804;
            // any read or parse failure is logged and yields 0.
            return Integer.parseInt(reader.readLine()) / 1000;
        } catch (Exception e) {
            Logger.error(TAG, "Unable to read file: " + path, e);
            return 0;
        }
    }


    private static int readCurrentFrequency(int cpu) {
        return readFrequencyKhz("/sys/devices/system/cpu/cpu" + cpu + "/cpufreq/scaling_cur_freq");
    }

    private static int readMinFrequency(int cpu) {
        return readFrequencyKhz("/sys/devices/system/cpu/cpu" + cpu + "/cpufreq/cpuinfo_min_freq");
    }

    private static int readMaxFrequency(int cpu) {
        return readFrequencyKhz("/sys/devices/system/cpu/cpu" + cpu + "/cpufreq/cpuinfo_max_freq");
    }

    /**
     * Serialized across threads because it writes the shared static arrays and counters; the
     * getters themselves are not synchronized.
     */
    public synchronized static void refresh() {
        // Refresh CPU Frequencies
        int count = getCpuCount();
        // The array is sized by the first core count and reused on later calls.
        if (currentFrequencies == null) {
            currentFrequencies = new int[count];
        }
        for (int i = 0; i < count; i++) {
            currentFrequencies[i] = readCurrentFrequency(i);
        }

        // Refresh CPU Stats
        if (ApiUtils.isAtLeast(Build.VERSION_CODES.O)) {
            float calculated = 0;
            for (int i = 0; i < count; i++) {
                float freqRange = getMaxFrequency(i) - getMinFrequency(i);
                float freqCurrent = getCurrentFrequency(i) - getMinFrequency(i);
                // Running mean of each core's position between its min and max frequency in
                // percent: after core i it averages cores 0..i, e.g. 50 then 100 gives (50*1 +
                // 100) / 2 = 75.
                calculated = (calculated*i + (100f / freqRange) * freqCurrent) / (i+1);
            }
            // An average of 75 becomes 7.5, giving system 7, user (int) 67.5 = 67 and idle 100 -
            // 67 - 7 = 26, with idle clamped at 0.
            calculated = calculated / 10f;
            // System gets a tenth of the average frequency load, User the other nine tenths, Idle the rest
            system = (int)(calculated);
            user = (int)(calculated*9f);
            idle = Math.max(0, 100 - user - system);
            return;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/stat")),8096)) {
            // The first line is the aggregate cpu line; splitting on runs of spaces puts user
            // ticks at index 1, system at 3 and idle at 4, skipping nice at 2.
            String[] toks = reader.readLine().split(" +");

            // The old values are saved first so that the getters see the change between two
            // consecutive refreshes.
            prevIdle = idle;
            prevSystem = system;
            prevUser = user;

            user = Long.parseLong(toks[1]);
            system = Long.parseLong(toks[3]);
            idle = Long.parseLong(toks[4]);
        } catch (Exception e) {
            Logger.warn(TAG, "Unable to read /proc/stat: "+e.getMessage());
        }
    }

}
