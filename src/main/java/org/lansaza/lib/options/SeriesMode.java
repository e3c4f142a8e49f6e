/*
 * Describes a series of numbered slots, such as hours, minutes, seconds, battery levels, weekdays,
 * days of the month, months or a custom expression. For each mode it gives how many slots there
 * are, which slot is current and the text for a slot. getCount fixes the range 0 to count-1,
 * getCurrent maps the present time, battery level or expression result onto that range, and
 * getValue turns an index back into text, so all three must keep the same zero-based numbering.
 * getUsedFlag ties a mode to the content flag whose change means the series must be redrawn;
 * getUsedFlags and needsUpdate share it.
 */
package org.lansaza.lib.options;

import android.content.Context;

import java.util.Locale;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.lansaza.config.GeneralSettings;
import org.lansaza.lib.AppSettings;
import org.lansaza.lib.KContext;
import org.lansaza.lib.KEnvType;
import org.lansaza.lib.ContentFlags;
import org.lansaza.lib.annotation.Env;
import org.lansaza.lib.brokers.BatteryBroker;
import org.lansaza.lib.brokers.BrokerType;
import org.lansaza.lib.parser.ExpressionTemplate;
import org.lansaza.lib.serialization.Labeled;
import org.lansaza.lib.utils.EnumOptions;
import org.lansaza.lib.utils.NumberUtils;

/**
 * The way a series behaves
 */
public enum SeriesMode implements Labeled {
    H12,
    H24,
    MINS,
    MINS_5,
    @Env({KEnvType.WALLPAPER, KEnvType.LOCKSCREEN, KEnvType.WATCHFACE}) SECS,
    BATTERY,
    BATTERY_10,
    DAY_OF_WEEK,
    DAY_OF_WEEK_SHORT,
    DAY_OF_WEEK_NUM,
    DAY_OF_MONTH,
    DAY_OF_MONTH_SHORT,
    DAY_OF_MONTH_NUM,
    MONTH,
    MONTH_SHORT,
    CUSTOM;

    /**
     * Maps each mode to the single content flag it depends on. Day, weekday, month and custom
     * modes return 0, so only the combined check in needsUpdate can mark them for update.
     */
    private long getUsedFlag() {
        switch (this) {
            case MINS:
            case MINS_5:
                return ContentFlags.FLAG_TICK_MINUTE;
            case SECS:
                return ContentFlags.FLAG_TICK_SECOND;
            case H12:
            case H24:
                return ContentFlags.FLAG_TICK_HOUR;
            case BATTERY:
            case BATTERY_10:
                return ContentFlags.FLAG_BATTERY;
        }
        return 0;
    }

    /**
     * porovide the values count for this mode
     *
     * @param ctx   the context
     * @param count the default count
     * @return the count
     */
    public int getCount(KContext ctx, int count) {
        switch (this) {
            case H12:
                return 12;
            case H24:
                return 24;
            case MINS_5:
                return 12;
            case SECS:
            case MINS:
                return 60;
            case BATTERY:
                return 100;
            case BATTERY_10:
                return 10;
            case DAY_OF_WEEK:
            case DAY_OF_WEEK_SHORT:
            case DAY_OF_WEEK_NUM:
                return DateTimeConstants.DAYS_PER_WEEK;
            case DAY_OF_MONTH:
            case DAY_OF_MONTH_SHORT:
            case DAY_OF_MONTH_NUM:
                // The slot count follows the current month's length, e.g. 28 in a non-leap
                // February and 31 in March, so the range changes as the month changes.
                return ctx.getTime().dayOfMonth().getMaximumValue();
            case MONTH:
            case MONTH_SHORT:
                return 12;
            // CUSTOM falls through here and keeps the caller's count unchanged.
            default:
                return count;
        }
    }

