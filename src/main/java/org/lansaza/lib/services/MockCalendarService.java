/*
 * Serves generated events instead of reading real calendars, remembering each generated array
 * under the key from buildCacheKey. Repeated queries with the same start, filter and calIds
 * therefore return the same array. Each event is a MockCalendarEvent whose start, title and
 * colours derive from its index.
 */
package org.lansaza.lib.services;

import android.graphics.Color;

import java.util.HashMap;

import org.a.a.b_2;
import org.a.a.j;
import org.lansaza.lib.KLog;

/**
 * Mock calendar service
 */
public class MockCalendarService extends CalendarService {

    private static final String TAG = KLog.makeLogTag(MockCalendarService.class);

    /**
     * Also serves as the lock; the lookup and the insert each hold it.
     */
    private final HashMap<Integer, CalendarService.CalendarEvent[]> mCache;

    public MockCalendarService(KServiceManager manager, ServiceType type) {
        super(manager, type);
        mCache = new HashMap<>();
    }

    @Override
    public CalendarService.CalendarEvent[] getEvents(b_2 start, Filter filter, String calIds) {
        CalendarService.CalendarEvent[] events;

        synchronized (mCache) {
            events = mCache.get(buildCacheKey(start, filter, calIds));
            if (events != null) {
                return events;
            }
        }

        // Math.random() * 8 lies in [0, 8), so the cast gives 0 to 7 and the array has 2 to 9
        // events.
        events = new CalendarService.CalendarEvent[(int)(Math.random() * 8) + 2];
        for (int i = 0; i < events.length; i++) {
            events[i] = new MockCalendarEvent(i);
        }

        synchronized (mCache) {
            mCache.put(buildCacheKey(start, filter, calIds), events);
        }
        return events;
    }

    public static class MockCalendarEvent extends CalendarService.CalendarEvent {

        private int mId = 0;
        private long mStart = 0;

        public MockCalendarEvent(int id) {
            mId = id;
            // The millisecond argument is 3,600,000 × (2·id + 6): id 0 gives 21,600,000 and id 1
            // gives 28,800,000, two hours apart.
            mStart = new b_2((3600_000 * (mId * 2 + 6))).d_();
        }

        /**
         * The tz argument is ignored.
         */
        @Override
        public b_2 getStartDateTime(j tz) {
            return new b_2(mStart);
        }

        /**
         * Recomputed on every call: start plus a random 0 to under 120 minutes, so two calls can
         * disagree.
         */
        @Override
        public b_2 getEndDateTime(j tz) {
            return new b_2(mStart + 60_000 * Math.random() * 120);
        }

        @Override
        public String getTitle() {
            return "Title " + mId;
        }

        @Override
        public String getCalendarName() {
            // Even ids are Foo with cyan and yellow; odd ids are Bar with magenta and light gray.
            return "Calendar " + (mId % 2 == 0 ? "Foo" : "Bar");
        }

        @Override
        public String getDescription() {
            return String.format("Event %d description", mId);
        }

        @Override
        public int getColor() {
            return mId % 2 == 0 ? Color.CYAN : Color.MAGENTA;
        }

        @Override
        public int getCalendarColor() {
            return mId % 2 == 0 ? Color.YELLOW : Color.LTGRAY;
        }

    }

}
