/*
 * Supplies generated calendar events instead of real ones. Each distinct cache key built from day,
 * filter and folder gets a random batch of events, and that batch is reused for later queries with
 * the same key. The nested event class derives all its fields from its index, and only the end
 * time is random.
 */
package org.lansaza.lib.brokers;

import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;

import lib.time.core.DateStamp;
import lib.time.core.Zone;

import org.lansaza.lib.KLog;
import org.lansaza.lib.calendar.CalendarEvent;
import org.lansaza.lib.calendar.CalendarFilter;

public class MockCalendarBroker extends CalendarBroker {

    private static final String TAG = KLog.makeLogTag(MockCalendarBroker.class);

    @NonNull
    private final HashMap<Integer, CalendarEvent[]> mCache = new HashMap<>();

    public MockCalendarBroker(KBrokerManager m, BrokerType type) {
        super(m);
    }

    @Nullable
    @Override
    public CalendarEvent[] queryEvents(@NonNull DateStamp forDay, CalendarFilter filterFlags,
                                       String calFolder) {
        synchronized (mCache) {
            // Lookup and store take the lock separately, so the map is not locked while events are
            // being built.
            CalendarEvent[] events = mCache.get(createCacheKey(forDay, filterFlags, calFolder));
            if (events != null) {
                return events;
            }
        }
        // Math.random()*8 lies in [0, 8), and the cast gives 0 to 7, so each batch has 2 to 9
        // events.
        CalendarEvent[] events = new CalendarEvent[2 + (int) (Math.random() * 8)];
        for (int i = 0; i < events.length; i++) {
            events[i] = new MockCalendarEvent(i);
        }
        synchronized (mCache) {
            mCache.put(createCacheKey(forDay, filterFlags, calFolder), events);
        }
        return events;
    }

    public static class MockCalendarEvent extends CalendarEvent {

        private int mId = 0;
        private long mStart = 0;

        public MockCalendarEvent(int i) {
            mId = i;
            // The DateStamp is built from 3600000*(6+2*i): index 0 gives 21,600,000, index 1 gives
            // 28,800,000, so consecutive events start two hours apart.
            mStart = new DateStamp(3600000 * (6 + 2 * mId)).toMillis();
        }

        @NonNull
        @Override
        public DateStamp getEndTime(Zone timeZone) {
            // Adds up to 7,200,000 ms (120 minutes), drawn anew on every call, so two calls
            // usually return different end times. The zone argument is ignored.
            return new DateStamp(mStart + Math.random() * 60000 * 120);
        }

        @NonNull
        @Override
        public DateStamp getStartTime(Zone timeZone) {
            return new DateStamp(mStart);
        }

        @Override
        public int getColor() {
            // Even indices get cyan and odd ones magenta; location, calendar color and calendar
            // name alternate by the same even/odd rule.
            return (mId % 2 == 0) ? Color.CYAN : Color.MAGENTA;
        }

        @NonNull
        @Override
        public String getDescription() {
            return String.format("Event %d description", mId);
        }

        @NonNull
        @Override
        public String getLocation() {
            return (mId % 2 == 0) ? "Foo" : "Bar";
        }

        @NonNull
        @Override
        public String getTitle() {
            return "Title " + mId;
        }

        @Override
        public int getCalendarColor() {
            return (mId % 2 == 0) ? Color.YELLOW : Color.LTGRAY;
        }

        @NonNull
        @Override
        public String getCalendarName() {
            return "Calendar " + ((mId % 2 == 0) ? "Foo" : "Bar");
        }
    }

}
