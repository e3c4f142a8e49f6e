/*
 * Tracks battery state from ACTION_BATTERY_CHANGED broadcasts. Each intent becomes the last sample
 * and clears the cached derived samples and delta. A copy of the intent goes through a serialized
 * subject: on the single scheduler it is recorded with BatterySampleReader.recordIfChanged, and a
 * BATTERY event is dispatched on the main thread only when that call returns true. Public queries
 * combine the last sample, stored history and BatteryManager properties. They estimate when
 * charging or discharging will finish from a per-status milliseconds-per-percent delta that is
 * saved in settings.
 */
package org.lansaza.lib.brokers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.subjects.PublishSubject;
import io.reactivex.rxjava3.subjects.Subject;


import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.lansaza.config.provider.ConfigStore;
import org.lansaza.lib.AppLogger;
import org.lansaza.lib.AppSchedulers;
import org.lansaza.lib.AppSettings;
import org.lansaza.lib.ContentFlags;
import org.lansaza.lib.provider.BatterySample;
import org.lansaza.lib.provider.BatterySampleReader;
import org.lansaza.lib.utils.BatteryCurrentReader;

public class BatteryBroker extends BaseBroker {

    /**
     * Milliseconds per percent used when status is 0 and no delta is stored; 100 percent at this
     * rate is 80,000,000 ms, about 22.2 hours.
     */
    private static final int DEFAULT_DISCHARGING_DELTA = 800000;
    /**
     * Default for any non-zero status; 100 percent at this rate is 20,000,000 ms, about 5.6 hours.
     */
    private static final int DEFAULT_CHARGING_DELTA = 200000;
    private static final String TAG = AppLogger.tagFor(BatteryBroker.class);

    private final Subject<Intent> mProviderIOSubject;
    private final Disposable mProviderIOObserver;

    /**
     * The sample fields and mLastDelta are lazy caches; storeBatteryIntent resets them so the next
     * query recomputes from fresh data.
     */
    private BatterySample mLastBatterySample;
    private BatterySample mPrevStateBatterySample;
    private BatterySample mCurrentStateOldestBatterySample;
    private Long mLastDelta;
    private BatteryManager mBatteryManager;

    BatteryBroker(BrokerManager mgr) {
        super(mgr);

        // Serialized so that onNext calls from different threads are delivered one at a time.
        mProviderIOSubject = PublishSubject.<Intent>create()
                .toSerialized();
        // Recording runs off the main thread, and only intents that changed stored data reach
        // onBatteryUpdated, on the main thread. An error is logged and ends the subscription.
        mProviderIOObserver = mProviderIOSubject
                .observeOn(AppSchedulers.singleScheduler())
                .map(b -> filterBatteryIntent(b))
                .observeOn(AndroidSchedulers.mainThread())
                .filter(b -> b)
                .subscribe(b -> onBatteryUpdated(b), error -> AppLogger
                        .warnWithException(TAG, "Unable to update battery stats", error));

    }

    private Boolean filterBatteryIntent(Intent intent) throws Throwable {
        return BatterySampleReader.recordIfChanged(getContext(), intent);
    }

    private void onBatteryUpdated(@SuppressWarnings("unused") Boolean unused) throws Throwable {
        notifyEvent(ContentFlags.BATTERY);
    }

    /**
     * The last sample is set synchronously, so queries see it at once. Only a copy of the intent
     * is handed to the pipeline, which reads it on another thread.
     */
    private void storeBatteryIntent(@NonNull Intent intent) {
        mLastBatterySample = new BatterySample(intent);
        mPrevStateBatterySample = null;
        mCurrentStateOldestBatterySample = null;
        mLastDelta = null;
        mProviderIOSubject.onNext(new Intent(intent));
    }

    private BatteryManager getBatteryManager() {
        if (mBatteryManager == null) {
            mBatteryManager = (BatteryManager) getContext().getSystemService(Context.BATTERY_SERVICE);
        }
        return mBatteryManager;
    }

    @NonNull
    private BatterySample getCurrentStateOldestSample() {
        // Looks up the stored sample before the end of the previous state. If none exists, it
        // falls back to the last sample, so the result is never null.
        if (mCurrentStateOldestBatterySample == null) {
            long prevStateEndTime = getPrevStateSample().getTime();
            mCurrentStateOldestBatterySample = BatterySampleReader
                    .getSampleBefore(getContext(), prevStateEndTime);
            if (mCurrentStateOldestBatterySample == null) {
                mCurrentStateOldestBatterySample = getLastSample();
            }
        }
        return mCurrentStateOldestBatterySample;
    }

    /**
     * The settings key is "battery_delta" followed by the status, e.g. "battery_delta2". A stored
     * value that is not an integer makes parseInt throw NumberFormatException.
     */
    private int loadBatteryDelta(int status) {
        ConfigStore prefs = AppSettings.getInstance(getContext());
        int defaultValue;
        if (status == 0) {
            defaultValue = DEFAULT_DISCHARGING_DELTA;
        } else {
            defaultValue = DEFAULT_CHARGING_DELTA;
        }
        return Integer.parseInt(prefs.getString("battery_delta" + status, Integer.toString(defaultValue)));
    }

    @NonNull
    private BatterySample getPrevStateSample() {
        // Falls back to the last sample when no previous state is stored. That makes the level
        // difference in estimateChargeTime zero, so the stored or default delta is used.
        if (mPrevStateBatterySample == null) {
            mPrevStateBatterySample = BatterySampleReader.getPreviousState(getContext());
            if (mPrevStateBatterySample == null) {
                mPrevStateBatterySample = getLastSample();
            }
        }
        return mPrevStateBatterySample;
    }

