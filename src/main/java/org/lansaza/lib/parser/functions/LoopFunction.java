/*
 * Implements the "fl" loop function, which builds text by evaluating a body expression for a loop
 * value i and joining the results with an optional separator. start and stop are read as text; the
 * increment and body are wrapped in '$' and evaluated by two ExpressionTemplate instances reused
 * on every pass. Each pass feeds the increment's result back in as the next i.
 */
package org.lansaza.lib.parser.functions;

import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;
import org.lansaza.lib.parser.ExpressionContext;
import org.lansaza.lib.parser.ExpressionTemplate;

import resources.R;

public class LoopFunction extends DocumentedFunction {

    public LoopFunction() {
        super("fl", R.string.function_fl_title, R.string.function_fl_desc, 4, 5);
        addArgument(ArgType.TEXT, "init", R.string.function_fl_arg_init, false);
        addArgument(ArgType.TEXT, "stop", R.string.function_fl_arg_stop, false);
        addArgument(ArgType.TEXT, "increment", R.string.function_fl_arg_incr, false);
        addArgument(ArgType.TEXT, "loop", R.string.function_fl_arg_loop, false);
        addArgument(ArgType.TEXT, "sep", R.string.function_fl_arg_sep, true);

        addFunctionExample("5, 20, \"i + 1\", \"i\", \" \"",
                R.string.function_fl_example_count);
        addFunctionExample("1, 7, \"i + 1\", \"df(EEE, a + i + d)\"",
                R.string.function_fl_example_days);
        addFunctionExample("1, tu(seq, 1, 1, 10), \"i + 1\", \"#\"",
                R.string.function_fl_example_delay);
    }

    @Override
    public Object evaluate (Iterator<Object> params, ExpressionContext context) throws FunctionException {
        // Caps the loop; a stop value that is never reached as text still ends the loop.
        final int MAX_LOOP_ITERATIONS = 5000;

        String start = nextText(params);
        String stop = nextText(params);
        // Wrapping in '$' makes each argument one expression for ExpressionTemplate; an empty
        // argument becomes "$$", two characters long.
        String increment = ExpressionTemplate.DELIMITER + params.next().toString() + ExpressionTemplate.DELIMITER;
        String body = ExpressionTemplate.DELIMITER + params.next().toString() + ExpressionTemplate.DELIMITER;
        String sep = "";
        if (params.hasNext()) {
            sep = params.next().toString();
        }

        // Increment and body must not be empty expressions
        if (increment.length() < 3 || body.length() < 3) {
            return "";
        }

        StringBuilder result = new StringBuilder();

        int i = 0;
        boolean hasEnded = false;
        // Each template keeps its text after the first pass, so setText returns early and only the
        // variable i changes between evaluations.
        ExpressionTemplate incrementEvaluator = new ExpressionTemplate(context.getKContext());
        ExpressionTemplate bodyEvaluator = new ExpressionTemplate(context.getKContext());
        while (!hasEnded) {
            // Ending is tested before the body runs, so the body also runs for the stop value.
            // Example: start 5, stop 20, increment "i + 1", body "i", separator " " gives "5 6 …
            // 20". Values are compared as text, and the cap ends the loop once i reaches 5001,
            // after at most 5002 passes.
            if (StringUtils.equals(start, stop) || (i > MAX_LOOP_ITERATIONS)) {
                hasEnded = true;
            }
            // Evaluate body
            result.append(bodyEvaluator.setVariable("i", start)
                    .setText(body, context)
                    .evaluate());

            // Append separator
            if (!hasEnded && !StringUtils.isEmpty(sep)) {
                result.append(sep);
            }

            // Increment i
            start = incrementEvaluator.setVariable("i", start)
                    .setText(increment, context)
                    .evaluate();
            i++;
        }
        return result.toString();
    }

    @Override
    public int getIcon() {
        return R.drawable.ic_function_fl;
    }
}
