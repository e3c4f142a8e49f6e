/*
 * Answers a calendar query inside an expression. evaluate reads these parameters in order from the
 * iterator: an action name, then an event index (skipped by the count actions), then an optional
 * date, then an optional calendar id. It asks the calendar broker in the context's KContext for
 * the matching events. It then either returns how many there are, or picks one event by index and
 * returns the field the action names. The constructor registers the arguments and help examples;
 * getIcon supplies the icon, and getPermission returns Permission.calendarPermission.
 */
package org.lansaza.lib.parser.functions;

import b.h.c.d.a_2;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.Iterator;
import java.util.NoSuchElementException;

import k.c.a.b_2;

import org.lansaza.engine.R;
import org.lansaza.lib.brokers.BrokerType;
import org.lansaza.lib.brokers.CalendarBroker;
import org.lansaza.lib.calendar.CalendarEvent;
import org.lansaza.lib.calendar.CalendarFilter;
import org.lansaza.lib.parser.ExpressionContext;
import org.lansaza.lib.permission.Permission;
import org.lansaza.lib.utils.MathHelper;
import org.lansaza.lib.utils.UnitHelper;

//
// Read calendar information
//
public class CalendarInfo extends DocumentedFunction {
    /**
     * Instantiates a new Calendar function.
     */
    public CalendarInfo() {
        // Registers "ci"; of the arguments added below, only action is required, while index, date
        // and calendar are optional.
        super("ci", R.string.function_calendar, 1, 4);
        addArg(ArgType.TEXT, "action", R.string.function_calendar_arg_action, false);
        addArg(ArgType.TEXT, "index", R.string.function_calendar_arg_index, true);
        addArg(ArgType.TEXT, "date", R.string.function_dateformat_arg_date, true);
        addArg(ArgType.TEXT, "calendar", R.string.function_calendar_arg_calendar, true);
        // The first example nests ci inside df to format the start and end of event 0, then
        // appends that event's title.
        addFirstExample("$df(EEE hh:mm, ci(start, 0))$-$df(hh:mm, ci(end, 0))$ $ci(title, 0)$",
                        R.string.function_calendar_example_first);
        addExample(String.format("%s, 1", "title"), R.string.function_calendar_example_title);
        addExample(String.format("%s, 1", "desc"), R.string.function_calendar_example_desc);
        addTimeExample(String.format("%s, 0", "start"),
                       R.string.function_calendar_example_start);
        addExample(String.format("%s, 0", "allday"),
                   R.string.function_calendar_example_allday);
        // An index such as "a0" carries a filter letter before the number; "a0d" fills the date
        // slot and is handled by parseDate.
        addExample(String.format("%s, a0, a0d", "title"),
                   R.string.function_calendar_example_title_allday_today);
        addExample(String.format("%s, e1, a0d", "desc"),
                   R.string.function_calendar_example_desc_today);
        addExample(String.format("%s, e1, a0d", "loc"),
                   R.string.function_calendar_example_loc_today);
        addExample(String.format("%s, e0, a1d", "ccolor"),
                   R.string.function_calendar_example_calendar_color_tomorrow);
        addExample(String.format("%s, a1, a1d", "cname"),
                   R.string.function_calendar_example_calendar_name_tomorrow);
        addTimeExample(String.format("%s, 0, a0d", "end"),
                       R.string.function_calendar_example_end_today);
        addExample(String.format("%s, 1, a1d", "color"),
                   R.string.function_calendar_example_color_tomorrow);
        // Count actions take no index, so here "a0d" is the second parameter and lands in the date
        // slot.
        addExample(String.format("%s, a0d", "ecount"),
                   R.string.function_calendar_example_ecount);
        addExample(String.format("%s, a1d", "acount"),
                   R.string.function_calendar_example_acount);
        addExample(String.format("%s, 0", "url"),
                   R.string.function_calendar_example_url);
        addExample(String.format("%s, 0", "urld"),
                   R.string.function_calendar_example_urld);
    }

    @Override
    public a_2 getIcon() {
        return CommunityMaterial.a_2.cmd_calendar_check;
    }

    @Override
    public Permission getPermission() {
        return Permission.calendarPermission;
    }


