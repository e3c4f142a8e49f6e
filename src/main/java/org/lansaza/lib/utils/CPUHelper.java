/*
 * Reports the CPU core count, per-core frequencies and idle, system and user load percentages, all
 * kept in static fields. Frequencies come from sysfs cpufreq files, which hold kHz values;
 * dividing by 1000 turns them into MHz. updateCpuStats must run before the load and
 * current-frequency getters return real values. Below SDK O it reads tick counters from
 * /proc/stat. From O onward it estimates load from where each core's current frequency sits
 * between its min and max. The core count and the min and max frequencies are read once and
 * cached.
 */
package org.lansaza.lib.utils;

import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

import org.lansaza.lib.KEnv;
import org.lansaza.lib.KLog;

public class CPUHelper {

    private static final String LOG_TAG = KLog.makeLogTag(CPUHelper.class);

    /**
     * -1 means the cores have not been counted yet. Any cached value below 1 triggers a recount.
     */
    private static int cachedCpuCount = -1;

    /**
     * Below SDK O these hold cumulative tick counts from /proc/stat. From O onward they hold
     * estimated percentages from 0 to 100.
     */
    private static long idleTime = 0;
    private static long systemTime = 0;
    private static long userTime = 0;

    /**
     * Counts from the previous updateCpuStats call, used to compute the change between two
     * updates.
     */
    private static long prevIdleTime = 0;
    private static long prevSystemTime = 0;
    private static long prevUserTime = 0;

    /**
     * Indexed by core number. The min and max arrays are filled on first use; the current array is
     * refilled by each updateCpuStats call.
     */
    private static int[] curFrequencies;
    private static int[] maxFrequencies;
    private static int[] minFrequencies;

    /**
     * An out-of-range core gives 0. The first call reads every core's max and caches it, so later
     * changes to those files are not seen.
     */
    public static int getMaxFrequency(int cpuNum) {
        int count = getCpuCount();
        if (cpuNum >= count) {
            return 0;
        }
        if (maxFrequencies == null) {
            maxFrequencies = new int[count];
            for (int i = 0; i < count; i++) {
                maxFrequencies[i] = readMaxFrequency(i);
            }
        }
        return maxFrequencies[cpuNum];
    }

    public static int getMinFrequency(int cpuNum) {
        int count = getCpuCount();
        if (cpuNum >= count) {
            return 0;
        }
        if (minFrequencies == null) {
            minFrequencies = new int[count];
            for (int i = 0; i < count; i++) {
                minFrequencies[i] = readMinFrequency(i);
            }
        }
        return minFrequencies[cpuNum];
    }

    public static int getCpuCount() {
        if (cachedCpuCount >= 1) {
            return cachedCpuCount;
        }

        try {
            File dir = new File("/sys/devices/system/cpu/");
            // Counts entries named "cpu" followed by digits, so cpu0 to cpu7 gives 8, while
            // entries such as cpufreq are skipped. If listFiles returns null, reading length
            // throws and the runtime's processor count is used instead.
            File[] files =  dir.listFiles(file -> Pattern.matches("cpu[0-9]+", file.getName()));
            cachedCpuCount = files.length;
        } catch (Exception exception) {
            // On errors, rely on runtime
            cachedCpuCount = Runtime.getRuntime().availableProcessors();
        }

        return cachedCpuCount;
    }

