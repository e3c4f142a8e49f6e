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
    private static final DateTimeFormatter ALARM_FORMATTER = DateTimeFormat.f("EE hh:mma");

    private static String lastAlarmText = "";
    private static DateTime lastAlarmTime = null;

    /**
     * Build a formatted text with the next alarm
     * @param context Context to be used
     * @return String
     */
    public static String getNextAlarmText(Context context) {
        // Any failure while reading or formatting yields the empty string.
        String alarmText = "";
        try {
            DateTime dateTime = getNextAlarmTime(context);
            if (dateTime != null) {
                alarmText = dateTime.w(ALARM_FORMATTER);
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
        // With no alarm clock scheduled, the system next_alarm_formatted setting is used instead.
        if (nextAlarm != null) {
            DateTime alarm = new DateTime(nextAlarm.getTriggerTime(), DateTimeZone.a);
            return alarm.n(DateTimeZone.n());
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
        StringBuilder alarmStrBuilder = new StringBuilder();
        // Colons become dots and commas are dropped, so "Mon, 7:30 AM" becomes "Mon 7.30 AM" and
        // matches "EEE h.mm a".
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
        String pattern2;
        // The 12/24-hour choice follows the device setting. The second pattern is tried only when
        // the first cannot parse.
        if (is24Hour) {
            pattern = "EEE H.mm";
            pattern2 = "EE HH.mm";
        } else {
            pattern = "EEE h.mm a";
            pattern2 = "EE h.mmaa";
        }
        // Day names are parsed in the locale from LocaleSettings, not the system default.
        Locale locale = LocaleSettings.DEFAULT.get(context).getLocale2();
        org.joda.time.base.a_2 base = null;
        try {
            base = DateTimeFormat.f(pattern).withLocale(locale).n(alarmStr);
        } catch (IllegalArgumentException e) {
            try {
                base = DateTimeFormat.f(pattern2).withLocale(locale).n(alarmStr);
            } catch (IllegalArgumentException e2) {
                // Unparseable, keep the last known alarm
            }
        }
        if (base != null) {
            MutableDateTime alarmDateTime = new MutableDateTime();
            alarmDateTime.S5(base.Q0());
            alarmDateTime.t6(base.b7());
            alarmDateTime.D4(base.a6());
            alarmDateTime.a4(0);
            alarmDateTime.h5(0);
            if (alarmDateTime.r(new DateTime())) {
                alarmDateTime.L(DurationFieldType.l(), 1);
            }
            // The cache is updated only after a successful parse, keyed by the normalized text.
            lastAlarmText = alarmStr;
            lastAlarmTime = alarmDateTime.r0();
        }
        // Returns the previous result, which may be null, when this text could not be parsed.
        return lastAlarmTime;
    }

    public static boolean isValidAlarmString(String alarm) {
        // Requires at least one digit, so a text such as "Mon" is rejected.
        return (alarm != null && !TextUtils.isEmpty(alarm) && alarm.matches(".*\\d.*"));
    }
}
