/*
 * Enumerates four calendar filter values, with NONE first at ordinal zero.
 */
package org.lansaza.lib.calendar;

public enum CalendarFilter {
    NONE,
    ALLDAY,
    EVENT,
    REMINDER
}
