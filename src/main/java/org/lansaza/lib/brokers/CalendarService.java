/*
 * Answers event queries against the platform calendar Instances provider and keeps each result
 * array in mCache under a hash of date, filter and calendar filter. With a null date, getEvents
 * fetches instances from now through 168 days ahead. With a date, it queries that day once for
 * all-day events and once for timed events, as the filter requires. queryInstances reads up to 100
 * rows by begin time, builds events from the projection, and drops rows whose all-day flag does
 * not fit the filter or whose calendar is excluded by configuration or by calendarFilter.
 * clearCache and disabling the service empty the cache.
 */
package org.lansaza.lib.brokers;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.CalendarContract.Instances;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.a.a.b_2;
import org.a.a.j;
import org.lansaza.lib.KConfig;
import org.lansaza.lib.KLog;
import org.lansaza.lib.KUpdateFlags;

public class CalendarService extends KService {

    private static final String TAG = KLog.makeLogTag(CalendarService.class);

    /**
     * Keyed by the hash from cacheKey; the map is also the lock for every cache access.
     */
    private final HashMap<Integer, CalendarService$CalendarEvent[]> mCache;

    /**
     * Sorts events by start time
     */
    Comparator<CalendarService$CalendarEvent> calendarItemComparator = new Comparator<CalendarService$CalendarEvent>() {
        @Override
        public int compare(CalendarService$CalendarEvent event, CalendarService$CalendarEvent other) {
            // Long.compare avoids the overflow that subtracting two millisecond values and casting
            // to int could cause.
            return Long.compare(event.getStartTime(j.a()).b_(), other.getStartTime(j.a()).b_());
        }
    };

    /**
     * The column order must match the literal indices that CalendarEvent's cursor constructor
     * reads; reordering this array breaks event parsing.
     */
    private static final String[] INSTANCE_PROJECTION = new String[] {
            Instances.EVENT_ID,      // 0
            Instances.BEGIN,         // 1
            Instances.END,           // 2
            Instances.TITLE,         // 3
            Instances.ALL_DAY,       // 4
            Instances.EVENT_LOCATION,// 5
            Instances.DESCRIPTION,   // 6
            Instances.EVENT_COLOR,   // 7
            Instances.CALENDAR_DISPLAY_NAME,// 8
            Instances.CALENDAR_COLOR,// 9
    };

    // The indices for the projection array above.
    private static final int PROJECTION_ID_INDEX = 0;
    private static final int PROJECTION_BEGIN_INDEX = 1;
    private static final int PROJECTION_END_INDEX = 2;
    private static final int PROJECTION_TITLE_INDEX = 3;
    private static final int PROJECTION_ALLDAY_INDEX = 4;
    private static final int PROJECTION_LOCATION_INDEX = 5;
    private static final int PROJECTION_DESC_INDEX = 6;
    private static final int PROJECTION_COLOR_INDEX = 7;
    private static final int PROJECTION_CALENDAR_INDEX = 8;
    private static final int PROJECTION_CALENDAR_COLOR_INDEX = 9;

    /**
     * Constructor
     * @param owner          The owner KServiceManager
     * @param serviceType  The service descriptor
     */
    public CalendarService(KServiceManager owner, ServiceType serviceType) {
        super(owner, serviceType);
        mCache = new HashMap<>();
    }

    /**
     * Clears the cached events
     */
    public void clearCache() {
        synchronized (mCache) {
            mCache.clear();
        }
    }

    @Override
    protected boolean refresh(KUpdateFlags flags, boolean now) {
        return false;
    }

    @Override
    protected void onEnabledChanged(boolean enabled) {
        // Disabling drops cached results, so a later enable queries the provider again.
        if (!enabled) {
            synchronized (mCache) {
                mCache.clear();
            }
        }
    }