    /**
     * returns the current value
     *
     * @param ctx       the context
     * @param evaluator custom evaluator
     * @return the current numeric value
     */
    public int getCurrent(KContext ctx, ExpressionTemplate evaluator) {
        switch (this) {
            case MINS:
                return ctx.getTime().getMinuteOfHour();
            case MINS_5:
                // Integer division folds five minutes into one slot, e.g. minute 37 gives 37 / 5 =
                // 7, matching the 12 slots from getCount.
                return ctx.getTime().getMinuteOfHour() / 5;
            case SECS:
                return ctx.getTime().getSecondOfMinute();
            case H12:
                // Noon and midnight both land on slot 0, e.g. hour 13 gives 1 and hour 12 gives 0.
                return ctx.getTime().getHourOfDay() % 12;
            case H24:
                return ctx.getTime().getHourOfDay();
            case BATTERY:
            case BATTERY_10:
                BatteryBroker battery = (BatteryBroker) ctx.getBroker(BrokerType.BATTERY);
                // The level is clamped to 0..99 so it stays inside the 100 slots of BATTERY.
                int result = NumberUtils.clamp(0, 99, battery.getLastSample().formatLevel(battery.getLevel()));
                // BATTERY_10 rounds to tens and caps at 9 because rounding can reach 10, e.g. 47
                // gives round(4.7) = 5, while 99 gives round(9.9) = 10, which becomes 9.
                return this == BATTERY ? result : Math.min(9, Math.round(result / (10.f)));
            case DAY_OF_MONTH:
            case DAY_OF_MONTH_SHORT:
            case DAY_OF_MONTH_NUM:
                // Joda days start at 1, so subtracting 1 makes the first day slot 0.
                return ctx.getTime().dayOfMonth().get() - 1;
            case DAY_OF_WEEK:
            case DAY_OF_WEEK_SHORT:
            case DAY_OF_WEEK_NUM: {
                AppSettings.getInstance(ctx.getContext());
                // Joda weekdays run from Monday = 1 to Sunday = 7; the configured offset shifts
                // which day is slot 0. For example, Sunday with offset 1 gives (6 + 1) % 7 = 0.
                return (ctx.getTime().dayOfWeek().get() - 1 + GeneralSettings.Companion.getInstance(ctx.getContext()).getFirstWeekdayOffset()) % DateTimeConstants.DAYS_PER_WEEK;
            }
            case MONTH:
            case MONTH_SHORT:
                return ctx.getTime().monthOfYear().get() - 1;
            default:
                // CUSTOM and any other unmatched mode round the evaluated text to an int, using 0
                // when it does not parse. Without an evaluator the result is 0.
                return (evaluator != null) ? Math.round(NumberUtils.toFloat(evaluator.evaluate(), 0f)) : 0;
        }
    }

    /**
     * Returns the affected flags
     *
     * @param flags the flags
     */
    public void getUsedFlags(ContentFlags flags) {
        flags.addFlags(getUsedFlag());
    }

