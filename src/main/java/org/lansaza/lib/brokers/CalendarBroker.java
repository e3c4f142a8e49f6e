/*
 * Serves calendar events per date, filter and calendar name from a cache that is filled in the
 * background. getEvents returns the cached array or an empty one. When the entry is missing or
 * dirty, it also pushes a CalendarQuery onto a subject. The subscription gathers queries until the
 * subject is quiet for 500 ms and runs one provider query covering all their ranges on the IO
 * scheduler. It splits the rows into one CacheEntry per query, stores them on the main thread and
 * signals CALENDAR_EVENTS so callers ask again. A content observer on events, instances and
 * reminders marks entries dirty and sends the same signal.
 */
package org.lansaza.lib.brokers;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.format.DateUtils;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.subjects.PublishSubject;
import io.reactivex.rxjava3.subjects.Subject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.lansaza.config.BuildEnv;
import org.lansaza.lib.AppLogger;
import org.lansaza.lib.AppSchedulers;
import org.lansaza.lib.ContentFlags;
import org.lansaza.lib.annotation.Event;
import org.lansaza.lib.calendar.CalendarEvent;
import org.lansaza.lib.calendar.CalendarFilter;
import org.lansaza.lib.permission.AppPermission;
import org.lansaza.lib.utils.NumberUtils;

public class CalendarBroker extends BaseBroker {

    private static final String TAG = AppLogger.tagFor(CalendarBroker.class);

    @SuppressLint("UseSparseArrays")
    private final ConcurrentHashMap<Integer, CacheEntry> mCache = new ConcurrentHashMap<>();
    /**
     * toSerialized lets getEvents call onNext from any thread.
     */
    private final Subject<CalendarQuery> mCalendarPublisher;
    /**
     * Created lazily by getEvents and disposed by stopObserving; a later getEvents subscribes
     * again.
     */
    private Disposable mCalendarSubscriber;
    private final ContentObserver mCalendarObserver;

    private static final long DEBOUNCE_TIME = 500L;
    private static final int DEFAULT_LOOK_AHEAD_MONTHS = 6;


    CalendarBroker(BrokerManager manager) {
        super(manager);
        mCalendarPublisher = PublishSubject.<CalendarQuery>create().toSerialized();
        mCalendarObserver = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                // Sends the older overload through the same handling.
                onChange(selfChange, null);
            }

