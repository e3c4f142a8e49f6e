/*
 * Reads the battery current as an integer from the first file that exists in a fixed list of sysfs
 * paths. The path search runs once, on the first read, through a Kotlin lazy, and its result is
 * kept for the life of the process, including null when no path exists. Each read then opens that
 * file, takes its first line and parses it as an int. A missing file, an empty file or a line that
 * won't parse all give 0.
 */
package org.lansaza.lib.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.JvmStatic;
import kotlin.text.Charsets;

import org.jetbrains.annotations.NotNull;

public final class BatteryCurrentReader {
    @NotNull
    public static final BatteryCurrentReader INSTANCE = new BatteryCurrentReader();

    private BatteryCurrentReader() {}

    /**
     * Set in the static block below. The search must stay lazy because CURRENT_NOW_PATHS is
     * initialized after that block in textual order, so a search run during class initialization
     * would loop over a null array.
     */
    @NotNull
    private static final Lazy currentNowFileLazy;

    @JvmStatic
    public static final int readBatteryCurrent() {
        int result = 0;
        try {
            // The first call runs the path search; later calls get the cached File or null.
            File file = INSTANCE.getCurrentNowFile();
            BufferedReader reader;
            if (file != null) {
                Charset charset = Charsets.UTF_8;
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset), 8192);
            } else {
                reader = null;
            }
            String rawValue = null;
            if (reader != null) {
                try {
                    rawValue = reader.readLine();
                } catch (Throwable t) {
                    // closeFinally closes the reader and, if closing also fails, adds that failure
                    // to t as suppressed, so t is what gets rethrown.
                    CloseableKt.closeFinally(reader, t);
                    throw t;
                }
                CloseableKt.closeFinally(reader, null);
            }
            if (rawValue != null) {
                // parseInt takes only an optional sign and digits, so trailing spaces or a decimal
                // point make it throw, and the catch below gives 0.
                result = Integer.parseInt(rawValue);
            }
        } catch (Exception e) {
            // result is assigned only after parsing succeeds, so every failure path returns 0.
            return result;
        }
        return result;
    }

    private final File findCurrentNowFile() {
        // Paths are tried in list order and the first one that exists wins, even if it later turns
        // out unreadable.
        for (String previousPath: CURRENT_NOW_PATHS) {
            File file = new File(previousPath);
            if (file.exists()) {
                return file;
            }
        }

        return null;
    }

    private final File getCurrentNowFile() {
        return (File)currentNowFileLazy.getValue();
    }

    private static final File lookupCurrentNowFile() {
        return INSTANCE.findCurrentNowFile();
    }

    static {
        currentNowFileLazy = LazyKt.lazy(() -> lookupCurrentNowFile());
    }

    @NotNull
    private static final String[] CURRENT_NOW_PATHS = new String[]{
        "/sys/class/power_supply/battery/current_now",
        "/sys/class/power_supply/battery/batt_current_now",
        "/sys/class/power_supply/android-battery/current_now",
        "/sys/class/power_supply/bms/current_now",
        "/sys/class/power_supply/ab8500_fg/current_now",
        "/sys/class/power_supply/bq27520/current_now",
        "/sys/class/power_supply/bq27541-bat/current_now",
        "/sys/class/power_supply/bq27541_battery/current_now",
        "/sys/class/power_supply/bq27x41/current_now",
        "/sys/class/power_supply/cw2015_battery/current_now",
        "/sys/class/power_supply/dollar_cove_battery/current_now",
        "/sys/class/power_supply/ds2784-fuelgauge/current_now",
        "/sys/class/power_supply/max17042-0/current_now",
        "/sys/class/power_supply/max170xx_battery/current_now",
        "/sys/devices/platform/cpcap_battery/power_supply/usb/current_now",
        "/sys/devices/platform/i2c-adapter/i2c-0/0-0036/power_supply/battery/current_now",
        "/sys/devices/platform/i2c-adapter/i2c-0/0-0036/power_supply/ds2746-battery/current_now",
        "/sys/devices/platform/msm-charger/power_supply/battery_gauge/current_now"
    };
}