    /**
     * Refreshes the current frequencies first, because the estimate from SDK O onward reads them.
     * Below O the percentages compare against the previous call, so this must be called repeatedly
     * to get meaningful values.
     */
    public static synchronized void updateCpuStats() {
        int count = getCpuCount();
        if (curFrequencies == null) {
            curFrequencies = new int[count];
        }
        for (int i = 0; i < count; i++) {
            curFrequencies[i] = readCurFrequency(i);
        }

        if (!KEnv.isSdkAtLeast(Build.VERSION_CODES.O)) {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/stat")), 8096)) {
                // The first line of /proc/stat is the aggregate cpu line. Splitting on runs of
                // spaces makes token[1], token[3] and token[4] the user, system and idle ticks.
                String[] token = in.readLine().split(" +");
                // The old values are shifted before the new ones are parsed. The first update
                // therefore leaves the previous counts at zero, and the first deltas cover
                // everything since boot.
                prevIdleTime = idleTime;
                prevSystemTime = systemTime;
                prevUserTime = userTime;
                userTime = Long.parseLong(token[1]);
                systemTime = Long.parseLong(token[3]);
                idleTime = Long.parseLong(token[4]);
            } catch (Exception e) {
                KLog.debug(LOG_TAG, "Unable to read /proc/stat: " + e.getMessage());
            }
        } else {
            // /proc/stat is not readable here, estimate load from frequencies
            float total = 0;
            for (int i = 0; i < count; i++) {
                int range = getMaxFrequency(i) - getMinFrequency(i);
                // A core's load is the position of its current frequency within its min–max range,
                // as a percentage. For example, min 300, max 2000 and current 1150 gives
                // 100/1700*850 = 50. A core with no range counts as 0.
                float load = range > 0
                        ? (100f / (float) range) * (float) (getCurFrequency(i) - getMinFrequency(i))
                        : 0f;
                // Running mean: after core i, total is the average load of cores 0 through i.
                total = (total * i + load)
                        / (float) (i + 1);
            }

            // Splits the average load into 10% system and 90% user. For example, a total of 50
            // gives system 5, user 45 and idle 50.
            systemTime = (int) (total / 10);
            userTime = (int) (total / 10 * 9);
            idleTime = Math.max(0, 100 - userTime - systemTime);
        }
    }

    private static long getTotalTime() {
        return idleTime + systemTime + userTime;
    }

    private static long getPrevTotalTime() {
        return prevIdleTime + prevSystemTime + prevUserTime;
    }

    /**
     * Returns 0 for an out-of-range core or before the first updateCpuStats call.
     */
    public static int getCurFrequency(int cpuNum) {
        if (cpuNum >= getCpuCount()) {
            return 0;
        }
        if (curFrequencies == null) {
            return 0;
        }
        return curFrequencies[cpuNum];
    }

    private static int readMinFrequency(int cpuNum) {
        String path = "/sys/devices/system/cpu/cpu" + cpuNum + "/cpufreq/cpuinfo_min_freq";
        return readFrequencyKhz(path);
    }

    /**
     * Below SDK O, returns 100 minus the busy share of ticks between the last two updates. For
     * example, a busy delta of 30 out of a total delta of 120 gives 100 - 25 = 75.
     */
    public static int getIdlePercent() {
        if (KEnv.isSdkAtLeast(Build.VERSION_CODES.O)) {
            return (int) idleTime;
        }
        long actual = (userTime - prevUserTime) + (systemTime - prevSystemTime);
        long total = getTotalTime() - getPrevTotalTime();
        return 100 - Math.round(100.0f / total * actual);
    }

    public static int getSystemPercent() {
        if (KEnv.isSdkAtLeast(Build.VERSION_CODES.O)) {
            return (int) systemTime;
        }
        return Math.round(100.0f / (getTotalTime() - getPrevTotalTime()) * (systemTime - prevSystemTime));
    }

    public static int getUserPercent() {
        if (KEnv.isSdkAtLeast(Build.VERSION_CODES.O)) {
            return (int) userTime;
        }
        return Math.round(100.0f / (getTotalTime() - getPrevTotalTime()) * (userTime - prevUserTime));
    }

    private static int readCurFrequency(int cpuNum) {
        String path = "/sys/devices/system/cpu/cpu" + cpuNum + "/cpufreq/scaling_cur_freq";
        return readFrequencyKhz(path);
    }

    /**
     * Parses the first line as an integer and divides it by 1000, so 1800000 becomes 1800. Any
     * read or parse failure is logged and gives 0.
     */
    private static int readFrequencyKhz(String path) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(path)), 1000)) {
            return Integer.parseInt(in.readLine()) / 1000;
        } catch (Exception e) {
            KLog.warning(LOG_TAG, "Unable to read file: " + path, e);
            return 0;
        }
    }

    private static int readMaxFrequency(int cpuNum) {
        String path = "/sys/devices/system/cpu/cpu" + cpuNum + "/cpufreq/cpuinfo_max_freq";
        return readFrequencyKhz(path);
    }

}
