package org.lansaza.lib.brokers

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.CalendarContract
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.lansaza.lib.parser.ExpressionTemplate
import org.lansaza.lib.permission.AppPermission
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The calendar formula lists today's events the calendar broker reads from the calendar provider. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [NoLiveWallpaper::class])
class CalendarBrokerTest {

    /** The device calendar: one meeting today at noon, in the columns the query asks for. */
    class DeviceCalendar : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
            val row = mapOf(
                CalendarContract.Instances.EVENT_ID to 1L, CalendarContract.Instances.BEGIN to noon.millis,
                CalendarContract.Instances.END to noon.plusHours(1).millis, CalendarContract.Instances.TITLE to "Standup",
                CalendarContract.Instances.ALL_DAY to 0, CalendarContract.Instances.EVENT_LOCATION to "Room 4",
                CalendarContract.Instances.CALENDAR_DISPLAY_NAME to "Work", CalendarContract.Instances.EVENT_COLOR to 0x3366CC,
                CalendarContract.Instances.EVENT_TIMEZONE to DateTimeZone.getDefault().id)
            return MatrixCursor(projection!!).apply { addRow(projection.map { row[it] }) }
        }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

        // The formula's render time is this same noon, so a run across midnight sees one "today".
        companion object { val noon: DateTime = DateTime().withTimeAtStartOfDay().plusHours(12) }
    }

    @After
    fun stop() = clearBrokersAndCrashHandler()

    /**
     * What [formula] shows once the broker has read the calendar. The broker answers from its
     * cache and reads the provider in the background, once the queries have been quiet for its
     * debounce time.
     */
    private fun evaluatedOnceRead(formula: String, expected: String): String {
        val app = RuntimeEnvironment.getApplication()
        BrokerManager.clearInstance()
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR)
        Robolectric.buildContentProvider(DeviceCalendar::class.java).create(CalendarContract.AUTHORITY)
        val template = ExpressionTemplate(BrokerTestContext(app).apply { setDateTime(DeviceCalendar.noon) }).setText(formula)
        var text = template.evaluate()
        val deadline = System.currentTimeMillis() + 10_000
        while (text != expected && System.currentTimeMillis() < deadline) {
            Thread.sleep(700)
            shadowOf(Looper.getMainLooper()).idle()
            text = template.evaluate()
        }
        return text
    }

    @Test
    fun todaysEventComesFromTheCalendarProvider() {
        assertEquals("Standup Room 4 1", evaluatedOnceRead("\$ci(title, e0, a0d)$ \$ci(loc, e0, a0d)$ \$ci(ecount, a0d)$", "Standup Room 4 1"))
    }

    @Test
    fun calendarNameThatIsNoRegularExpressionLeavesTheOtherQueriesTheirEvents() {
        // Both queries are read in one batch; "Birthdays :)" is a calendar name, not a valid pattern.
        assertEquals("Standup 0", evaluatedOnceRead("\$ci(title, e0, a0d)$ \$ci(ecount, a0d, \"Birthdays :)\")$", "Standup 0"))
    }

    @Test
    fun grantingTheCalendarPermissionWatchesTheCalendarForChanges() {
        val app = RuntimeEnvironment.getApplication()
        BrokerManager.clearInstance()
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR)
        AppPermission.CALENDAR.onGranted(app)
        assertEquals(true, shadowOf(app.contentResolver).getContentObservers(CalendarContract.Events.CONTENT_URI).isNotEmpty())
    }
}
