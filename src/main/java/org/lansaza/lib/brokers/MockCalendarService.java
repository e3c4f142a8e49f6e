/*
 * Serves made-up calendar events in place of real ones, generating between two and nine
 * MockCalendarEvent objects per distinct query and remembering them, so the same date, filter and
 * regex always return the same array.
 */
package org.lansaza.lib.brokers;

import android.text.format.DateUtils;

import java.util.HashMap;

import org.a.a.b_2;
import org.a.a.j;
import org.lansaza.lib.KLog;

public class MockCalendarService extends CalendarService {

    private static final String TAG = KLog.makeLogTag(MockCalendarService.class);
    /**
     * Maps cacheKey results to generated arrays and is guarded by synchronizing on itself.
     */
    private final HashMap<Integer, CalendarEvent[]> mCache;

    /**
     * Main constructor required to create a service
     */
    public MockCalendarService(KServiceManager kServiceManager, ServiceType serviceType) {
        super(kServiceManager, serviceType);
        mCache = new HashMap<>();
    }

    @Override
    public CalendarEvent[] getEvents(b_2 date,
                                     Filter filter,
                                     String regex) {
        CalendarEvent[] events;
        synchronized (mCache) {
            events = mCache.get(cacheKey(date, filter, regex));
            if (events != null) {
                return events;
            }
        }
        // Math.random() is below 1, so the length is (int)(0 to 7.99) + 2, from 2 to 9; generation
        // happens outside the lock.
        events = new CalendarEvent[(int) (Math.random() * 8)+2];
        for (int i = 0; i < events.length; i++) {
            events[i] = new MockCalendarEvent(i);
        }
        synchronized (mCache) {
            mCache.put(cacheKey(date, filter, regex), events);
        }
        return events;
    }

    public static class MockCalendarEvent extends CalendarEvent {
        private int mId = 0;
        private long mStart = 0;

        public MockCalendarEvent(int id) {
            mId = id;
            // The value given to b_2 is 6 hours plus 2 hours per id, e.g. id 3 gives 43,200,000
            // ms, and the result of b_() on it is kept.
            mStart = new b_2(6 * DateUtils.HOUR_IN_MILLIS + mId*2 * DateUtils.HOUR_IN_MILLIS).b_();
        }

        @Override
        public String getTitle() {
            return "Title " + mId;
        }

        @Override
        public b_2 getStartTime(j dateTimeZone) {
            return new b_2(mStart);
        }

        @Override
        public b_2 getEndTime(j dateTimeZone) {
            // Adds a fresh random span of 0 to 120 minutes on each call, so repeated calls on the
            // same event return different end times.
            return new b_2(mStart + 60 * DateUtils.SECOND_IN_MILLIS * Math.random() * 120);
        }

        @Override
        public String getCalendarName() {
            // Even ids use the Foo variant and odd ids Bar, and the location and colour methods
            // below alternate by parity the same way.
            return "Calendar " + (mId%2==0 ? "Foo" : "Bar");
        }

        @Override
        public String getLocation() {
            return mId%2==0 ? "Foo" : "Bar";
        }

        @Override
        public String getDescription() {

            return String.format("Event %d description", mId);
        }

        @Override
        public int getColor() {
            return  mId%2==0 ? 0xFF00FFFF : 0xFFFF00FF;
        }

        @Override
        public int getCalendarColor() {
           return mId%2==0 ? 0xFFFFFF00 : 0xFFCCCCCC;
        }
    }

}
