/*
 * Keeps the latest battery info, fed by system battery broadcasts, and shares it as JSON state. It
 * registers global filters for the battery-changed, power-connected and power-disconnected
 * actions, but onIntentReceived acts only on battery-changed. For that action it lets the info
 * object update itself from the intent, publishes state only when the update reports a change, and
 * always adds update flag 256. serializeState writes the info with Gson, and onSettingChanged
 * reads the same JSON back, keeping the current info if parsing fails.
 */
package org.lansaza.lib.brokers;

import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.google.gson.Gson;

import org.lansaza.lib.KLog;
import org.lansaza.lib.KUpdateFlags;

/**
 * The Battery Service provides battery data monitoring.
 */
public class BatteryService extends KService {

    static final String TAG = KLog.makeLogTag(BatteryService.class);
    private static final int SAMPLE_COUNT = 150;
    private static final int SAMPLE_MIN_LEN = 10 * 60 * 1000; // 10min

    /**
     * The current battery info
     */
    private BatteryService$BatteryInfo mBatteryInfo = new BatteryService$BatteryInfo();

    /**
     * BatteryService Contructor
     */
    public BatteryService(KServiceManager serviceManager, ServiceType serviceType) {
        super(serviceManager, serviceType);
    }

    @Override
    protected String serializeState(Gson gson) {
        // Writes the whole current info, and onSettingChanged parses this same JSON back.
        return gson.toJson(mBatteryInfo);
    }

    /**
     * Returns the current battery info
     */
    public BatteryService$BatteryInfo getBatteryInfo() {
        return mBatteryInfo;
    }

    @Override
    protected void registerIntentFilters(IntentFilter localFilters, IntentFilter globalFilters) {
        globalFilters.addAction(Intent.ACTION_BATTERY_CHANGED);
        globalFilters.addAction(Intent.ACTION_POWER_CONNECTED);
        globalFilters.addAction(Intent.ACTION_POWER_DISCONNECTED);
    }

    /**
     * Restores the battery info from the cached state
     */
    @Override
    protected void onSettingChanged(String cache) {
        // A null or empty cache leaves the current info untouched.
        if (!TextUtils.isEmpty(cache)) {
            try {
                mBatteryInfo = getGson().fromJson(cache, BatteryService$BatteryInfo.class);
            } catch (Exception e) {
                KLog.error(TAG, "Invalid cache data: " + cache, e);
                // On a parse failure the existing info is kept, and a fresh one is created only
                // when none exists.
                if (mBatteryInfo == null) mBatteryInfo = new BatteryService$BatteryInfo();
            }
        }
    }

    @Override
    protected boolean refresh(KUpdateFlags flags, boolean now) {
        // Nothing is polled here; battery data arrives only through onIntentReceived.
        return false;
    }

    @Override
    protected void onEnabledChanged(boolean enabled) {

    }

    @Override
    protected void onIntentReceived(KUpdateFlags flags, Intent intent) {
        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            // Gson returns null for a JSON null cache, so the field is recreated before it is
            // updated.
            if (mBatteryInfo == null) mBatteryInfo = new BatteryService$BatteryInfo();
            if (mBatteryInfo.update(intent)) {
                publishState();
            }
            // Flag 256 is added for every battery-changed intent, even when nothing changed and no
            // state was published.
            flags.add(256);
        }
    }
}