    @Override
    public Object evaluate(Iterator<Object> parameters, ExpressionContext context)
            throws FunctionException {

        try {
            // The action is trimmed and lowercased, so " Title" matches "title" below.
            String action = parameters.next().toString().trim().toLowerCase();
            CalendarFilter filter = CalendarFilter.NONE;

            // These update and feature flags are added only while the context is collecting flags;
            // ordinary evaluation skips them.
            if (context.isCollectingFlags()) {
                context.addUpdateFlags(32L);
                context.addUpdateFlags(67108864L);
                context.addUpdateFlags(524288L);
                context.addFeatureFlags(128);
            }

            // The three count actions take their filter from their own name and never read an
            // index parameter.
            if (action.equals("acount")) {
                filter = CalendarFilter.ALLDAY;
            } else if (action.equals("ecount")) {
                filter = CalendarFilter.EVENT;
            } else if (action.equals("rcount")) {
                filter = CalendarFilter.REMINDER;
            }

            int eventNumber = 0;
            // For every other action the second parameter is the index. A leading a, e or r on an
            // index of two or more characters picks ALLDAY, EVENT or REMINDER and is stripped, so
            // "e1" gives EVENT and index 1, while "1" keeps NONE.
            if (filter == CalendarFilter.NONE) {
                String evArg = parameters.next().toString().toLowerCase().trim();
                if (evArg.length() > 1 && (evArg.charAt(0) == 'a' || evArg.charAt(0) == 'r'
                        || evArg.charAt(0) == 'e')) {
                    if (evArg.charAt(0) == 'a')
                        filter = CalendarFilter.ALLDAY;
                    if (evArg.charAt(0) == 'e')
                        filter = CalendarFilter.EVENT;
                    if (evArg.charAt(0) == 'r')
                        filter = CalendarFilter.REMINDER;
                    evArg = evArg.substring(1);
                }
                // The remaining text goes to MathHelper.parseIntOrDefault with 0 as the default
                // argument.
                eventNumber = MathHelper.parseIntOrDefault(evArg, 0);
            }

            b_2 date = null;
            // Date and calendar id are positional, so a calendar id can only be given after a
            // date.
            if (parameters.hasNext()) {
                date = parseDate(parameters.next(), context);
            }

            String calendarId = null;
            if (parameters.hasNext()) {
                calendarId = parameters.next().toString().trim();
            }

            // When those parameters were absent, the date and calendar id are passed as null,
            // together with the filter chosen above.
            CalendarEvent[] events = ((CalendarBroker) context.getKContext().getBroker(BrokerType.CALENDAR))
                    .queryEvents(date, filter, calendarId);

            // Count actions return the array length as a number rather than text.
            if (action.equals("acount") || action.equals("ecount") || action.equals("rcount")) {
                return events.length;
            }

            // An index at or past the end of the list, such as index 3 with two events, falls
            // through to the empty string.
            if (events.length > eventNumber) {
                CalendarEvent event = events[eventNumber];

                if (action.equals("title")) {
                    return event.getTitle();
                }
                if (action.equals("desc")) {
                    return event.getDescription();
                }
                if (action.equals("loc")) {
                    return event.getLocation();
                }
                // All-day state is returned as the text "1" or "0".
                if (action.equals("allday")) {
                    return event.isAllDay() ? "1" : "0";
                }
                if (action.equals("color")) {
                    return UnitHelper.colorToString(event.getColor());
                }
                if (action.equals("cname")) {
                    return event.getCalendarName();
                }
                if (action.equals("ccolor")) {
                    return UnitHelper.colorToString(event.getCalendarColor());
                }
                if (action.equals("start")) {
                    // Start and end are read through the event, using the value from b() on the
                    // context's current date time.
                    return event.getStart(context.getKContext().getDateTime().b());
                }
                if (action.equals("end")) {
                    return event.getEnd(context.getKContext().getDateTime().b());
                }
                if (action.equals("url")) {
                    return event.getUrl();
                }
                if (action.equals("urld")) {
                    return event.getDayUrl();
                }
                // An unknown action throws only when an event exists at the index; with no such
                // event it returns "" like any other action.
                throw new FunctionException("Invalid argument");
            }

            return "";
        } catch (NumberFormatException e) {
            throw new FunctionException("Invalid type of arguments: " + e.getMessage());
        } catch (NoSuchElementException e) {
            throw new FunctionException("Invalid number of arguments");
        }
    }
}
