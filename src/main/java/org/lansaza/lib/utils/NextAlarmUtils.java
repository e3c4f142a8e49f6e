/*
 * Finds the next alarm time and formats it for display. getNextAlarmTime prefers AlarmManager's
 * next alarm clock. When there is none, it parses the system's next_alarm_formatted text. The
 * parsed result and its cleaned text are kept in static fields, and that result is returned again
 * when a later parse fails.
 */
package org.lansaza.lib.utils;

import android.app.AlarmManager;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;

import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.DurationFieldType;
import org.joda.time.MutableDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.lansaza.config.LocaleSettings;
import org.lansaza.lib.AppLogger;

/**
 * Helper methods for getting the next alarm
 */
public class NextAlarmUtils {

    private final static String LOG_TAG = AppLogger.tagFor(NextAlarmUtils.class);
    /**
     * Formats as a short weekday, a 12-hour time and an AM/PM marker, for example Mon 07:30AM.
     */
    private static final DateTimeFormatter ALARM_FORMATTER = DateTimeFormat.forPattern("EE hh:mma");

    private static String lastAlarmText = "";
    private static DateTime lastAlarmTime = null;

    /**
     * Build a formatted text with the next alarm
     * @param context Context to be used
     * @return String
     */
    public static String getNextAlarmText(Context context) {
        String alarmText = "";
        // Any failure while reading or formatting yields an empty string instead of an exception.
        try {
            DateTime dateTime = getNextAlarmTime(context);
            if (dateTime != null) {
                alarmText = dateTime.toString(ALARM_FORMATTER);
            }
        } catch (Exception ignore) {
            // Fall back to an empty text
        }
        return alarmText;
    }

    /**
     * Return the next alarm time
     * @param context Context to be used
     * @return DateTime of the next alarm or null
     */
    public static DateTime getNextAlarmTime(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        AlarmManager.AlarmClockInfo nextAlarm = alarmManager.getNextAlarmClock();
        if (nextAlarm != null) {
            // The trigger time is in epoch milliseconds. It is read in UTC and shifted to the
            // device's default zone.
            DateTime alarm = new DateTime(nextAlarm.getTriggerTime(), DateTimeZone.UTC);
            return alarm.withZone(DateTimeZone.getDefault());
        }
        return readNextAlarmTime(context);
    }

    private static DateTime readNextAlarmTime(Context context) {
        String nextAlarmText = Settings.System.getString(context.getContentResolver(), "next_alarm_formatted");
        if (!isValidAlarmString(nextAlarmText))
            return null;
        if (nextAlarmText.equals(lastAlarmText) && lastAlarmTime != null) {
            return lastAlarmTime;
        }
        // Normalizes the text before parsing: colons become dots and commas are dropped, so "Mon,
        // 7:30 AM" becomes "Mon 7.30 AM".
        StringBuilder alarmStrBuilder = new StringBuilder();
        for (char c : nextAlarmText.toCharArray()) {
            if (c == ':') {
                alarmStrBuilder.append('.');
            } else if (c != ',') {
                alarmStrBuilder.append(c);
            }
        }
        String alarmStr = alarmStrBuilder.toString();
        boolean is24Hour = DateFormat.is24HourFormat(context);
        String pattern;
        String fallbackPattern;
        // The primary patterns expect a space before the AM/PM marker in 12-hour mode. The
        // fallbacks use other field widths and, in 12-hour mode, no space before the marker, as in
        // "Mon 7.30AM".
        if (is24Hour) {
            pattern = "EEE H.mm";
            fallbackPattern = "EE HH.mm";
        } else {
            pattern = "EEE h.mm a";
            fallbackPattern = "EE h.mmaa";
        }
        Locale locale = LocaleSettings.Companion.get(context).getLocale();
        DateTime base = null;
        try {
            base = DateTimeFormat.forPattern(pattern).withLocale(locale).parseDateTime(alarmStr);
        } catch (IllegalArgumentException e) {
            try {
                base = DateTimeFormat.forPattern(fallbackPattern).withLocale(locale).parseDateTime(alarmStr);
            } catch (IllegalArgumentException e2) {
                // Unparseable, keep the last known alarm
            }
        }
        if (base != null) {
            // Only the weekday, hour and minute come from the parsed text; they are applied to the
            // current moment, whose ISO week runs Monday to Sunday. If the result lands in the
            // past, a week is added. At Wednesday 10:00, "Mon 7.30 AM" first gives this week's
            // Monday 07:30 and then moves to next Monday.
            MutableDateTime alarmDateTime = new MutableDateTime();
            alarmDateTime.setDayOfWeek(base.getDayOfWeek());
            alarmDateTime.setHourOfDay(base.getHourOfDay());
            alarmDateTime.setMinuteOfHour(base.getMinuteOfHour());
            alarmDateTime.setSecondOfMinute(0);
            alarmDateTime.setMillisOfSecond(0);
            if (alarmDateTime.isBefore(new DateTime())) {
                alarmDateTime.add(DurationFieldType.weeks(), 1);
            }
            lastAlarmText = alarmStr;
            lastAlarmTime = alarmDateTime.toDateTime();
        }
        // When both parses fail, this returns the previous result, which may be stale or null.
        return lastAlarmTime;
    }

    public static boolean isValidAlarmString(String alarm) {
        // Requires at least one digit, so "Mon" is rejected while "Mon 7:30" passes.
        return (alarm != null && !TextUtils.isEmpty(alarm) && alarm.matches(".*\\d.*"));
    }
}
