/*
 * Evaluates the "sh" function, which runs a shell command through the exec broker and returns the
 * broker's result. A timeout in minutes (default 1) and a line limit (default 5) may follow the
 * command, and the timeout is converted to whole seconds before the call. When the context has
 * update flags, it merges the shell update flag, records an interval and a feature flag, and picks
 * a different interval when the timeout is a fraction of a minute.
 */
package org.lansaza.lib.parser.functions;

import b.h.c.d.a_2;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.lansaza.engine.R;
import org.lansaza.lib.KUpdateFlags;
import org.lansaza.lib.brokers.BrokerType;
import org.lansaza.lib.brokers.ExecBroker;
import org.lansaza.lib.parser.ExpressionContext;

public class ShellExec extends DocumentedFunction {
    public ShellExec() {
        super("sh", R.string.function_shell, 1, 3);
        addArgument(ArgType.OPTION, "cmd", R.string.function_shell_arg_cmd, false);
        addArgument(ArgType.OPTION, "timeout", R.string.function_shell_arg_timeout, true);
        addArgument(ArgType.OPTION, "lines", R.string.function_shell_arg_lines, true);
        // The examples pass the whole pipeline as one quoted string.
        addExample("\"ps | grep '^u' | wc -l\"", R.string.function_shell_example_proc);
        addExample("\"cat /proc/cpuinfo | grep Hardware | sed 's/.*: //'\"", R.string.function_shell_example_cpu);
    }

    @Override
    public Object evaluate(Iterator<Object> args, ExpressionContext ctx) throws FunctionException {
        try {
            String cmd = nextString(args);

            double timeout = 1;// In Minutes
            if (args.hasNext()) {
                timeout = nextDouble(args);
            }

            int lines = 5;
            if (args.hasNext()) {
                lines = nextInt(args);
            }

            // Minutes become rounded seconds: 1 gives 60, 0.5 gives 30, 1.25 gives 75, and 0.001
            // rounds to 0.
            int to = (int) (Math.round(timeout * 60));
            if (ctx.hasUpdateFlags()) {
                ctx.mergeUpdateFlags(KUpdateFlags.FLAG_UPDATE_SHELL);
                ctx.setUpdateInterval(16L);
                ctx.setFeatureFlag(16384);
                // A fractional timeout such as 0.5 differs from its rounded value, so the interval
                // of 16 is replaced by 8.
                if (timeout != Math.round(timeout)) {
                    ctx.setUpdateInterval(8L);
                }
            }

            ExecBroker eb = (ExecBroker) ctx.getKContext().getBroker(BrokerType.EXEC);
            // The broker receives the timeout in seconds and the line limit as computed above.
            return eb.executeCommand(cmd, to, lines);

        } catch (NoSuchElementException nse) {
            throw new FunctionException("Invalid number of arguments");
        }
    }

    @Override
    public a_2 getIcon() {
        return CommunityMaterial.a_2.cmd_console;
    }
}