    /**
     * Returns the value to show
     *
     * @param index     the index
     * @param ctx       the context
     * @param evaluator the expression evaluator
     * @return a string
     */
    public String getValue(int index, KContext ctx, ExpressionTemplate evaluator) {
        String fmt = "dd";
        DateTimeFormatter formatter;
        LocalDateTime dateTime;
        // The locale is read from the general settings on each call, so names of weekdays and
        // months follow the current setting.
        Locale locale = GeneralSettings.Companion.getInstance(ctx.getContext()).getLocale();

        switch (this) {
            case SECS:
                fmt = "ss";
                formatter = DateTimeFormat.forPattern(fmt).withLocale(locale);
                // The index must be a valid second, 0..59, or Joda rejects it; the same holds for
                // the minute and day setters below.
                return ctx.getTime().withSecondOfMinute(index).toString(formatter);
            case MINS:
                fmt = "mm";
                formatter = DateTimeFormat.forPattern(fmt).withLocale(locale);
                return ctx.getTime().withMinuteOfHour(index).toString(formatter);
            case MINS_5:
                fmt = "mm";
                formatter = DateTimeFormat.forPattern(fmt).withLocale(locale);
                // Reverses the /5 in getCurrent, e.g. index 7 becomes minute 35 and shows "35".
                return ctx.getTime().withMinuteOfHour(index * 5).toString(formatter);
            case H24:
            case H12:
                // In Joda, "hh" is the 1..12 clock hour and "kk" is the 1..24 clock hour, so index
                // 0 shows as "12" or "24".
                fmt = this == H12 ? "hh" : "kk";
                formatter = DateTimeFormat.forPattern(fmt).withLocale(locale);
                // A LocalDateTime lets the hour be set without time zone rules, and the zone is
                // checked afterwards for a daylight saving gap.
                dateTime = new LocalDateTime(ctx.getTime()).withHourOfDay(index);
                if (ctx.getTime().getZone().isLocalDateTimeGap(dateTime)) {
                    dateTime.withHourOfDay(dateTime.getHourOfDay() + 1);
                }
                return dateTime.toString(formatter);
            case BATTERY:
                return String.format(Locale.US, "%02d", index);
            case BATTERY_10:
                // Slot 5 becomes "50", undoing the rounding to tens in getCurrent.
                return String.format(Locale.US, "%02d", index * 10);
            case DAY_OF_MONTH:
                fmt = "dd EEEE";
                break;
            case DAY_OF_MONTH_SHORT:
                fmt = "dd EE";
                break;
            case DAY_OF_MONTH_NUM:
                fmt = "dd";
                break;
            case DAY_OF_WEEK:
            case DAY_OF_WEEK_NUM:
            case DAY_OF_WEEK_SHORT:
                if (this == DAY_OF_WEEK) {
                    fmt = "EEEE";
                } else if (this == DAY_OF_WEEK_SHORT) {
                    fmt = "EE";
                }
                formatter = DateTimeFormat.forPattern(fmt).withLocale(locale);
                // Inverts the offset used in getCurrent and converts back to Joda's 1..7 range.
                // For example, index 0 with offset 1 gives floorMod(-1, 7) + 1 = 7, which is
                // Sunday. floorMod keeps negative differences in range.
                index = NumberUtils.floorMod(index - GeneralSettings.Companion.getInstance(ctx.getContext()).getFirstWeekdayOffset(), DateTimeConstants.DAYS_PER_WEEK) + 1;
                return ctx.getTime().withDayOfWeek(index).toString(formatter);
            case MONTH:
                fmt = "MMMM";
                formatter = DateTimeFormat.forPattern(fmt).withLocale(locale);
                // Month slots are zero-based, so index 0 becomes January.
                return ctx.getTime().withMonthOfYear(index + 1).toString(formatter);
            case MONTH_SHORT:
                fmt = "MMM";
                formatter = DateTimeFormat.forPattern(fmt).withLocale(locale);
                return ctx.getTime().withMonthOfYear(index + 1).toString(formatter);
            case CUSTOM:
                if (evaluator != null) {
                    // The evaluator sees the slot number through the variable "index" and returns
                    // its text directly.
                    return evaluator.setVariable("index", index).evaluate();
                }
                break;
        }

        // The three day-of-month cases only pick a pattern in the switch, then share this
        // formatting. Slot 0 becomes day 1, and an index past the month's last day makes Joda
        // throw.
        if (this == DAY_OF_MONTH || this == DAY_OF_MONTH_NUM || this == DAY_OF_MONTH_SHORT) {
            formatter = DateTimeFormat.forPattern(fmt).withLocale(locale);
            return ctx.getTime().withDayOfMonth(index + 1).toString(formatter);
        }

        // Reached only by CUSTOM when no evaluator is given.
        return "";
    }

    /* (non-Javadoc)
     * @see org.lansaza.lib.serialization.Labeled#label(android.content.Context)
     */
    @Override
    public String label(Context context) {
        return EnumOptions.getLocalizedLabel(context, this);
    }

    /**
     * Returns true if this mode needs update
     *
     * @param col the flags
     */
    public boolean needsUpdate(ContentFlags col) {
        // Either flag test is enough to redraw. The Long.MIN_VALUE check applies to every mode,
        // including those whose own flag is 0.
        return col.hasFlags(Long.MIN_VALUE) || col.hasFlags(getUsedFlag());
    }
}
