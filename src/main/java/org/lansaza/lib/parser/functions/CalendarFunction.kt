/*
 * Evaluates the ci expression function, which asks the CalendarBroker for a list of events and
 * returns either how many there are or one attribute of a chosen event. The init block registers
 * four text arguments and the help examples. evaluate records the calendar requirement and content
 * flags on the ExpressionContext first. It then reads arguments from the iterator in a fixed
 * order: action, an index that may carry a filter prefix, an optional date and an optional
 * calendar id. An index past the end of the event list yields an empty string rather than an
 * error.
 */
package org.lansaza.lib.parser.functions

import android.content.Context
import app.resources.R
import org.lansaza.lib.ContentFlags
import org.lansaza.lib.brokers.BrokerType
import org.lansaza.lib.brokers.CalendarBroker
import org.lansaza.lib.calendar.CalendarFilter
import org.lansaza.lib.parser.ExpressionContext
import org.lansaza.lib.parser.functions.DocumentedFunction.ArgType.TEXT
import org.lansaza.lib.permission.AppPermission
import org.lansaza.lib.preset.validation.RequirementReason
import org.lansaza.lib.utils.NumberUtils
import org.lansaza.lib.utils.UnitHelper
import java.util.Locale

/**
 * The bounds 1 and 4 line up with the one mandatory argument and three optional arguments added in
 * init.
 */
class CalendarFunction : DocumentedFunction(FUNCTION_NAME, R.string.function_calendar_title, R.string.function_calendar_desc, 1, 4) {

    init {
        // These are registered in the same order that evaluate reads values from the iterator:
        // action, index, date, calendar.
        addArgument(TEXT, ACTION_NAME, R.string.function_calendar_arg_action, false)
        addArgument(TEXT, INDEX_NAME, R.string.function_calendar_arg_index, true)
        addArgument(TEXT, DATE_NAME, R.string.function_dateformat_arg_date, true)
        addArgument(TEXT, CALENDAR_NAME, R.string.function_calendar_arg_calendar, true)

        addExample("\$df(EEE hh:mm, ci(start, 0))\$-\$df(hh:mm, ci(end, 0))\$ \$ci(title, 0)\$", R.string.function_calendar_example_first)
        addFunctionExample("$TITLE_NAME, 1", R.string.function_calendar_example_title)
        addFunctionExample("$DESC_NAME, 1", R.string.function_calendar_example_desc)
        addTimeExample("$START_NAME, 0", R.string.function_calendar_example_start)
        addFunctionExample("$ALLDAY_NAME, 0", R.string.function_calendar_example_allday)

        // In these examples the second value, such as "a0" or "e1", is an index with a filter
        // prefix, and the third value goes into the date argument.
        addFunctionExample("$TITLE_NAME, a0, a0d", R.string.function_calendar_example_title_allday_today)
        addFunctionExample("$DESC_NAME, e1, a0d", R.string.function_calendar_example_desc_today)
        addFunctionExample("$LOC_NAME, e1, a0d", R.string.function_calendar_example_loc_today)
        addFunctionExample("$CALENDAR_COLOR, e0, a1d", R.string.function_calendar_example_calendar_color_tomorrow)
        addFunctionExample("$CALENDAR_NAME_NAME, a1, a1d", R.string.function_calendar_example_calendar_name_tomorrow)
        addTimeExample("$END_NAME, 0, a0d", R.string.function_calendar_example_end_today)
        addFunctionExample("$COLOR_NAME, 1, a1d", R.string.function_calendar_example_color_tomorrow)

        // Count actions read no index, so their second value ("a0d", "a1d") is taken as the date
        // argument instead.
        addFunctionExample("$ECOUNT_NAME, a0d", R.string.function_calendar_example_ecount)
        addFunctionExample("$ACOUNT_NAME, a1d", R.string.function_calendar_example_acount)

        addFunctionExample("$URL_NAME, 0", R.string.function_calendar_example_url)
        addFunctionExample("$URL_DAY_NAME, 0", R.string.function_calendar_example_urld)
    }

