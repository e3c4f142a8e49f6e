package org.lansaza.lib.calendar;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.lansaza.lib.AppEnvironment;
import org.lansaza.lib.AppLogger;

/**
 * Calendar events holder class
 */
public class CalendarEvent implements Comparable<CalendarEvent> {
    private static final String TAG = AppLogger.tagFor(CalendarEvent.class);
    private static final int MAX_CONTENT_LENGTH = 1024;

    /**
     * Never returns null. Null input becomes an empty string; anything else is trimmed before
     * being capped with MAX_CONTENT_LENGTH.
     */
    @NonNull
    private String sanitize(String content) {
        if (content == null) {
            return "";
        }
        return StringUtils.truncate(content.trim(), MAX_CONTENT_LENGTH);
    }

    /**
     * Sample event with fixed placeholder text. The id and colors are 0, all-day is false, and the
     * default time zone is used.
     */
    protected CalendarEvent() {
        this.mStart = new DateTime().plusHours(2);
        this.mEnd = new DateTime().plusHours(5);
        this.mTitle = "Test Event";
        this.mCalendar = "Some Calendar";
        this.mLocation = "A random Location";
        this.mDescription = "Description of the test event";
    }

    /**
     * The offset is computed for the given zone, taking the instant as seen in the event's own
     * zone.
     */
    private int getOffset(DateTime date, DateTimeZone timeZone) {
        return timeZone.getOffset(date.withZone(mTimeZone));
    }

    /**
     * Orders by start instant only, so two events with the same start compare as 0 whatever their
     * other fields.
     */
    @Override
    public int compareTo(@NonNull CalendarEvent calendarEvent) {
        return mStart.compareTo(calendarEvent.mStart);
    }

    public String getCalendarName() {
        return mCalendar;
    }

    /**
     * Get the Calendar color
     * @return color of the calendar
     */
    public int getCalendarColor() {
        return mCalendarColor;
    }

    /**
     * Return an intent uri which opens the calendar at the event start time.
     *
     * @return The ViewIntent uri
     */
    public String getViewIntentUri() {
        Uri.Builder builder = CalendarContract.CONTENT_URI.buildUpon();
        builder.appendPath("time");
        ContentUris.appendId(builder, mStart.getMillis());
        Intent its = new Intent(Intent.ACTION_VIEW).setData(builder.build());
        // An explicit component is set only in the service environment. Otherwise ACTION_VIEW is
        // resolved by the system.
        if (AppEnvironment.getEnvType().isService()) {
            its.setComponent(new ComponentName("com.google.android.calendar", "com.android.calendar.AllInOneActivity"));
        }

        return its.toUri(Intent.URI_INTENT_SCHEME);
    }

    /**
     * Get the event color
     * @return color of the event
     */
    public int getColor() {
        return mColor;
    }

    /**
     * Get description of the event
     * @return description
     */
    public String getDescription() {
        return mDescription;
    }

    /**
     * Get the end time of the event
     * @param dateTimeZone Expected timezone
     * @return time
     */
    public DateTime getEndTime(DateTimeZone dateTimeZone) {
        // All-day end times get the same offset shift as start times, less one more millisecond.
        if (mAllDay) {
            return mEnd.withZone(dateTimeZone).minusMillis(getOffset(mEnd, dateTimeZone)).minusMillis(1);
        } else {
            return mEnd.withZone(dateTimeZone);
        }
    }

    /**
     * Return an intent uri which opens the details of this event.
     *
     * @return The event uri
     */
    public String getEventUri() {
        Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, mId);
        Intent its = new Intent(Intent.ACTION_VIEW).setData(uri);
        if (AppEnvironment.getEnvType().isService()) {
            its.setComponent(new ComponentName("com.google.android.calendar", "com.android.calendar.event.LaunchInfoActivity"));
        }

