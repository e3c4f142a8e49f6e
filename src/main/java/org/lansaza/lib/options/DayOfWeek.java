package org.lansaza.lib.options;

import java.util.Calendar;

import org.lansaza.lib.serialization.Labeled;

/**
 * First day of the week setting. The offset is how many days the first day comes before Monday,
 * so (monday based index + offset) % 7 counts from the first day.
 */
public enum DayOfWeek implements Labeled {
    MONDAY(0),
    SUNDAY(1),
    SATURDAY(2);

    private final int dayOfWeekOffset;

    DayOfWeek(int dayOfWeekOffset) {
        this.dayOfWeekOffset = dayOfWeekOffset;
    }

    public int getDayOfWeekOffset() {
        return dayOfWeekOffset;
    }

    /**
     * The first day of the week of the default locale; Monday when it is none of the three.
     */
    public static DayOfWeek getDefault() {
        switch (Calendar.getInstance().getFirstDayOfWeek()) {
            case Calendar.SUNDAY:
                return SUNDAY;
            case Calendar.SATURDAY:
                return SATURDAY;
            default:
                return MONDAY;
        }
    }
}
