package org.lansaza.lib.calendar;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import java.util.List;

import org.joda.time.DateTime;

import org.lansaza.config.AppSettings;
import org.lansaza.lib.KLog;
import org.lansaza.lib.permission.AppPermission;

/**
 * Queries calendar event instances within a time range.
 */
public class CalendarQuery {
    private static final String TAG = KLog.makeLogTag(CalendarQuery.class);

    // Columns read by CalendarEvent, in projection index order
    private static final String EVENT_PROJECTION[] = new String[]{
            CalendarContract.Instances.EVENT_ID,      // 0
            CalendarContract.Instances.BEGIN,         // 1
            CalendarContract.Instances.END,         // 2
            CalendarContract.Instances.TITLE,         // 3
            CalendarContract.Instances.ALL_DAY,
            CalendarContract.Instances.EVENT_LOCATION,
            CalendarContract.Instances.DESCRIPTION,
            CalendarContract.Instances.EVENT_COLOR,
            CalendarContract.Instances.CALENDAR_DISPLAY_NAME,
            CalendarContract.Instances.CALENDAR_COLOR,
            CalendarContract.Instances.EVENT_TIMEZONE, // 10
    };

    private final Context mContext;

    /**
     * Both stay 0 until set and go into the instances URI as they are.
     */
    private long mStart = 0;
    private long mEnd = 0;
    /**
     * Default row cap, sent as a LIMIT clause inside the sort order.
     */
    private int mLimit = 100;

    /**
     * Constructor for CalendarQuery.
     * @param context   The context to use
     */
    public CalendarQuery(Context context) {
        mContext = context;
    }

    /**
     * Sets the end time, in millisecond, of the events to be fetched.
     *
     * @param ms  Time to be used
     * @return the current builder.
     */
    public CalendarQuery setEnd(long ms) {
        mEnd = ms;
        return this;
    }

    /**
     * Set the start time, in milliseconds, of the events to be fetched.
     *
     * @param ms  Start time.
     * @return the current builder.
     */
    public CalendarQuery setStart(long ms) {
        mStart = ms;
        return this;
    }

    /**
     * Set the max number of events to fetch.
     *
     * @param limit Limit to be used.
     */
    public CalendarQuery setLimit(int limit) {
        mLimit = limit;
        return this;
    }

    /**
     * Query events.
     *
     * @param events  Return list.
     */
    public void query(List<CalendarEvent> events) {
        final long now = System.currentTimeMillis();

        // Without calendar permission the caller's list is left untouched and nothing is logged.
        if (!AppPermission.CALENDAR.isGranted(mContext)) {
            return;
        }

        ContentResolver cr = mContext.getContentResolver();
        StringBuilder selection = new StringBuilder();

        // Instances within the requested time range
        Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
        // The instances URI takes begin and then end as two path segments; swapping them changes
        // the range.
        ContentUris.appendId(builder, mStart);
        ContentUris.appendId(builder, mEnd);
        // A null or empty config adds no filter, so every calendar matches.
        String calendarsString[] = AppSettings.DEFAULT.get(mContext).getCalendarIds();
        if (calendarsString != null && calendarsString.length > 0) {
            // Names are OR-ed inside one parenthesised group and escaped by sqlEscapeString, e.g.
            // {"Work", "Bob's"} gives ((calendar_displayName = 'Work') OR (calendar_displayName =
            // 'Bob''s')).
            selection.append(TextUtils.isEmpty(selection) ? "(" : " AND (");
            for (int i=0; i < calendarsString.length;i++) {
                if (i > 0) {
                    selection.append(" OR ");
                }
                selection.append(String.format("(%s = %s)",
                        CalendarContract.Instances.CALENDAR_DISPLAY_NAME,
                        DatabaseUtils.sqlEscapeString(calendarsString[i])));
            }
            selection.append(")");
        }

        Cursor curCalendarEvent = null;
        try {
            // The query call has no limit argument, so LIMIT is added to the sort order; rows
            // arrive in ascending begin order.
            curCalendarEvent = cr.query(builder.build(), EVENT_PROJECTION,
                    selection.toString(), null,
                    CalendarContract.Instances.BEGIN + " ASC LIMIT " + mLimit);
        } catch (NullPointerException e) {
            KLog.debug(TAG, "Query failed: " + e.getMessage());
        } catch (SQLiteException e) {
            KLog.debug(TAG, "Query failed: " + e.getMessage());
        }

        // Rows are appended to the caller's list, which is not cleared first; a null cursor adds
        // nothing.
        if (curCalendarEvent != null) {
            // Rewinds to before the first row so that moveToNext visits row 0 first.
            curCalendarEvent.moveToPosition(-1);
            while (curCalendarEvent.moveToNext()) {
                events.add(new CalendarEvent(curCalendarEvent));
            }
            curCalendarEvent.close();
        }
        // Also logged after a failed query. The count is the whole list, including entries that
        // were there before the call.
        KLog.debug(TAG, "Query %s -> %s (%sms) [%s results]",
                new DateTime(mStart),
                new DateTime(mEnd),
                System.currentTimeMillis() - now,
                events.size());
    }
}