    /**
     * Returns Calendar events for a specific date and with a give filter
     * @param date      the date to consider (null for upcoming events)
     * @param filter    the filter to the given events
     * @return the list of events
     */
    public CalendarService$CalendarEvent[] getEvents(b_2 date, CalendarService$Filter filter, String calendarFilter) {
        // Lookup and store are in separate synchronized blocks, so two threads that miss together
        // both query, and the later put wins.
        synchronized (mCache) {
            CalendarService$CalendarEvent[] events = mCache.get(cacheKey(date, filter, calendarFilter));
            // A cached empty array is non-null, so days with no events are also served from the
            // cache.
            if (events != null) {
                return events;
            }
        }

        long t = System.currentTimeMillis();
        ArrayList<CalendarService$CalendarEvent> events = new ArrayList<>();
        if (date == null) {
            long from = new b_2().b_();
            // The window is now + 168*86400000 = now + 14515200000 ms.
            long to = from + TimeUnit.DAYS.toMillis(168);
            queryInstances(events, filter, from, to, calendarFilter);
        } else {
            long from;
            long to;
            // NONE runs both queries and puts all-day results first, so the combined array is not
            // sorted across the two groups.
            if (filter == CalendarService$Filter.ALLDAY || filter == CalendarService$Filter.NONE) {
                // The all-day window applies b(j.a) before the d/e/f/g calls, while the timed
                // window below applies them first and b(j.a) last.
                from = date.b(j.a).d(0).e(0).f(0).g(1).b_();
                to = date.b(j.a).d(23).e(59).f(59).g(999).b_();
                queryInstances(events, CalendarService$Filter.ALLDAY, from, to, calendarFilter);
            }
            if (filter == CalendarService$Filter.EVENT || filter == CalendarService$Filter.NONE) {
                from = date.d(0).e(0).f(0).g(1).b(j.a).b_();
                to = date.d(23).e(59).f(59).g(999).b(j.a).b_();
                queryInstances(events, CalendarService$Filter.EVENT, from, to, calendarFilter);
            }
        }
        CalendarService$CalendarEvent[] eventsArray = events.toArray(new CalendarService$CalendarEvent[events.size()]);
        synchronized (mCache) {
            // The key is recomputed from the original arguments, so NONE results are cached under
            // NONE even though two sub-queries ran.
            mCache.put(cacheKey(date, filter, calendarFilter), eventsArray);
        }
        KLog.debug(TAG, "Calendar updated in %dms", System.currentTimeMillis() - t );

        return eventsArray;
    }

    protected int cacheKey(b_2 date, CalendarService$Filter filter, String calendarFilter) {
        // The key hashes a string that joins a date-derived number, the filter name and
        // calendarFilter; a null date with NONE and a null calendarFilter hashes "0NONEnull".
        return ((date != null ?
                date.g() * 1000 + date.i()
                : 0) + filter.toString() + calendarFilter).hashCode();
    }

    private void queryInstances(ArrayList<CalendarService$CalendarEvent> events, CalendarService$Filter filter,
            long from, long to, String calendarFilter) {
        Cursor cursor = null;
        KLog.debug(TAG, "Query %s %s -> %s", filter, new b_2(from), new b_2(to));
        // These names are searched with Arrays.binarySearch below, which requires the array to be
        // sorted.
        String[] filterCalendars = KConfig.getInstance(getContext()).getFilteredCalendars();
        ContentResolver contentResolver = getContext().getContentResolver();
        Uri.Builder builder = Instances.CONTENT_URI.buildUpon();
        // An Instances URI takes begin and end millis as path segments, appended in that order.
        ContentUris.appendId(builder, from);
        ContentUris.appendId(builder, to);
        try {
            // The sort order carries "LIMIT 100", so at most 100 instances are read per query,
            // before any filtering.
            cursor = contentResolver.query(builder.build(),
                    INSTANCE_PROJECTION,
                    null,
                    null,
                    Instances.BEGIN + " ASC LIMIT 100");
        } catch (NullPointerException npe) {
            // Ignore
        } catch (SQLiteException se) {
            KLog.warning(TAG,"Query failed: " + se.getMessage());
        }
        // A failed query leaves cursor null, and no events are added.
        if (cursor != null) {
            try {
            // Rewinds before the first row so the moveToNext loop starts at row 0.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                CalendarService$CalendarEvent ev = new CalendarService$CalendarEvent(cursor);
                // Drops all-day rows from EVENT queries and timed rows from ALLDAY queries; NONE
                // keeps both.
                if (ev.isAllDay() && filter == CalendarService$Filter.EVENT
                        || !ev.isAllDay() && filter == CalendarService$Filter.ALLDAY) {
                    continue;
                }
                // When a list is configured, an event whose calendar is not in it is dropped;
                // events with an empty calendar name always pass.
                if (filterCalendars != null && filterCalendars.length > 0
                        && !TextUtils.isEmpty(ev.getCalendarName())
                        && Arrays.binarySearch(filterCalendars, ev.getCalendarName()) < 0) {
                    continue;
                }
                // A calendar passes if its trimmed name equals calendarFilter ignoring case, or if
                // its raw name matches calendarFilter as a regex: "work" passes "Work ", and
                // "work.*" passes "work-team".
                if (!TextUtils.isEmpty(calendarFilter) && !TextUtils.isEmpty(ev.getCalendarName())
                        && !calendarFilter.trim().equalsIgnoreCase(ev.getCalendarName().trim())
                        && !ev.getCalendarName().matches(calendarFilter)) {
                    continue;
                }
                events.add(ev);
            }
            } finally {
                // finally closes the cursor even if building an event throws.
                cursor.close();
            }
        }
    }
}
