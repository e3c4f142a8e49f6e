/*
 * Holds one battery reading, with Gson names on each field so it can be serialized. Fields start
 * at -1 so isValid can tell an unset sample from a filled one. The Intent constructor copies
 * status, level, temperature, voltage and plug state from the battery extras and stamps the
 * current time. Equality compares level, status, plug state and voltage but ignores time and
 * temperature, so two readings taken at different moments with the same values are equal.
 */
package org.lansaza.lib.brokers;

import android.content.Intent;
import android.os.BatteryManager;

import com.google.gson.annotations.SerializedName;

public class BatteryService$BatterySample {

    @SerializedName("status")
    int mStatus = -1;
    @SerializedName("level")
    int mLevel = -1;
    @SerializedName("plugged")
    private int mPlugged = -1;
    @SerializedName("time")
    long mTime = 0;
    @SerializedName("temp")
    private int mTemp = -1;
    @SerializedName("voltage")
    private int mVoltage = -1;

    BatteryService$BatterySample() {
        mTime = System.currentTimeMillis();
    }

    private BatteryService$BatterySample(Intent intent) {
        mStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        mLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        // Missing temperature, voltage and plug extras fall back to 0, not to the -1 field
        // defaults.
        mTemp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        mVoltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
        mPlugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        mTime = System.currentTimeMillis();
    }

    public double getTemperature() {
        // The temperature extra is in tenths of a degree, so a stored 315 returns 31.5.
        return mTemp / 10.0;
    }

    /**
     * Returns the percentage of battery charged
     */
    public int getPercent(int percScale) {
        // percScale is the level's full-scale value: scale 100 and level 57 give 57, while scale
        // 255 and level 128 give 100/255*128 ≈ 50.2, truncated to 50.
        return (int) (100f / percScale * mLevel);
    }

    public int getVoltage() {
        return mVoltage;
    }

    public int getPlugged() {
        return mPlugged;
    }

    public boolean isCharging() {
        return mStatus == BatteryManager.BATTERY_STATUS_CHARGING
                || mStatus == BatteryManager.BATTERY_STATUS_FULL;
    }

    public long getTime() {
        return mTime;
    }

    @Override
    public boolean equals(Object obj) {
        return (obj instanceof BatteryService$BatterySample) &&
                ((BatteryService$BatterySample) obj).mLevel == mLevel &&
                ((BatteryService$BatterySample) obj).mStatus == mStatus &&
                ((BatteryService$BatterySample) obj).mPlugged == mPlugged &&
                ((BatteryService$BatterySample) obj).mVoltage == mVoltage;
    }

    public boolean isValid() {
        // Both status and level must have been filled, so the -1 defaults fail this check.
        return mStatus >= 0 && mLevel >= 0;
    }
}
