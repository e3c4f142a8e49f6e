/*
 * Evaluates the "ni" function over the current notifications. The first argument is either a
 * counting keyword (count, scount, or pcount followed by a package) or a selector: a numeric
 * index, an index prefixed with "s" to select summary notifications, or a package name that the
 * broker resolves. For a selector, the second argument names the field to return. Parse errors and
 * missing or null arguments are turned into FunctionExceptions.
 */
package org.lansaza.lib.parser.functions;

import b.h.c.d.a_2;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.lansaza.engine.R;
import org.lansaza.lib.brokers.BrokerType;
import org.lansaza.lib.brokers.NotificationBroker;
import org.lansaza.lib.parser.ExpressionContext;
import org.lansaza.lib.utils.DoubleParser;
import org.lansaza.lib.utils.MathHelper;

public class NotificationsInfo extends DocumentedFunction {

    public NotificationsInfo() {
        super("ni", R.string.function_notifications, 1, 3);
        addArgument(ArgType.OPTION, "type", R.string.function_notifications_arg_param, false);
        addExample("count", R.string.function_notifications_example_ccount);
        addExample("scount", R.string.function_notifications_example_scount);
        addExample("pcount, com.facebook.orca", R.string.function_notifications_example_fcount);
        addExample("pcount, com.whatsapp", R.string.function_notifications_example_wcount);
        addExample("pcount, com.google.android.gm", R.string.function_notifications_example_gcount);

        addExample("0, title", R.string.function_notifications_example_title);
        addExample("0, text", R.string.function_notifications_example_text);
        addExample("0, desc", R.string.function_notifications_example_desc);
        addExample("0, icon", R.string.function_notifications_example_icon);
        addExample("0, bicon", R.string.function_notifications_example_bicon);
        addExample("0, count", R.string.function_notifications_example_count);
        addExample("0, pkg", R.string.function_notifications_example_pkg);
        addExample("0, app", R.string.function_notifications_example_app);
        // The time example is registered through addTimeExample instead of addExample.
        addTimeExample("0, time", R.string.function_notifications_example_time);
        addExample("s0, text", R.string.function_notifications_example_stext);
        addExample("com.google.android.gm, text", R.string.function_notifications_example_bypkg);

    }

    @Override
    public Object evaluate(Iterator<Object> args, ExpressionContext ctx) throws FunctionException {
        // The flags are recorded before any argument is parsed, so even a call that fails here has
        // already registered them.
        if (ctx.hasUpdateFlags()) {
            ctx.setUpdateInterval(2097152L);
            ctx.setFeatureFlag(8192);
        }

        try {

            String param = nextString(args);

            NotificationBroker nb = (NotificationBroker) ctx.getKContext().getBroker(BrokerType.NOTIFICATION);

            if ("count".equalsIgnoreCase(param)) {
                return nb.getNotificationCount(false);
            }

            if ("scount".equalsIgnoreCase(param)) {
                return nb.getNotificationCount(true);
            }

            if ("pcount".equalsIgnoreCase(param)) {
                return nb.getPackageCount(nextString(args));
            }

            // The check looks only past the first character, so that "s0" counts as numeric.
            // "com.google.android.gm" fails the check and is replaced by the broker's result,
            // which must then parse as an index or an s-index below. A one-character selector such
            // as "0" skips the check.
            if (param.length() > 1 && !MathHelper.isNumeric(param.substring(1))) {
                // Looks like a package name
                param = nb.getPackageInfo(param);
            }

            boolean summary = false;
            // A leading "s" or "S" marks a summary selector and is stripped, so "s0" becomes index
            // 0 with summary set. A lone "s" is not stripped because of the length check.
            if (param.length() > 1 && param.toLowerCase().charAt(0) == 's') {
                summary = true;
                param = param.substring(1);
            }
            // A text that does not parse throws NumberFormatException, which the catch below
            // reports. The cast truncates, so "1.7" selects index 1.
            int index = (int) DoubleParser.parse(param);
            String field = nextString(args);

            if (field.equalsIgnoreCase("title")) {
                return nb.getTitle(index, summary);
            }

            if (field.equalsIgnoreCase("text")) {
                return nb.getText(index, summary);
            }

            if (field.equalsIgnoreCase("desc")) {
                return nb.getDesc(index, summary);
            }

            if (field.equalsIgnoreCase("icon")) {
                return nb.getSmallIconUri(index, summary);
            }

            if (field.equalsIgnoreCase("bicon")) {
                return nb.getLargeIconUri(index, summary);
            }

            if (field.equalsIgnoreCase("pkg")) {
                return nb.getPackageName(index, summary);
            }

            if (field.equalsIgnoreCase("app")) {
                return nb.getAppName(index, summary);
            }

            if (field.equalsIgnoreCase("time")) {
                // Time is taken in the time zone of the current render info.
                return nb.getNotificationTime(index, summary, ctx.getKContext().getRenderInfo().getTimeZone());
            }

            if (field.equalsIgnoreCase("count")) {
                return nb.getNotificationPriority(index, summary);
            }

            throw new FunctionException("Invalid notification parameter: " + param);
        } catch (NumberFormatException e) {
            throw new FunctionException(e.getMessage());
        } catch (NoSuchElementException | NullPointerException e) {
            throw new FunctionException("Invalid number of arguments");
        }
    }

    @Override
    public a_2 getIcon() {
        return CommunityMaterial.a_2.cmd_bell;
    }
}
