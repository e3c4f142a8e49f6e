package org.lansaza.lib.brokers;

/**
 * Defines the type of events accepted while asking for Events
 */
public enum CalendarService$Filter {
    /**
     * NONE accepts both all-day and timed events; ALLDAY and EVENT accept one kind each.
     */
    NONE, ALLDAY, EVENT
}
