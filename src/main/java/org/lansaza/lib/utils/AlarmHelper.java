/*
 * Finds the device's next alarm. getNextAlarm first asks AlarmManager for the next alarm clock,
 * unless DeviceUtils.shouldSkipAlarmManager() reports true. Otherwise it parses the
 * Settings.System NEXT_ALARM_FORMATTED text when that text holds a digit. getNextAlarmText wraps
 * this and returns the string the result gives with alarmFormatter, or an empty string when there
 * is no alarm or anything throws. The last parsed text and its result sit in static fields shared
 * by all callers.
 */
package org.lansaza.lib.utils;

import android.app.AlarmManager;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;

import java.util.Locale;

import k.c.a.e.a_2;
import k.c.a.e.b_2;
import k.c.a.g_2;
import k.c.a.j_2;
import k.c.a.q;

import org.lansaza.config.LocaleConfig;
import org.lansaza.lib.KLog;

public class AlarmHelper {

    private static final String logTag = KLog.makeLogTag(AlarmHelper.class);

    private static final b_2 alarmFormatter = a_2.a("EE hh:mma");
    /**
     * Holds the text of the last successful parse, after ':' and ',' are rewritten, and is paired
     * with cachedAlarmTime.
     */
    private static String lastAlarmText = "";
    private static k.c.a.b_2 cachedAlarmTime = null;

    public static String getNextAlarmText(Context context) {
        try {
            k.c.a.a.b_2 alarm = getNextAlarm(context);
            if (alarm != null) {
                return alarm.a(alarmFormatter);
            }
        } catch (Exception e) {
            KLog.debug(logTag, "Unable to read alarm: %s", e.toString());
        }
        return "";
    }

    public static k.c.a.b_2 getNextAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null && !DeviceUtils.shouldSkipAlarmManager()) {
            AlarmManager.AlarmClockInfo nextAlarmClock = alarmManager.getNextAlarmClock();
            if (nextAlarmClock != null) {
                return new k.c.a.b_2(nextAlarmClock.getTriggerTime(), g_2.a).a(g_2.c());
            }
        }

        // Reached when AlarmManager is missing or skipped, or reports no alarm clock.
        String nextAlarm = Settings.System.getString(context.getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED);
        if (containsDigit(nextAlarm)) {
            return parseNextAlarmSetting(context);
        }

        return null;
    }

    private static k.c.a.b_2 parseNextAlarmSetting(Context context) {
        String alarmText = Settings.System.getString(context.getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED);
        if (!containsDigit(alarmText)) {
            return null;
        }

        // Returns the stored result only when the raw setting equals the stored text and a result
        // exists.
        if (alarmText.equals(lastAlarmText) && cachedAlarmTime != null) {
            return cachedAlarmTime;
        }

        KLog.warning(logTag, "Parsing Alarm: " + alarmText);
        // Normalizes the text before parsing: each ':' becomes '.' and each ',' is removed.
        // Example: "Mon, 7:30 AM" becomes "Mon 7.30 AM".
        StringBuilder sb = new StringBuilder();
        for (char c : alarmText.toCharArray()) {
            if (c == ':') {
                sb.append('.');
            } else if (c != ',') {
                sb.append(c);
            }
        }
        alarmText = sb.toString();

        k.c.a.a.a_2 dt = null;
        String format;
        // The first pattern follows the device's 24-hour setting and uses the locale from
        // LocaleConfig. If parsing throws IllegalArgumentException, a second pattern for the same
        // setting is tried, and a second failure is only logged.
        boolean is24HourFormat = DateFormat.is24HourFormat(context);
        if (is24HourFormat) {
            format = "EEE H.mm";
        } else {
            format = "EEE h.mm a";
        }
        Locale locale = LocaleConfig.Companion.getInstance(context).getLocale();
        try {
            b_2 formatter = a_2.a(format).a(locale);
            dt = formatter.a(alarmText);
        } catch (IllegalArgumentException e) {
            if (is24HourFormat) {
                format = "EE HH.mm";
            } else {
                format = "EE h.mmaa";
            }
            try {
                b_2 formatter = a_2.a(format).a(locale);
                dt = formatter.a(alarmText);
            } catch (IllegalArgumentException ex) {
                KLog.warning(logTag, "Error alarm %s: %s'", format, ex.getMessage());
            }
        }
        if (dt != null) {
            q time = new q();
            time.a(dt.e());
            time.b(dt.g());
            time.e(dt.h());
            time.f(0);
            time.d(0);

            k.c.a.b_2 now = new k.c.a.b_2();

            if (time.a(now)) {
                // Alarm time already passed, shift it forward
                time.a(j_2.db(), 1);
            }

            lastAlarmText = alarmText;
            cachedAlarmTime = time.tb();
        }
        // When both patterns fail, any result stored by an earlier call is returned, or null if
        // there is none.
        return cachedAlarmTime;
    }

    /**
     * Returns false for null or empty text, so callers can pass the raw setting value.
     */
    public static boolean containsDigit(String s) {
        return s != null && !TextUtils.isEmpty(s) && s.matches(".*\\d.*");
    }

}
