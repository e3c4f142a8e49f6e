/*
 * Returns a value another app sent by broadcast. evaluate takes a source name and a variable name,
 * both required, and asks the BroadcastBroker for the stored value. A value held as a
 * StringExpression is evaluated in the current context before it is returned, a missing value
 * becomes an empty string, and any other value is returned as stored.
 */
package org.lansaza.lib.parser.functions;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.typeface.IIcon;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.lansaza.engine.R;
import org.lansaza.lib.KLog;
import org.lansaza.lib.brokers.BroadcastBroker;
import org.lansaza.lib.brokers.BrokerType;
import org.lansaza.lib.parser.ExpressionContext;
import org.lansaza.lib.parser.StringExpression;

/**
 * Function to obtain information from other apps using broadcast
 */
public class BroadcastReceiver extends DocumentedFunction {

    private static final String TAG = KLog.makeLogTag(BroadcastReceiver.class);

    public BroadcastReceiver() {
        super("br", R.string.function_broadcast, 2);

        addArgument(ArgType.TEXT, "source", R.string.function_broadcast_arg_source, false);
        addArgument(ArgType.TEXT, "var", R.string.function_broadcast_arg_var, false);


        addExample("tasker, FOOBAR", R.string.function_broadcast_example_tasker);
        addExample("zooper, FOOBAR", R.string.function_broadcast_example_zooper);

    }

    @Override
    public Object evaluate(Iterator<Object> args, ExpressionContext context) throws FunctionException {
        try {
            String source = args.next().toString().trim();
            String var = args.next().toString().trim();
            if (context.hasUpdateFlags()) {
                // The interval is set only after both arguments are read, so a call with too few
                // arguments registers nothing.
                context.setUpdateInterval(131072L);
            }

            BroadcastBroker broker = (BroadcastBroker) context.getKContext().getBroker(BrokerType.BROADCAST);

            Object value = broker.getBroadcastValue(context.getKContext(), source, var);
            if (value != null && value instanceof StringExpression) {
                StringExpression expression = (StringExpression) value;
                // Stored expressions are resolved against the caller's context on each evaluation,
                // not kept as fixed text.
                return expression.evaluateTokens(context);
            }
            return value == null ? "" : value;

        } catch (NoSuchElementException e) {
            throw new FunctionException("Invalid number of arguments");
        }
    }

    @Override
    public IIcon getIcon() {
        return CommunityMaterial.Icon.cmd_radio_tower;
    }

}
