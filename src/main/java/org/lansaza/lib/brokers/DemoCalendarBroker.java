/*
 * Stands in for the calendar broker with generated events and runs no provider query. getEvents
 * looks up cacheKey in its own map. On a miss, it builds 2 to 9 DemoCalendarEvent objects numbered
 * from 0 and keeps them, so repeated calls return the same array.
 */
package org.lansaza.lib.brokers;

import android.graphics.Color;
import android.text.format.DateUtils;

import java.util.HashMap;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.lansaza.lib.AppLogger;
import org.lansaza.lib.calendar.CalendarEvent;
import org.lansaza.lib.calendar.CalendarFilter;

public class DemoCalendarBroker extends CalendarBroker {

    private static final String TAG = AppLogger.tagFor(DemoCalendarBroker.class);
    /**
     * A separate map from the parent's private cache, which stays unused here.
     */
    private final HashMap<Integer, CalendarEvent[]> mCache = new HashMap<>();

    public DemoCalendarBroker(BrokerManager manager, BrokerType serviceType) {
        super(manager);
    }

    @Override
    public CalendarEvent[] getEvents(DateTime date, CalendarFilter filter, String calendar) {
        int key = cacheKey(date, filter, calendar);
        synchronized (mCache) {
            CalendarEvent[] entry = mCache.get(key);
            if (entry != null) {
                return entry;
            }
        }
        // Math.random lies in [0, 1), so len runs from 2 to 9.
        int len = (int) (Math.random() * 8.0) + 2;
        CalendarEvent[] entry = new CalendarEvent[len];
        for (int i = 0; i < len; i++) {
            entry[i] = new DemoCalendarEvent(i);
        }
        synchronized (mCache) {
            mCache.put(key, entry);
        }
        return entry;

    }

    public static class DemoCalendarEvent extends CalendarEvent {

        private long mStart = 0;
        private int mId;

        public DemoCalendarEvent(int id) {
            super();
            mId = id;
            // Start is 2*id+6 hours after the epoch: id 0 gives 6 hours, id 3 gives 12.
            mStart = new DateTime(((id * 2) + 6) * DateUtils.HOUR_IN_MILLIS).getMillis();
        }

        @Override
        public String getCalendarName() {
            // Even and odd ids alternate between two fixed values here and below.
            return "Calendar " + ((mId % 2 == 0) ? "Foo" : "Bar");
        }

        @Override
        public int getCalendarColor() {
            return (mId % 2 == 0) ? Color.YELLOW : Color.LTGRAY;
        }

        @Override
        public int getColor() {
            return (mId % 2 == 0) ? Color.CYAN : Color.MAGENTA;
        }

        @Override
        public String getDescription() {
            return String.format("Event %d description", mId);
        }

        @Override
        public DateTime getEndTime(DateTimeZone timezone) {
            // A new random end, up to 120 minutes after start, on every call.
            return new DateTime((long) (mStart + Math.random() * DateUtils.MINUTE_IN_MILLIS * 120));
        }

        @Override
        public long getId() {
            return mId;
        }

        @Override
        public String getLocation() {
            return (mId % 2 == 0) ? "Foo" : "Bar";
        }

        @Override
        public DateTime getStartTime(DateTimeZone timezone) {
            return new DateTime(mStart);
        }

        @Override
        public String getTitle() {
            return "Title " + mId;
        }
    }
}
