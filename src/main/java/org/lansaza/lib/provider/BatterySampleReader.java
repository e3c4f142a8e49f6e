/*
 * Reads and writes battery samples through the stats content provider URIs that StatsContract
 * builds. Each of the three lookups runs a query and hands the cursor to readFirstSample, which
 * turns the first row into a BatterySample and closes the cursor. Any exception during a lookup is
 * logged and yields null. recordIfChanged compares a new sample built from an intent against the
 * row returned for the undated battery URI, and inserts it only when the two differ.
 */
package org.lansaza.lib.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.joda.time.DateTime;
import org.lansaza.lib.AppLogger;

public class BatterySampleReader {

    private static final String TAG = AppLogger.tagFor(BatterySampleReader.class);


    private BatterySampleReader() {
    }

    @Nullable
    private static BatterySample readFirstSample(@Nullable Cursor cursor) {
        BatterySample sample = null;
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                sample = new BatterySample(cursor);
            }
            cursor.close();
        }
        return sample;
    }

    @Nullable
    public static BatterySample getSampleAtTime(@NonNull Context context, @Nullable DateTime when) {
        ContentResolver contentResolver = context.getContentResolver();
        try {
            return BatterySampleReader.readFirstSample(contentResolver.query(StatsContract.BatteryContract.buildBatteryUri(context, when), null, null, null, null));
        } catch (Exception e) {
            AppLogger.errorWithException(TAG, "Unable to retrieve battery sample", e);
        }
        return null;
    }

    @Nullable
    public static BatterySample getSampleBefore(@NonNull Context context, long ts) {
        ContentResolver contentResolver = context.getContentResolver();
        try {
            return BatterySampleReader.readFirstSample(contentResolver.query(StatsContract.BatteryContract.buildLastBeforeUri(context, ts), null, null, null, null));
        } catch (Exception e) {
            AppLogger.errorWithException(TAG, "Unable to retrieve battery sample", e);
        }
        return null;
    }

    @Nullable
    public static BatterySample getPreviousState(@NonNull Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        try {
            return BatterySampleReader.readFirstSample(contentResolver.query(StatsContract.BatteryContract.buildPrevStateUri(context), null, null, null, null));
        } catch (Exception e) {
            AppLogger.errorWithException(TAG, "Unable to retrieve last state battery sample", e);
        }
        return null;
    }

    /**
     * Returns false for a null intent, an invalid sample, or a sample equal to the stored one
     * under BatterySample.equals. Otherwise it attempts the insert and returns true, and any
     * insert failure is only logged.
     */
    public static boolean recordIfChanged(@NonNull Context context, @Nullable Intent batteryIntent) {

        if (batteryIntent == null) {
            return false;
        }

        BatterySample lastSample = BatterySampleReader.getSampleAtTime(context, null);
        BatterySample newSample = new BatterySample(batteryIntent);

        if (!newSample.isValid()) {
            return false;
        }
        // equals returns false for a null lastSample, so when no row is stored the new sample is
        // inserted.
        if (newSample.equals(lastSample)) {
            return false;
        }

        ContentResolver contentResolver = context.getContentResolver();
        try {
            contentResolver.insert(StatsContract.BatteryContract.buildBatteryUri(context, null), newSample.toContentValues());
        } catch (Exception e) {
            AppLogger.errorWithException(TAG, "Unable to insert a battery sample", e);
        }
        return true;
    }

}