            @Override
            public void onChange(boolean selfChange, Uri uri) {
                // Forcing marks dated entries dirty too, since any calendar change can affect
                // them.
                evictCache(true);
                notifyEvent(ContentFlags.CALENDAR_EVENTS);
            }
        };
    }

    /**
     * The buffer boundary is the debounced subject itself. Each list holds every query sent since
     * the last one, emitted once 500 ms pass with no new query. Three getEvents calls 200 ms apart
     * therefore give one list of three and one provider query.
     */
    private Disposable subscribeToCalendar() {
        return mCalendarPublisher
                .observeOn(AppSchedulers.ioScheduler())
                .buffer(mCalendarPublisher.debounce(DEBOUNCE_TIME, TimeUnit.MILLISECONDS))
                .map(this::queryEvents)
                // Do result on main thread
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        this::storeResults,
                        err -> AppLogger.warnWithException(TAG, "Unable to query calendar", err)
                );
    }

    /**
     * Takes the union of the queries' ranges. For a query dated on day D, the range runs from
     * midnight of D minus one day to D plus one day. For an undated query, it runs from midnight
     * yesterday to now plus one day and six months. Results keep the order of the queries.
     */
    private List<CacheEntry> queryEvents(List<CalendarQuery> queries) throws Throwable {
        long start = Long.MAX_VALUE, end = Long.MIN_VALUE;
        for(CalendarQuery query : queries) {
            start = Math.min(start, CalendarQuery.getStartMillis(query));
            end = Math.max(end, CalendarQuery.getEndMillis(query));
        }
        ArrayList<CalendarEvent> events = new ArrayList<>();
        // The row limit grows by 100 per buffered query and is passed through NumberUtils.clamp
        // with 200 and 2000.
        int maxEvents = NumberUtils.clamp(200, 2000, 100 * queries.size());
        new org.lansaza.lib.calendar.CalendarQuery(getContext())
                .setStart(start)
                .setEnd(end)
                .setLimit(maxEvents)
                .query(events);
        List<CacheEntry> results = new ArrayList<>();
        for(CalendarQuery query : queries) {
            // Each query filters the shared row list on its own, so one provider query serves the
            // whole batch.
            results.add(query.filterEvents(events));
        }
        return results;
    }

    /**
     * A new CacheEntry starts clean, so putting it under the same hash replaces a dirty one. One
     * notification follows the whole batch.
     */
    private void storeResults(List<CacheEntry> results) throws Throwable {
        for(CacheEntry result : results) {
            mCache.put(result.getHash(), result);
        }
        notifyEvent(ContentFlags.CALENDAR_EVENTS);
    }

    @Override
    protected void stopObserving() {
        // After disposal, cached entries stay. evictCache(false) drops expired dated ones and
        // marks undated ones dirty.
        if (mCalendarSubscriber != null && !mCalendarSubscriber.isDisposed()) {
            mCalendarSubscriber.dispose();
        }
        evictCache(false);
    }

    /**
     * When enabled with the permission granted, the observer is registered on three URIs,
     * including descendants. When disabled with the permission granted, entries are evicted and
     * the observer is removed. When disabled without the permission, nothing happens. Any
     * exception is swallowed.
     */
    @Override
    protected void onEnabledChanged(boolean enable) {
        try {
            ContentResolver cr = getContext().getContentResolver();
            if (enable || !AppPermission.CALENDAR.isGranted(getContext())) {
                if (AppPermission.CALENDAR.isGranted(getContext())) {
                    cr.registerContentObserver(CalendarContract.Events.CONTENT_URI, true, mCalendarObserver);
                    cr.registerContentObserver(CalendarContract.Instances.CONTENT_URI, true, mCalendarObserver);
                    cr.registerContentObserver(CalendarContract.Reminders.CONTENT_URI, true, mCalendarObserver);
                }
            } else {
                evictCache(false);
                cr.unregisterContentObserver(mCalendarObserver);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The time of day is dropped. A date in year Y on day-of-year 45 gives Y*1000+45, and a null
     * date gives 0. This is joined with the filter string and calendar, where a null calendar
     * becomes "null", and then hashed.
     */
    protected static int cacheKey(DateTime date, CalendarFilter filter, String calendar) {
        int month = (date != null) ? (date.getYear() * 1000) + date.getDayOfYear() : 0;
        return (month + filter.toString() + calendar).hashCode();
    }

    /**
     * Removes expired entries in a second pass after the scan. Undated entries never expire.
     */
    protected void evictCache(boolean force) {
        synchronized (mCache) {
            ArrayList<Integer> keysToDelete = new ArrayList<>();
            for (Map.Entry<Integer, CacheEntry> e : mCache.entrySet()) {
                CacheEntry entry = e.getValue();
                if (entry.isExpired()) {
                    keysToDelete.add(e.getKey());
                } else {
                    // Entries without a fixed date are refreshed, dated ones only when forced
                    if (BuildEnv.isDebug() || force || (CacheEntry.getDate(entry) == null)) {
                        entry.markDirty();
                    }
                }
            }
            for (Integer k : keysToDelete) {
                mCache.remove(k);
            }
        }
    }

    /**
     * Stale or empty results come back at once while a refresh is pending. Each call that finds
     * the entry missing or dirty sends another query until storeResults replaces it.
     */
    public CalendarEvent[] getEvents(DateTime date, CalendarFilter filter, String calendarId) {
        CacheEntry entry;

        synchronized (mCache) {
            entry = mCache.get(cacheKey(date, filter, calendarId));
        }

        if (entry == null || entry.isDirty()) {
            CalendarQuery query = new CalendarQuery(date, filter, calendarId);
            if (mCalendarSubscriber == null || mCalendarSubscriber.isDisposed()) {
                mCalendarSubscriber = subscribeToCalendar();
            }
            mCalendarPublisher.onNext(query);
        }

        if (entry != null) {
            return entry.getEvents();
        }

        return new CalendarEvent[0];
    }

    /**
     * Expiry is counted from the last getEvents read, not from creation.
     */
    private static class CacheEntry {

        private final int mHash;
        private final DateTime mDate;
        private boolean mDirty = false;
        private final long mExpire;
        private long mLastUsed;
        private final CalendarEvent[] mEvents;

        CacheEntry(CalendarQuery query, CalendarEvent[] events, long expire) {
            super();
            mHash = query.getHash();
            mDate = query.getDate();
            mExpire = expire;
            mEvents = events;
            mLastUsed = System.currentTimeMillis();
        }

        static DateTime getDate(CacheEntry entry) {
            return entry.mDate;
        }

        public boolean isDirty() {
            return mDirty;
        }

        public boolean isExpired() {
            // With the one-day expiry, a dated entry last read more than a day ago is expired. An
            // undated one never is.
            return (mDate != null) && System.currentTimeMillis() - mLastUsed > mExpire;
        }

        public CalendarEvent[] getEvents() {
            mLastUsed = System.currentTimeMillis();
            return mEvents;
        }

        public int getHash() {
            return mHash;
        }

        void markDirty() {
            mDirty = true;
        }
    }


    @Event
    public static class CalendarQuery {
        private final DateTime mDate;
        private final CalendarFilter mFilter;
        private final String mCalendar;

        CalendarQuery(DateTime date, CalendarFilter filter, String calendar) {
            super();
            mFilter = filter;
            mCalendar = calendar;
            mDate = date;
        }

        static long getEndMillis(CalendarQuery query) {
            return query.computeEnd();
        }


        static long getStartMillis(CalendarQuery query) {
            return query.computeStart();
        }

        /**
         * A dated query ends one day after mDate, keeping its time of day. An undated query ends
         * one day and six months from now.
         */
        private long computeEnd() {
            return (mDate != null ? mDate : new DateTime())
                    .plusDays(1)
                    .plusMonths(mDate != null ? 0 : DEFAULT_LOOK_AHEAD_MONTHS)
                    .getMillis();
        }


        /**
         * Starts at midnight of the previous day, one day wider than the window filterEvents
         * keeps.
         */
        private long computeStart() {
            return (mDate != null ? mDate : new DateTime())
                    .withTimeAtStartOfDay()
                    .minusDays(1)
                    .getMillis();
        }

        private boolean matchesCalendar(@androidx.annotation.NonNull CalendarEvent calEvent) {
            // An empty calendar name matches every event. mCalendar is also tried as a regular
            // expression against the calendar name, and an invalid pattern or a missing name
            // matches nothing.
            String name = calEvent.getCalendarName();
            try {
                return StringUtils.isEmpty(mCalendar)
                        || StringUtils.equals(mCalendar, name)
                        || (name != null && name.matches(mCalendar));
            } catch (PatternSyntaxException e) {
                return false;
            }

        }

        private boolean matchesFilter(@androidx.annotation.NonNull CalendarEvent calEvent) {
            // Any filter value other than these three matches no event.
            return mFilter == CalendarFilter.NONE ||
                    (mFilter == CalendarFilter.ALLDAY && calEvent.isAllDay()) ||
                    (mFilter == CalendarFilter.EVENT && !calEvent.isAllDay());

        }

        /**
         * A dated query keeps events that overlap its day, from midnight to one millisecond before
         * the next midnight. An undated query keeps events overlapping now through six months
         * ahead. Both ends are inclusive, so an event ending exactly at from is kept. Entries
         * expire after one minute in debug builds and one day otherwise.
         */
        public CacheEntry filterEvents(List<CalendarEvent> events) {
            ArrayList<CalendarEvent> list = new ArrayList<>();
            DateTime from = mDate != null ? mDate.withTimeAtStartOfDay() : new DateTime();
            DateTime to = mDate != null ? from.plusDays(1).minusMillis(1) : from.plusMonths(DEFAULT_LOOK_AHEAD_MONTHS);
            DateTimeZone timezone = from.getZone();
            for (CalendarEvent event : events) {
                if (matchesFilter(event) && matchesCalendar(event)) {
                    DateTime st = event.getStartTime(timezone);
                    DateTime end = event.getEndTime(timezone);
                    if (!to.isBefore(st) && !from.isAfter(end)) {
                        list.add(event);
                    }
                }
            }
            Collections.sort(list);
            return new CacheEntry(this,
                    list.toArray(new CalendarEvent[0]),
                    BuildEnv.isDebug() ? DateUtils.MINUTE_IN_MILLIS : DateUtils.DAY_IN_MILLIS);
        }

        public DateTime getDate() {
            return mDate;
        }

        /**
         * Matches cacheKey, so storeResults files the entry where getEvents looks for it.
         */
        public int getHash() {
            return cacheKey(mDate, mFilter, mCalendar);
        }

        @Override
        public String toString() {
            return String.format("DATE:%s/FILTER:%s/CALENDAR:%s", mDate, mFilter, mCalendar);
        }
    }

}
