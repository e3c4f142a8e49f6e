/*
 * Serves battery samples from the battery table through StatsDatabaseHelper, with StatsUriMatcher
 * turning each uri into a code. onCreate must run first, because it builds both helpers that query
 * and insert use. Reads always return a cursor limited to one row, chosen by uri code. Writes go
 * only to the plain battery uri and replace on conflict. Update and delete change nothing.
 */
package org.lansaza.lib.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The stats provider at "<package>.stats": battery samples in stats.db, one row per sample keyed
 * by its time, as {@link BatterySampleReader} reads and records them.
 */
public class StatsContentProvider extends ContentProvider {

    private static final String TABLE_BATTERY = "battery";
    /**
     * Since the id column holds the sample time, ordering by it descending together with the limit
     * "1" picks the newest matching sample.
     */
    private static final String LATEST = StatsContract.BatteryContract.COLUMN_ID + " DESC";

    private StatsDatabaseHelper mDbHelper;
    private StatsUriMatcher mUriMatcher;

    @Override
    public boolean onCreate() {
        mDbHelper = new StatsDatabaseHelper(getContext());
        mUriMatcher = new StatsUriMatcher(getContext());
        return true;
    }

    /**
     * Each path answers one sample at most: battery the latest, battery/<time> the latest at or
     * before that time, battery_last_before/<time> the latest before it, battery_prev_state the
     * latest whose status differs from the latest one's.
     */
    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        switch (mUriMatcher.match(uri)) {
            case StatsUriMatcher.CODE_BATTERY:
                return db.query(TABLE_BATTERY, projection, null, null, null, null, LATEST, "1");
            case StatsUriMatcher.CODE_BATTERY_ID:
                // The time comes from the last path segment and is bound as an argument. With
                // samples at 900, 1000 and 1100, battery/1000 gives 1000 and
                // battery_last_before/1000 gives 900.
                return db.query(TABLE_BATTERY, projection, StatsContract.BatteryContract.COLUMN_ID + " <= ?",
                        new String[]{uri.getLastPathSegment()}, null, null, LATEST, "1");
            case StatsUriMatcher.CODE_LAST_BEFORE:
                return db.query(TABLE_BATTERY, projection, StatsContract.BatteryContract.COLUMN_ID + " < ?",
                        new String[]{uri.getLastPathSegment()}, null, null, LATEST, "1");
            case StatsUriMatcher.CODE_PREV_STATE:
                // The subquery reads the newest sample's status, and the outer query takes the
                // newest sample with a different status. If every sample shares one status, or the
                // table is empty, the cursor has no rows.
                return db.query(TABLE_BATTERY, projection, StatsContract.BatteryContract.COLUMN_STATUS
                                + " != (SELECT " + StatsContract.BatteryContract.COLUMN_STATUS + " FROM "
                                + TABLE_BATTERY + " ORDER BY " + LATEST + " LIMIT 1)",
                        null, null, null, LATEST, "1");
            default:
                // An unmatched uri is rejected instead of returning an empty cursor.
                throw new IllegalArgumentException("Unknown uri: " + uri);
        }
    }

    /**
     * A sample with the time of a stored one replaces it.
     */
    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        // Only the plain battery uri accepts inserts; a uri carrying a time is refused.
        if (mUriMatcher.match(uri) != StatsUriMatcher.CODE_BATTERY) {
            throw new IllegalArgumentException("Unknown uri: " + uri);
        }
        long id = mDbHelper.getWritableDatabase()
                .insertWithOnConflict(TABLE_BATTERY, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        // insertWithOnConflict returns -1 when the row could not be written, which becomes null
        // here. Otherwise the new row id is appended to the caller's uri.
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        // Stored samples are not changed through this provider, so zero rows are reported.
        return 0;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        // Samples are not removed through this provider, so zero rows are reported.
        return 0;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // Every uri reports the single-item type, as each query returns at most one row.
        return StatsContract.BatteryContract.CONTENT_ITEM_TYPE;
    }
}