    @Throws(FunctionException::class)
    override fun evaluate(args: Iterator<Any>, c: ExpressionContext): Any {
        try {
            // Trimming and lowercasing with Locale.ROOT means " Title" matches TITLE_NAME whatever
            // the device locale is.
            val action = args.next().toString().trim().lowercase(Locale.ROOT)
            var filter = CalendarFilter.NONE
            var index = 0

            // This runs as soon as the action has been read, so the calendar requirement is
            // recorded even if a later argument is missing or malformed.
            c.applyRequirements { context, set -> set.withCalendar(RequirementReason.functionUsage(name)) }
            if (c.hasFlags()) {
                c.setFlagBits(
                    ContentFlags.FLAG_TICK_HOUR
                )
                c.setFlagBits(
                    ContentFlags.FLAG_CALENDAR
                )
                c.setFlagBits(
                    ContentFlags.FLAG_VISIBILITY
                )
                c.notifyListener(128)
            }

            // Only the three count actions skip the index. Every other action calls args.next()
            // here, so the index is needed in practice even though it is registered as optional,
            // and leaving it out ends in "Invalid number of arguments".
            when (action) {
                ACOUNT_NAME -> filter = CalendarFilter.ALLDAY
                ECOUNT_NAME -> filter = CalendarFilter.EVENT
                RCOUNT_NAME -> filter = CalendarFilter.REMINDER
                else -> {
                    val selector = args.next().toString().lowercase(Locale.ROOT).trim()
                    var eventIndex = selector

                    // The prefix is stripped only when something follows it. For example, "e1"
                    // sets EVENT and leaves "1", so index is 1, while a bare "e" or "1" is passed
                    // to parseInt unchanged.
                    if (selector.length > 1 && (selector.get(0) == 'a' || selector.get(0) == 'r' || selector.get(0) == 'e')) {

                        when (selector.get(0)) {
                            'a' -> filter = CalendarFilter.ALLDAY
                            'e' -> filter = CalendarFilter.EVENT
                            'r' -> filter = CalendarFilter.REMINDER
                        }

                        eventIndex = selector.substring(1)
                    }

                    index = NumberUtils.parseInt(eventIndex, 0)
                }
            }

            // Parse optional date
            val date = if (args.hasNext()) toDateTime(args.next(), c) else null
            // Parse optional calendarId
            val calendarId = if (args.hasNext()) args.next().toString().trim() else null

            // The same broker is queried for count and attribute actions. A null date or
            // calendarId is passed through when those arguments are absent.
            val broker = c.kContext.getBroker(BrokerType.CALENDAR) as CalendarBroker
            val events = broker.getEvents(date, filter, calendarId)


            // Count actions return the list size as an Int and skip the index check below.
            if (action == ACOUNT_NAME || action == ECOUNT_NAME || action == RCOUNT_NAME) {
                return events.size
            }

            if (events.size > index) {
                val event = events[index]
                // The action is matched against attribute names only when an event exists at the
                // index. An unknown action therefore throws here but returns "" when the list is
                // too short.
                return when (action) {
                    TITLE_NAME -> event.title
                    DESC_NAME -> event.description
                    LOC_NAME -> event.location
                    // Start and end times are resolved in the time zone of the context's current
                    // time.
                    START_NAME -> event.getStartTime(c.kContext.time.zone)
                    END_NAME -> event.getEndTime(c.kContext.time.zone)
                    // All-day is returned as the text "1" or "0", not as a Boolean.
                    ALLDAY_NAME -> if (event.isAllDay) "1" else "0"
                    // Both event and calendar colours go through UnitHelper.argbToHex, so callers
                    // get hex text rather than an Int.
                    COLOR_NAME -> UnitHelper.argbToHex(event.color)
                    CALENDAR_NAME_NAME -> event.calendarName
                    CALENDAR_COLOR -> UnitHelper.argbToHex(event.calendarColor)
                    URL_NAME -> event.eventUri
                    URL_DAY_NAME -> event.viewIntentUri
                    else -> throw FunctionException("Invalid argument")
                }
            }
            return ""
        } catch (e: NumberFormatException) {
            throw FunctionException("Invalid type of arguments: " + e.message)
        } catch (e: NoSuchElementException) {
            throw FunctionException("Invalid number of arguments")
        }

    }

    override fun getIcon(): Int =
        R.drawable.ic_function_ci

    /**
     * Every use of this function needs calendar permission, whatever the arguments.
     */
    override fun getRequiredPermission(ctx: Context): AppPermission? {
        return AppPermission.CALENDAR
    }

    /**
     * The action constants are compared against a lowercased action, so they have to stay
     * lowercase to ever match.
     */
    companion object {

        // Calendar Info
        private val FUNCTION_NAME = "ci"

        private val ACTION_NAME = "action"
        private val INDEX_NAME = "index"
        private val DATE_NAME = "date"
        private val CALENDAR_NAME = "calendar"

        // Per-event attributes
        private val TITLE_NAME = "title"
        private val DESC_NAME = "desc"
        private val LOC_NAME = "loc"
        private val START_NAME = "start"
        private val END_NAME = "end"
        private val ALLDAY_NAME = "allday"
        private val COLOR_NAME = "color"
        private val CALENDAR_NAME_NAME = "cname"
        private val CALENDAR_COLOR = "ccolor"
        private val URL_NAME = "url"
        private val URL_DAY_NAME = "urld"

        // Special attributes
        private val ECOUNT_NAME = "ecount"
        private val ACOUNT_NAME = "acount"
        private val RCOUNT_NAME = "rcount"
    }

}
