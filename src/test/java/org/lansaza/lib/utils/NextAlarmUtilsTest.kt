/*
 * Writes the system's formatted next-alarm text and clock format, then reads the alarm back as a
 * time and as display text.
 */
package org.lansaza.lib.utils

import android.app.Application
import android.content.Context
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import org.joda.time.DateTime
import org.joda.time.DateTimeConstants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The next alarm as si(alarmt) and si(alarmd) read it when no alarm clock is scheduled: the
 * system's formatted alarm text.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NextAlarmUtilsTest {

    private val context: Context = ApplicationProvider.getApplicationContext()

    private fun systemAlarm(text: String) {
        // The 12-hour setting matches the AM/PM form of the text written just after it.
        Settings.System.putString(context.contentResolver, Settings.System.TIME_12_24, "12")
        Settings.System.putString(context.contentResolver, "next_alarm_formatted", text)
    }

    @Test
    fun systemAlarmTextIsTheNextMatchingDayAndTime() {
        // "Mon, 7:30 AM" becomes the next Monday at 7:30 after now, and is shown as "Mon 07:30AM",
        // with the comma dropped and the hour padded.
        systemAlarm("Mon, 7:30 AM")
        val alarm = NextAlarmUtils.getNextAlarmTime(context)
        assertEquals(DateTimeConstants.MONDAY, alarm.dayOfWeek)
        assertEquals(7, alarm.hourOfDay)
        assertEquals(30, alarm.minuteOfHour)
        assertTrue(alarm.isAfter(DateTime.now()))
        assertEquals("Mon 07:30AM", NextAlarmUtils.getNextAlarmText(context))
    }

    @Test
    fun textWithoutDigitsIsNoAlarm() {
        systemAlarm("Mon")
        // Text without digits yields no time and an empty string rather than an error.
        assertNull(NextAlarmUtils.getNextAlarmTime(context))
        assertEquals("", NextAlarmUtils.getNextAlarmText(context))
    }
}