    @Override
    protected void stopObserving() {
        // After disposal the subject still accepts intents, but nothing records them or dispatches
        // events.
        if (mProviderIOObserver != null && !mProviderIOObserver.isDisposed()) {
            mProviderIOObserver.dispose();
        }
    }

    @Override
    protected void onBrokerEvent(ContentFlags flags, Intent intent) {
        super.onBrokerEvent(flags, intent);
        // Power connected and disconnected also arrive through the registered filter, but only
        // ACTION_BATTERY_CHANGED updates the samples.
        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            storeBatteryIntent(intent);
        }
    }

    @Override
    protected void onEnabledChanged(boolean enabled) {

    }


    @Override
    protected void registerFilters(
            IntentFilter filterContent,
            IntentFilter filterControl) {
        // All three actions go on the second (control) filter; nothing is added to the content
        // filter.
        filterControl.addAction(Intent.ACTION_BATTERY_CHANGED);
        filterControl.addAction(Intent.ACTION_POWER_CONNECTED);
        filterControl.addAction(Intent.ACTION_POWER_DISCONNECTED);
    }


    /**
     * Tries the average current first, then the instant current if the average is outside
     * ±100,000,000, then BatteryCurrentReader if the value is 0. Values above 10000 or below -2500
     * are divided by 1000: 1,500,000 becomes 1500, -3000 becomes -3, and 800 stays 800.
     */
    public int getBatteryCurrent() {
        long current;
        current = getBatteryManager().getLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE);
        // Fall back to the instant current when the average is out of range
        if (current < -100000000 || current > 100000000) {
            current = getBatteryManager().getLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
        }
        if (current == 0) {
            current = BatteryCurrentReader.readBatteryCurrent();
        }
        if (current > 10000 || current < -2500) {
            current = current / 1000;
        }
        return (int) current;
    }

    /**
     * Estimates when battery will be charged (or discharged) based on history of values recorded
     *
     * @return charge time
     */
    public DateTime estimateChargeTime(DateTimeZone dateTimeZone) {
        BatterySample sample = getLastSample();
        // On Android P and later, while charging, the system estimate is used. A negative value or
        // an exception falls through to the history-based estimate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && getBatteryManager().isCharging()) {
            try {
                long remaining = getBatteryManager().computeChargeTimeRemaining();
                if (remaining >= 0) {
                    long timeMillis = System.currentTimeMillis() + remaining;
                    return new DateTime(timeMillis, DateTimeZone.UTC).withZone(dateTimeZone);
                }
            } catch (Exception e) {
                AppLogger.warnWithException(TAG, "Unable to get charging time", e);
            }
        }

        // The delta is computed once per battery intent. Example: the last sample is at 60%, the
        // previous state ended at 40%, and 2,400,000 ms apart; that gives 20 points and 120,000 ms
        // per percent, which is stored under the status key. A change of 5 points or less keeps
        // the stored or default value.
        if (mLastDelta == null) {
            long averageDelta = loadBatteryDelta(sample.getStatus());

            BatterySample prevStateSample = getPrevStateSample();
            double deltaLevel = Math.abs(sample.getPercent(sample.getScale()) - prevStateSample.getPercent(prevStateSample.getScale()));
            if (deltaLevel > 5) {
                long delta = sample.getTime() - prevStateSample.getTime();
                averageDelta = (int) (delta / deltaLevel);
                getPrefs().setString("battery_delta" + sample.getStatus(), Long.toString(averageDelta));
            }
            mLastDelta = averageDelta;
        }
        // Counts the points left to 100 when charging or to 0 otherwise. At 60% charging with
        // 120,000 ms per percent: 40 × 120,000 = 4,800,000 ms, or 80 minutes from now.
        int level = Math.abs(sample.getPercent(sample.getScale()) - (sample.isCharging() ? 100 : 0));
        long timeMillis = System.currentTimeMillis() + level * mLastDelta;
        return new DateTime(timeMillis, DateTimeZone.UTC).withZone(dateTimeZone);
    }


    /**
     * Returns the time of the oldest sample recorded in the current battery state
     *
     * @return sample time
     */
    public DateTime getOldestSampleTime(DateTimeZone dateTimeZone) {
        // Times are epoch milliseconds, read as UTC and then shown in the requested zone.
        long timeMillis = getCurrentStateOldestSample().getTime();
        return new DateTime(timeMillis, DateTimeZone.UTC).withZone(dateTimeZone);
    }

    /**
     * Return the last known BatterySample update
     *
     * @return {@link BatterySample}
     */
    @NonNull
    public synchronized BatterySample getLastSample() {
        // We always try to use the last intent received from the
        // ACTION_BATTERY_CHANGED broadcast. If the value is not
        // available yet, we will try to query it once
        if (mLastBatterySample == null) {
            // A sample built from the context is used only until the first ACTION_BATTERY_CHANGED
            // intent replaces it.
            mLastBatterySample = new BatterySample(getContext());
        }
        return mLastBatterySample;
    }

    /**
     * Helper method that returns the battery level
     */
    public int getLevel() {
        return getLastSample()
                .getLevel();
    }

    /**
     * Return the BatterySample at given time
     *
     * @param time Datetime of the battery sample
     * @return {@link BatterySample} , NULL if not available
     */
    @Nullable
    public BatterySample getSampleAt(@Nullable DateTime time) {
        // Returns null when the reader has no sample for that time.
        return BatterySampleReader.getSampleAtTime(getContext(), time);
    }
}
