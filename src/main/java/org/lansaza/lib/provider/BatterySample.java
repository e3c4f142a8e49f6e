/*
 * Captures one battery reading (status, level, temperature, voltage and plug state) together with
 * a millisecond timestamp. A sample can be built from the sticky battery-changed broadcast, from a
 * given battery intent or from a database cursor row. When no sticky intent comes back, it is
 * built from BatteryManager properties instead. toContentValues and the cursor constructor map the
 * same fields to the battery table columns, storing time as the row's _id. A value of -1 marks a
 * status or level that was never read, and isValid checks for it.
 */
package org.lansaza.lib.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.BatteryManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

import org.lansaza.lib.AppLogger;

public class BatterySample {
    private static final String TAG = AppLogger.tagFor(BatterySample.class);

    private static final IntentFilter batteryChangedFilter;

    static {
        batteryChangedFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    }

    @SerializedName("time")
    private long time = 0L;
    @SerializedName("status")
    private int status = -1;
    @SerializedName("level")
    private int level = -1;
    @SerializedName("temp")
    private int temperature = -1;
    @SerializedName("voltage")
    private int voltage = -1;
    @SerializedName("plugged")
    private int plugged = -1;
    /**
     * Marked transient so Gson skips it; samples rebuilt from a cursor keep the default of 100.
     */
    private transient int scale = 100;

    protected BatterySample() {

        time = System.currentTimeMillis();
    }

    public BatterySample(@NonNull Context context) {
        // Registering a null receiver returns the current sticky ACTION_BATTERY_CHANGED intent
        // without subscribing to later broadcasts.
        final Intent batteryStatus = ContextCompat.registerReceiver(context, null, batteryChangedFilter, ContextCompat.RECEIVER_EXPORTED);

        if (batteryStatus == null) {
            AppLogger.warn(TAG, "Unable to get battery data from sticky intent");
            // At this point status and level still hold -1, so readFromBatteryManager fills them
            // in if it can.
            readFromBatteryManager(context);
            return;
        }

        updateFromIntent(batteryStatus);

    }

    public BatterySample(@NonNull Intent batteryStatus) {
        updateFromIntent(batteryStatus);
    }

    protected BatterySample(@NonNull Cursor cursor) {
        time = cursor.getLong(cursor.getColumnIndex(StatsContract.BatteryColumns.COLUMN_ID));
        status = cursor.getInt(cursor.getColumnIndex(StatsContract.BatteryColumns.COLUMN_STATUS));
        level = cursor.getInt(cursor.getColumnIndex(StatsContract.BatteryColumns.COLUMN_LEVEL));
        temperature = cursor.getInt(cursor.getColumnIndex(StatsContract.BatteryColumns.COLUMN_TEMP));
        voltage = cursor.getInt(cursor.getColumnIndex(StatsContract.BatteryColumns.COLUMN_VOLT));
        plugged = cursor.getInt(cursor.getColumnIndex(StatsContract.BatteryColumns.COLUMN_PLUGGED));
    }

    private void updateFromIntent(@NonNull Intent intent) {
        time = System.currentTimeMillis();
        status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        // Missing temperature, voltage and plug extras fall back to 0 rather than -1, so only
        // status and level can mark the sample invalid.
        temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
        plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
    }

    private void readFromBatteryManager(@NonNull Context context) {
        // Runs only on Android P and later; on older versions the fields keep their -1 defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            if (bm == null) {
                return;
            }

            try {
                if (level == -1) {
                    level = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                }
                if (status == -1) {
                    status = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS);
                }
                // Plug state here is only ever 1 or 0, derived from isCharging rather than from a
                // plug-type value.
                plugged = bm.isCharging() ? 1 : 0;

            } catch (Exception e) {
                AppLogger.warn(TAG, "Unable to read battery data");
            }

        }
    }


    public int getLevel() {
        return level;
    }

    public int getScale() {
        return scale;
    }

    /**
     * Rescales level against a full scale of targetScale, truncating the float result. For
     * example, level 150 with targetScale 200 gives (100/200)*150 = 75.
     */
    public int getPercent(int targetScale) {
        return (int) ((100f / targetScale) * level);
    }

    /**
     * A level read on this sample's scale as 0 to 100, e.g. level 150 on scale 200 gives 75.
     */
    public int formatLevel(int level) {
        return (int) ((100f / scale) * level);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof BatterySample) {
            BatterySample other = (BatterySample) o;
            // Voltages that differ by at most 99 count as equal, so 4200 and 4150 match but 4200
            // and 4100 do not. Time and temperature are ignored.
            if (other.level == level && other.status == status && other.plugged == plugged && Math.abs(other.voltage - voltage) < 100) {
                return true;
            }
        }
        return false;
    }

    public int getPlugged() {
        return plugged;
    }

    public int getStatus() {
        return status;
    }

    public double getTemperature() {
        // The stored value is in tenths of a degree, so 315 becomes 31.5.
        return temperature / 10.0;
    }

    public long getTime() {
        return time;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(StatsContract.BatteryContract.COLUMN_ID, time);
        values.put(StatsContract.BatteryContract.COLUMN_STATUS, status);
        values.put(StatsContract.BatteryContract.COLUMN_LEVEL, level);
        values.put(StatsContract.BatteryContract.COLUMN_TEMP, temperature);
        values.put(StatsContract.BatteryContract.COLUMN_VOLT, voltage);
        values.put(StatsContract.BatteryContract.COLUMN_PLUGGED, plugged);
        return values;
    }

    public int getVoltage() {
        return voltage;
    }


    public boolean isPlugged() {
        return plugged != 0;
    }

    public boolean isCharging() {
        return status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL;
    }

    /**
     * False when status or level still holds the -1 marker for a missing reading.
     */
    public boolean isValid() {
        return status >= 0 && level >= 0;
    }

    @NonNull
    @Override
    public String toString() {
        // Locale.US keeps the digits ASCII regardless of the device locale.
        return String.format(Locale.US,"BatterySample{time=%d, status=%d, level=%d, temp=%d, volt=%d, plugged=%d}", time, status, level, temperature, voltage, plugged);
    }
}
