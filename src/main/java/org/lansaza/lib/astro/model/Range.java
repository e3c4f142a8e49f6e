package org.lansaza.lib.astro.model;

import java.util.Calendar;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.joda.time.DateTime;

import org.lansaza.lib.astro.util.DateTimeUtils;

/**
 * Represents a time range, between an optional start and end date-times
 */
public class Range {
    /**
     * Each DateTime is built on the first getter call and then kept; later calls return the same
     * object.
     */
    private DateTime endDateTime;
    private DateTime startDateTime;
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
    public DateTime getEndDateTime() {
        // A null end gives null; otherwise the DateTime built from getEnd() is cached.
        if (getEnd() == null) {
            return null;
        }
        return endDateTime != null
                ? endDateTime
                : (endDateTime = new DateTime(getEnd()));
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
    public DateTime getStartDateTime() {
        if (getStart() == null) {
            return null;
        }
        return startDateTime != null
                ? startDateTime
                : (startDateTime = new DateTime(getStart()));
    }

    @Override
    public String toString() {
        ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
                .append("start", DateTimeUtils.toDate(this.start))
                .append("end", DateTimeUtils.toDate(this.end));
        return tsb.toString();
    }

}