        return its.toUri(Intent.URI_INTENT_SCHEME);
    }

    /**
     * Get the event id
     * @return event id
     */
    public long getId() {
        return mId;
    }

    /**
     * Get location of the event
     * @return location
     */
    public String getLocation() {
        return mLocation;
    }

    /**
     * Get the start time of the event
     * @param dateTimeZone Expected timezone
     * @return time
     */
    public DateTime getStartTime(DateTimeZone dateTimeZone) {
        if (mAllDay) {
            return mStart.withZone(dateTimeZone).minusMillis(getOffset(mStart, dateTimeZone));
        } else {
            return mStart.withZone(dateTimeZone);
        }
    }

    /**
     * Get title of the event
     * @return title
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * Tells whether it is an All Day event, or not
     * @return true it is an all day event
     */
    public boolean isAllDay() {
        return mAllDay;
    }

    @Override
    public String toString() {
        String newLine = System.getProperty("line.separator");
        return super.toString() + newLine +
                getClass().getName() + " {" + newLine +
                " Start: " + mStart + newLine +
                " End: " + mEnd + newLine +
                " Title: " + mTitle + newLine +
                " Location: " + mLocation + newLine +
                " Desc: " + mDescription + newLine +
                " Color: " + mColor + newLine +
                " Calendar: " + mCalendar + newLine +
                " Calendar Color: " + mCalendarColor + newLine +
                "}";
    }

    /**
     * The cursor columns must follow the PROJECTION_* index order 0..10, or fields end up in the
     * wrong properties.
     */
    CalendarEvent(Cursor cursor) {
        int i = PROJECTION_ID_INDEX;
        mId = cursor.getLong(i);
        // Only a value of exactly 1 counts as all-day.
        mAllDay = cursor.getInt(PROJECTION_ALLDAY_INDEX) == 1;
        String tz = cursor.getString(PROJECTION_TIMEZONE_INDEX);
        // A null or empty zone keeps the default time zone. mAllDay is read first so that the
        // fallback below can use isAllDay().
        if (!TextUtils.isEmpty(tz)) {
            try {
                mTimeZone = DateTimeZone.forID(tz);
            } catch (Exception e) {
                AppLogger.errorWithException(TAG, "Invalid TimeZone " + tz, e);
                // Defaults to UTC for all day events and to the default timezone otherwise
                mTimeZone = (isAllDay() ? DateTimeZone.UTC: DateTimeZone.getDefault());
            }
        }
        // Start and end are built after mTimeZone is resolved, so both carry the event's zone.
        long start = cursor.getLong(PROJECTION_BEGIN_INDEX);
        long end = cursor.getLong(PROJECTION_END_INDEX);
        mStart = new DateTime(start, mTimeZone);
        mEnd = new DateTime(end, mTimeZone);
        mTitle = sanitize(cursor.getString(PROJECTION_TITLE_INDEX));
        mLocation = sanitize(cursor.getString(PROJECTION_LOCATION_INDEX));
        mDescription = sanitize(cursor.getString(PROJECTION_DESC_INDEX));
        mCalendar = sanitize(cursor.getString(PROJECTION_CALENDAR_INDEX));
        // For example, 0x003366CC becomes 0xFF3366CC. Without alpha, a stored color would be drawn
        // fully transparent.
        mColor = cursor.getInt(PROJECTION_COLOR_INDEX) | 0xFF000000; // Set alpha as Opaque
        mCalendarColor = cursor.getInt(PROJECTION_CALENDAR_COLOR_INDEX) | 0xFF000000; // Set alpha as Opaque
    }

    /**
     * These must match the column order of the projection used for the query.
     */
    private final static int PROJECTION_ID_INDEX = 0;
    private final static int PROJECTION_BEGIN_INDEX = 1;
    private final static int PROJECTION_END_INDEX = 2;
    private final static int PROJECTION_TITLE_INDEX = 3;
    private final static int PROJECTION_ALLDAY_INDEX = 4;
    private final static int PROJECTION_LOCATION_INDEX = 5;
    private final static int PROJECTION_DESC_INDEX = 6;
    private final static int PROJECTION_COLOR_INDEX = 7;
    private final static int PROJECTION_CALENDAR_INDEX = 8;
    private final static int PROJECTION_CALENDAR_COLOR_INDEX = 9;
    private final static int PROJECTION_TIMEZONE_INDEX = 10;

    private boolean mAllDay = false;
    private final DateTime mStart;
    private final DateTime mEnd;
    private final String mTitle;
    private final String mCalendar;
    private final String mLocation;
    private final String mDescription;
    private int mColor = 0;
    private int mCalendarColor = 0;
    private long mId = 0;
    private DateTimeZone mTimeZone = DateTimeZone.getDefault();


}
