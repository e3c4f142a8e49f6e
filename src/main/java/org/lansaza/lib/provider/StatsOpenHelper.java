/*
 * Creates and opens the SQLite database stats.db at schema version 1, with one battery table whose
 * rows hold an integer id plus status, plug, level, voltage and temperature readings.
 */
package org.lansaza.lib.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.lansaza.lib.KLog;

class StatsOpenHelper extends SQLiteOpenHelper {

    private static final String TAG = KLog.makeLogTag(StatsOpenHelper.class);

    public StatsOpenHelper(Context context) {
        super(context, "stats.db", null, 1);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs when the database file is first created; the id column name comes from the
        // contract, so provider queries use the same column.
        db.execSQL("CREATE TABLE battery ("
                + StatsContract.BatteryContract._ID + " INTEGER PRIMARY KEY, \n"
                + "battery_status INTEGER, \n"
                + "battery_plugged INTEGER, \n"
                + "battery_level INTEGER, \n"
                + "battery_volt INTEGER, \n"
                + "battery_temp INTEGER \n"
                + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
