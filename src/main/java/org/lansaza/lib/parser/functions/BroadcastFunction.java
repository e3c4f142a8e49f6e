/*
 * Implements "br", which asks the broadcast broker for the value a named source has published for
 * a variable and returns it. Both arguments are required, and a missing one becomes a
 * FunctionException. A value that is an ExpressionTemplate is evaluated in the current context
 * before it is returned. A null value yields an empty string.
 */
package org.lansaza.lib.parser.functions;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.lansaza.lib.ContentFlags;
import org.lansaza.lib.Logger;
import org.lansaza.lib.brokers.BrokerType;
import org.lansaza.lib.brokers.CoreServiceBroker;
import org.lansaza.lib.parser.ExpressionContext;
import org.lansaza.lib.parser.ExpressionTemplate;

import resources.R;

public class BroadcastFunction extends DocumentedFunction {
    private final static String TAG = Logger.getTag(BroadcastFunction.class);

    public BroadcastFunction() {
        super("br", R.string.function_broadcast_title, R.string.function_broadcast_desc, 2);
        addArgument(ArgType.TEXT, "source", R.string.function_broadcast_arg_source, false);
        addArgument(ArgType.TEXT, "var", R.string.function_broadcast_arg_var, false);
        addFunctionExample("kwgt, FOOBAR", R.string.function_broadcast_example_kwgt);
        addFunctionExample("tasker, FOOBAR", R.string.function_broadcast_example_tasker);
        addFunctionExample("zooper, FOOBAR", R.string.function_broadcast_example_zooper);
        addFunctionExample("remote, FOOBAR", R.string.function_broadcast_example_remote);
    }

    @Override
    public Object evaluate(Iterator<Object> it, ExpressionContext ctx)
            throws FunctionException {
        try {
            // Both arguments are read before the broadcast flag is set, so a call with too few
            // arguments fails without marking the context.
            Object param = it.next();
            Object name = it.next();

            if (ctx.hasFlags()) {
                ctx.setFlagBits(ContentFlags.FLAG_BROADCAST);
            }

            CoreServiceBroker broker = (CoreServiceBroker) ctx.getKContext().getBroker(BrokerType.BROADCAST);
            // The source and variable names are trimmed first, so " tasker " and "tasker" produce
            // the same lookup.
            Object value = broker.getBroadcastValue(ctx.getKContext(), param.toString().trim(), name.toString().trim());
            if (value != null && value instanceof ExpressionTemplate) {
                // A stored template is evaluated with the caller's context, so functions inside it
                // resolve against the current state rather than when it was stored.
                return ((ExpressionTemplate) value).evaluate(ctx);
            } else if(value != null) {
                return value;
            }

        } catch (NoSuchElementException e) {
            throw new FunctionException("Invalid number of arguments");
        }

        return "";

    }

    @Override
    public int getIcon() {
        return R.drawable.ic_function_br;
    }
}
