package org.lansaza.lib.astro.model;

import java.util.Calendar;

import k.a.a.b.a.c_2;
import k.c.a.b_2;

import org.lansaza.lib.astro.util.DateTimeUtils;

/**
 * Represents a time range, between an optional start and end date-times
 */
public class Range {
    /**
     * Each DateTime is built on the first getter call and then kept; later calls return the same
     * object.
     */
    private b_2 endDateTime;
    private b_2 startDateTime;
    private Calendar start;
    private Calendar end;

    /**
     * Leaves start and end null; RiseSet uses this form for its default ranges.
     */
    public Range() {
    }

    public Range(Calendar start, Calendar end) {
        this.start = start;
        this.end = end;
    }

    /**
     * Returns the (optional) end date-time of this range.
     */
    public Calendar getEnd() {
        return end;
    }

    /**
     * Returns an end DateTime object of this range
     */
    public b_2 getEndDateTime() {
        // getEnd() is passed even when null, and whatever b_2 builds from it is cached.
        return endDateTime != null
                ? endDateTime
                : (endDateTime = new b_2(getEnd()));
    }

    /**
     * Returns the (optional) start date-time of this range.
     */
    public Calendar getStart() {
        return start;
    }

    /**
     * Returns a Start DateTime object of this range
     */
    public b_2 getStartDateTime() {
        return startDateTime != null
                ? startDateTime
                : (startDateTime = new b_2(getStart()));
    }

    @Override
    public String toString() {
        k.a.a.b.a.b_2 tsb = new k.a.a.b.a.b_2(this, c_2.d)
                .a("start", DateTimeUtils.toDate(this.start))
                .a("end", DateTimeUtils.toDate(this.end));
        return tsb.toString();
    }

}
