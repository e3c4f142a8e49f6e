/*
 * Implements the ni expression function, which reads notification counts or one field of a single
 * notification from the notification broker. The first argument is one of three things: a count
 * keyword (count, scount, or pcount followed by a key), a numeric index optionally prefixed with s
 * for summary notifications, or other text the broker maps to an index. The second argument then
 * selects what to read for that index. Every call registers the notification access requirement,
 * and flag-tracking contexts also get the notifications flag and a listener notification before
 * any argument is read.
 */
package org.lansaza.lib.parser.functions

import org.lansaza.lib.ContentFlags
import org.lansaza.lib.brokers.BrokerType
import org.lansaza.lib.brokers.NotificationBroker
import org.lansaza.lib.parser.ExpressionContext
import org.lansaza.lib.preset.validation.ServiceRequirement
import org.lansaza.lib.utils.DoubleParser
import org.lansaza.lib.utils.NumberUtils
import resources.R
import java.util.Locale

class NotificationFunction : DocumentedFunction("ni", R.string.function_notifications_title, R.string.function_notifications_desc, 1, 3) {


    /**
     * Registers the required option argument and examples for the three count forms, each
     * per-notification field at index 0, a summary index and a lookup by package name; the time
     * field is registered through addTimeFormatExample.
     */
    init {

        addArgument(ArgType.OPTION, "type", R.string.function_notifications_arg_param, false)
        addFunctionExample(COUNT, R.string.function_notifications_example_ccount)
        addFunctionExample(SUMMARY_COUNT, R.string.function_notifications_example_scount)
        addFunctionExample(PACKAGE_COUNT + ", com.facebook.orca", R.string.function_notifications_example_fcount)
        addFunctionExample(PACKAGE_COUNT + ", com.whatsapp", R.string.function_notifications_example_wcount)
        addFunctionExample(PACKAGE_COUNT + ", com.google.android.gm", R.string.function_notifications_example_gcount)
        addFunctionExample("0, title", R.string.function_notifications_example_title)
        addFunctionExample("0, text", R.string.function_notifications_example_text)
        addFunctionExample("0, desc", R.string.function_notifications_example_desc)
        addFunctionExample("0, icon", R.string.function_notifications_example_icon)
        addFunctionExample("0, bicon", R.string.function_notifications_example_bicon)
        addFunctionExample("0, count", R.string.function_notifications_example_count)
        addFunctionExample("0, pkg", R.string.function_notifications_example_pkg)
        addFunctionExample("0, app", R.string.function_notifications_example_app)
        addTimeFormatExample("0, time", R.string.function_notifications_example_time)
        addFunctionExample("s0, text", R.string.function_notifications_example_stext)
        addFunctionExample("com.google.android.gm, text", R.string.function_notifications_example_bypkg)
    }

    @Throws(DocumentedFunction.FunctionException::class)
    override fun evaluate(arguments: Iterator<Any>, context: ExpressionContext): Any {
        if (context.hasFlags()) {
            context.setFlagBits(ContentFlags.FLAG_NOTIFICATIONS)
            context.notifyListener(8192)
        }

        // Unlike the flag bits, this requirement is added even when the context tracks no flags,
        // and before parsing, so it is recorded for calls that later fail.
        context.addServiceRequirement(ServiceRequirement.ServiceType.NOTIFICATION_ACCESS, "Function: " + getDescription(context.appContext))

        try {
            var param = nextText(arguments)
            val broker = context.kContext.getBroker(BrokerType.NOTIFICATION) as NotificationBroker

            // Keyword checks ignore case and return early. pcount reads one more text argument as
            // the key, so a pcount with no key ends as the argument-count error.
            if (COUNT.equals(param, ignoreCase = true)) {
                return broker.getNotificationCount(false)
            }

            if (SUMMARY_COUNT.equals(param, ignoreCase = true)) {
                return broker.getNotificationCount(true)
            }

            if (PACKAGE_COUNT.equals(param, ignoreCase = true)) {
                val pkgName = nextText(arguments)
                return broker.getNotificationCountByKey(pkgName)
            }

            // Values longer than one character whose tail is not numeric are resolved by the
            // broker. For example, "s0" and "12" keep their numeric tail and skip this, while a
            // package name is replaced. A single character such as "0" is never resolved.
            if (param.length > 1 && !NumberUtils.isNumeric(param.substring(1))) {
                // Not a numeric index, resolve it through the broker
                param = broker.getNotificationValue(param)
            }

            var summaryNotif = false
            // An s prefix on a value of two or more characters marks a summary notification and is
            // stripped, so "s0" becomes index 0 with summaryNotif true. This also applies to a
            // value returned by the broker above.
            if (param.length > 1 && param.lowercase(Locale.getDefault())[0] == 's') {
                param = param.substring(1)
                summaryNotif = true

            }

            // The parsed double is truncated toward zero, so "2.7" reads index 2. A
            // NumberFormatException from parsing becomes a FunctionException carrying its message.
            val id = DoubleParser.parseDouble(param).toInt()
            val field = nextText(arguments)

            when {
                field.equals("title", ignoreCase = true) -> return broker.getTitle(id, summaryNotif)
                field.equals("text", ignoreCase = true) -> return broker.getText(id, summaryNotif)
                field.equals("desc", ignoreCase = true) -> return broker.getDesc(id, summaryNotif)
                field.equals("icon", ignoreCase = true) -> return broker.getNotificationIconUri(id, summaryNotif)
                field.equals("bicon", ignoreCase = true) -> return broker.getNotificationLargeIconUri(id, summaryNotif)
                field.equals("count", ignoreCase = true) -> return broker.getNotificationPriority(id, summaryNotif)
                field.equals("pkg", ignoreCase = true) -> return broker.getNotificationField(id, summaryNotif)
                field.equals("app", ignoreCase = true) -> return broker.getAppName(id, summaryNotif)
                // The time is read using the zone of the context's current time.
                field.equals("time", ignoreCase = true) -> return broker.getNotificationTime(id, summaryNotif, context.kContext.getTime().zone)
                else -> throw FunctionException("Invalid notification parameter: $field")
            }

        } catch (e: NumberFormatException) {
            throw FunctionException(e.message)
        } catch (e: NoSuchElementException) {
            // Running out of arguments, and a NullPointerException anywhere in the lookup, are
            // both reported as a wrong argument count.
            throw FunctionException("Invalid number of arguments")
        } catch (e: NullPointerException) {
            throw FunctionException("Invalid number of arguments")
        }

    }

    override fun getIcon(): Int {
        return R.drawable.ic_function_ni
    }

    /**
     * A first argument equal to one of these keywords, ignoring case, is never treated as an
     * index.
     */
    companion object {

        private const val SUMMARY_COUNT = "scount"
        private const val COUNT = "count"
        private const val PACKAGE_COUNT = "pcount"
    }
}
