/*
 * Runs a shell command through the exec broker and returns its output, so an expression can embed
 * command results. The arguments are the command, an optional timeout in minutes (default 1) and
 * an optional cap on output lines (default 5).
 */
package org.lansaza.lib.parser.functions;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.lansaza.lib.ContentFlags;
import org.lansaza.lib.brokers.BrokerType;
import org.lansaza.lib.brokers.ShellBroker;
import org.lansaza.lib.parser.ExpressionContext;

import res.R;

public class ShellFunction extends DocumentedFunction {

    public ShellFunction() {
        // Accepts one to three arguments, read in the fixed order cmd, timeout, lines.
        super("sh", R.string.function_shell_title, R.string.function_shell_desc, 1, 3);
        addArgument(ArgType.OPTION, "cmd", R.string.function_shell_arg_cmd, false);
        addArgument(ArgType.OPTION, "timeout", R.string.function_shell_arg_timeout, true);
        addArgument(ArgType.OPTION, "lines", R.string.function_shell_arg_lines, true);
        addFunctionExample("\"ps | grep '^u' | wc -l\"", R.string.function_shell_example_proc);
        addFunctionExample("\"cat /proc/cpuinfo | grep Hardware | sed 's/.*: //'\"", R.string.function_shell_example_cpu);
    }

    @Override
    public int getIcon() {
        return R.drawable.ic_function_sh;
    }

    @Override
    public Object evaluate(Iterator<Object> parameters, ExpressionContext ctx) throws FunctionException {
        try {
            String cmd = nextString(parameters);
            double timeout_minutes = 1;
            if (parameters.hasNext()) {
                timeout_minutes = nextDouble(parameters);
            }

            int maxOutLines = 5;
            if (parameters.hasNext()) {
                maxOutLines = nextInt(parameters);
            }

            // Minutes become whole seconds for the broker: 0.5 gives 30, and 0.01 gives 0.6, which
            // rounds to 1.
            int timeout_seconds = (int)Math.round(timeout_minutes * 60);

            if (ctx.hasFlags()) {
                ctx.addContentFlags(ContentFlags.SHELL);
                ctx.setFlagBits(ContentFlags.FLAG_TICK_MINUTE);
                ctx.notifyListener(16384);
                // A fractional timeout such as 1.5 also requests per-second ticks, while whole
                // values like 2 keep only the minute tick.
                if (timeout_minutes != Math.round(timeout_minutes)) {
                    ctx.setFlagBits(ContentFlags.FLAG_TICK_SECOND);
                }
            }

            ShellBroker execBroker = (ShellBroker) ctx.getKContext().getBroker(BrokerType.EXEC);
            return execBroker.getCommandOutput(cmd, timeout_seconds, maxOutLines);
        } catch (NoSuchElementException e) {
            // Only a missing command argument reaches here, since hasNext guards the optional
            // ones.
            throw new FunctionException("Invalid number of arguments");
        }
    }
}
