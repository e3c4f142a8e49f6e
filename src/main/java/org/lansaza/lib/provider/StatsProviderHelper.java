/*
 * Static helpers that write and read battery samples through the app's ContentResolver, using URIs
 * built by StatsContract.BatteryContract. Writes go through recordBatterySample, which first reads
 * back a sample so an identical reading is not stored twice. The read methods differ only in the
 * URI they query, and all of them share readSample to turn the first cursor row into a
 * BatterySample. Query failures are logged and become a null result; an insert failure is only
 * logged.
 */
package org.lansaza.lib.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import org.joda.time.DateTime;

import org.lansaza.lib.KLog;

public class StatsProviderHelper {

    private static final String TAG = KLog.makeLogTag(StatsProviderHelper.class);

    private StatsProviderHelper() {
    }

    /**
     * Returns true once a new sample has been passed to the provider for insert. It returns false
     * when the intent is null, when the sample is invalid, or when the sample equals the one read
     * back with a null time.
     */
    public static boolean recordBatterySample(Context context, Intent batteryIntent) {
        if ( batteryIntent == null ) {
            return false;
        }

        BatterySample prevSession = getBatterySample( context, null );
        BatterySample currSession = new BatterySample( batteryIntent );

        // A sample is stored only if it is valid and either nothing was read back or it differs by
        // BatterySample.equals, so repeated identical broadcasts add no rows.
        if ( currSession.isValid() && (prevSession == null || !currSession.equals( prevSession ))) {
            ContentResolver cr = context.getContentResolver();
            try {
                cr.insert( StatsContract.BatteryContract.buildBatteryUri(context, null), currSession.toContentValues() );
            } catch ( Exception e ) {
                KLog.e(TAG, "Unable to insert a battery sample", e);
            }
            return true;
        }

        return false;
    }

    /**
     * Passes time, which may be null, to build the query URI. Returns the first row found, or null
     * when there is no row or the query throws.
     */
    public static BatterySample getBatterySample(Context context, DateTime time) {
        ContentResolver cr = context.getContentResolver();
        try {
            Uri queryUri = StatsContract.BatteryContract.buildBatteryUri(context, time);
            Cursor curr = cr.query( queryUri, null, null, null, null);
            return readSample(curr);

        } catch (Exception e) {
            KLog.e(TAG, "Unable to retrieve battery sample", e);
        }
        return null;
    }

    /**
     * Works like getBatterySample, but queries the URI that buildLastBeforeUri builds for the
     * given timestamp.
     */
    public static BatterySample getBatterySampleBefore(Context context, long timestamp) {
        ContentResolver cr = context.getContentResolver();
        try {
            Uri queryUri = StatsContract.BatteryContract.buildLastBeforeUri(context, timestamp);
            Cursor curr = cr.query( queryUri, null, null, null, null);
            return readSample(curr);

        } catch (Exception e) {
            KLog.e(TAG, "Unable to retrieve battery sample", e);
        }
        return null;
    }

    /**
     * Works like getBatterySample, but queries the URI built by buildPrevStateUri.
     */
    public static BatterySample getLastBatterySample( Context context ) {
        ContentResolver cr = context.getContentResolver();
        try {
            Uri queryUri = StatsContract.BatteryContract.buildPrevStateUri( context );
            Cursor prev = cr.query( queryUri, null, null, null, null);
            return readSample(prev);

        } catch (Exception e) {
            KLog.e(TAG, "Unable to retrieve last state battery sample", e);
        }
        return null;
    }

    /**
     * Reads only the first row. A null or empty cursor gives null, and a non-null cursor is closed
     * here, so callers must not use it afterwards.
     */
    private static BatterySample readSample(Cursor curr) {
        BatterySample session = null;
        if ( curr != null ) {
            // Puts the cursor on row 0 before BatterySample reads its columns; the return value is
            // ignored and getCount decides whether there is a row.
            curr.moveToFirst();
            if ( curr.getCount() > 0 ) {
                session = new BatterySample(curr);
            }
            curr.close();
        }
        return session;
    }

}
