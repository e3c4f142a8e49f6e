/*
 * Opens the stats.db SQLite database at version 1 and, on first creation, makes the battery table,
 * whose columns match StatsContract.BatteryColumns.
 */
package org.lansaza.lib.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;

import org.lansaza.lib.AppLogger;

class StatsDatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = AppLogger.tagFor(StatsDatabaseHelper.class);
    private static final String DATABASE_FILE = "stats.db";
    private static final int DATABASE_VERSION = 1;


    public StatsDatabaseHelper(@NonNull Context context) {
        super(context, DATABASE_FILE, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id is an integer primary key that holds BatterySample's millisecond timestamp, so two
        // samples with the same time share one key.
        db.execSQL("CREATE TABLE battery (_id INTEGER PRIMARY KEY, \nbattery_status INTEGER, \nbattery_plugged INTEGER, \nbattery_level INTEGER, \nbattery_volt INTEGER, \nbattery_temp INTEGER \n)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
