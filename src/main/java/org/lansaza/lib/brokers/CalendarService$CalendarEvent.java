/*
 * Holds one calendar event instance read from a cursor row that follows CalendarService's instance
 * projection. Text columns are trimmed, and null text becomes an empty string. All-day rows have
 * their begin and end passed through b_2 conversions when read, and the time getters subtract an
 * offset taken from j before converting to the requested tz, while timed rows are converted as
 * stored. Both colours are forced fully opaque. The no-argument constructor gives an empty
 * placeholder with zero times and empty text.
 */
package org.lansaza.lib.brokers;

import android.database.Cursor;

import org.a.a.b_2;
import org.a.a.j;

/**
 * Defines a calendar event
 */
public class CalendarService$CalendarEvent {
    /**
     * Epoch millis from the cursor; for all-day rows this holds the value after the b_2 conversion
     * in the cursor constructor.
     */
    private long mStart;
    private long mEnd;
    private String mTitle;
    private boolean mAllDay;
    private String mCalendar;
    private String mLocation;
    private String mDescription;
    private int mColor;
    private int mCalendarColor;
    private long mId;

    protected CalendarService$CalendarEvent() {
        mStart = 0;
        mEnd = 0;
        mTitle = "";
        mAllDay = false;
        mCalendar = "";
        mLocation = "";
        mDescription = "";
        mColor = 0;
        mCalendarColor = 0;
        mId = 0;
    }

    // Column indices follow the instance projection of CalendarService
    CalendarService$CalendarEvent(Cursor cursor) {
        // Every field is reset to the same defaults as the empty constructor before the row is
        // read.
        mStart = 0;
        mEnd = 0;
        mTitle = "";
        mAllDay = false;
        mCalendar = "";
        mLocation = "";
        mDescription = "";
        mColor = 0;
        mCalendarColor = 0;
        mId = 0;
        this.mId = cursor.getLong(0);
        mStart = cursor.getLong(1);
        mEnd = cursor.getLong(2);
        // ALL_DAY is read as an int, and only exactly 1 counts as all-day.
        mAllDay = cursor.getInt(4) == 1;
        // Only all-day rows are converted here; timed rows keep the raw begin and end millis from
        // the cursor.
        if (mAllDay) {
            mStart = new b_2(mStart, j.a)
                    .a(j.a())
                    .b_();
            mEnd = new b_2(mEnd, j.a)
                    .a(j.a())
                    .b_();
        }
        // normalize means the text getters never return null.
        mTitle = normalize(cursor.getString(3));
        mLocation = normalize(cursor.getString(5));
        mDescription = normalize(cursor.getString(6));
        mCalendar =  normalize(cursor.getString(8));
        int color = cursor.getInt(7);
        // OR-ing 0xFF000000 sets full alpha, so 0x3366CC becomes 0xFF3366CC.
        mColor = color | 0xFF000000;
        mCalendarColor = cursor.getInt(9) | 0xFF000000;
    }

    /**
     * Null becomes an empty string, and other text is trimmed, so "  Lunch " gives "Lunch".
     */
    private String normalize(String value) {
        return value == null ? "" : value.trim();
    }

    public String getTitle() {
        return mTitle;
    }

    public b_2 getStartTime(j tz) {
        b_2 start;
        if (isAllDay()) {
            // All-day starts subtract the default zone's offset at the event's date,
            // before converting to tz.
            start = new b_2(mStart - j.a().a(new b_2(mStart)));
        } else {
            start = new b_2(mStart);
        }
        return start.a(tz);
    }

    public b_2 getEndTime(j tz) {
        b_2 end;
        if (isAllDay()) {
            // Like getStartTime, the all-day end is converted to tz.
            end = new b_2(mEnd - j.a().a(new b_2(mEnd))).a(tz);
        } else {
            // Timed ends are built with j.a() before conversion to tz, while timed starts use the
            // one-argument b_2 constructor.
            end = new b_2(mEnd, j.a()).a(tz);
        }
        return end;
    }

    public boolean isAllDay() {
        return mAllDay;
    }

    public String getCalendarName() {
        return mCalendar;
    }

    public String getLocation() {
        return mLocation;
    }

    public String getDescription() {
        return mDescription;
    }

    public int getColor() {
        return mColor;
    }

    public int getCalendarColor() {
        return mCalendarColor;
    }

    /**
     * Prints the raw stored millis, so all-day times show the value from the cursor constructor
     * rather than the tz-adjusted getters; the result is Object.toString's line followed by this
     * field block.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        String separator = System.getProperty("line.separator");
        sb.append(getClass().getName())
                .append(" {")
                .append(separator);
        sb.append(" Start: ")
                .append(mStart)
                .append(separator);
        sb.append(" End: ").
                append(mEnd)
                .append(separator);
        sb.append(" Title: ")
                .append(mTitle)
                .append(separator);
        sb.append(" Location: ")
                .append(mLocation)
                .append(separator);
        sb.append(" Desc: ")
                .append(mDescription)
                .append(separator);
        sb.append(" Color: ")
                .append(mColor)
                .append(separator);
        sb.append(" Calendar: ")
                .append(mCalendar)
                .append(separator);
        sb.append(" Calendar Color: ")
                .append(mCalendarColor)
                .append(separator);
        sb.append("}");
        return super.toString() + separator + sb.toString();
    }
}
