/*
 * Implements "fl", a loop that evaluates a text expression once per round, with a counter variable
 * i, and joins the results. The counter starts at init. Each round, it is replaced by the result
 * of the increment expression evaluated with i bound to its current value. The loop stops after
 * the round in which the counter text equals stop. One StringExpression is reused for the body and
 * another for the increment.
 */
package org.lansaza.lib.parser.functions;

import com.mikepenz.iconics.typeface.IIcon;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;

import org.lansaza.engine.R;
import org.lansaza.lib.parser.ExpressionContext;
import org.lansaza.lib.parser.StringExpression;

public class ForLoop extends DocumentedFunction {
    public ForLoop() {
        super("fl", R.string.function_fl, 4, 5);
        addArgument(ArgType.TEXT, "init", R.string.function_fl_arg_init, false);
        addArgument(ArgType.TEXT, "stop", R.string.function_fl_arg_stop, false);
        addArgument(ArgType.TEXT, "increment", R.string.function_fl_arg_incr, false);
        addArgument(ArgType.TEXT, "loop", R.string.function_fl_arg_loop, false);
        addArgument(ArgType.TEXT, "sep", R.string.function_fl_arg_sep, true);
        addExample("5, 20, \"i + 1\", \"i\", \" \"", R.string.function_fl_example_count);
        addExample("1, 7, \"i + 1\", \"df(EEE, a + i + d)\"", R.string.function_fl_example_days);
        addExample("1, tu(seq, 1, 1, 10), \"i + 1\", \"#\"", R.string.function_fl_example_delay);
    }

    @Override
    public Object evaluate(Iterator<Object> args, ExpressionContext expCtx) throws FunctionException {
        String init = getNextString(args);
        String stop = getNextString(args);
        // Wrapping the argument in $ markers makes it an evaluable expression. An empty argument
        // yields "$$", of length 2, which the check below turns into an empty result.
        String increment = "$" + args.next().toString() + "$";
        String loop = "$" + args.next().toString() + "$";
        String separator = "";
        if (args.hasNext()) {
            separator = args.next().toString();
        }
        if (increment.length() < 3 || loop.length() < 3) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        StringExpression incExp = new StringExpression(expCtx.getKContext());
        StringExpression loopExp = new StringExpression(expCtx.getKContext());
        boolean end = false;
        int count = 0;
        // Runs until the counter equals the stop value, capped at about 100 iterations
        while (!end) {
            // The stop test compares the strings as text and runs before the body, so the round
            // where init equals stop still runs: 5, 20, "i + 1" gives 16 rounds, 5 through 20. If
            // stop is never matched, end is set at count 101, so at most 102 rounds run.
            if (StringUtils.equals(init, stop) || count > 100) {
                end = true;
            }
            sb.append(loopExp
                    .setObjectVar("i", init)
                    .setExpressionWithContext(loop, expCtx)
                    .evaluate());
            // The separator is skipped after the final round, so the first example yields "5 6 …
            // 20" with no trailing space.
            if (!end && !StringUtils.isEmpty(separator)) {
                sb.append(separator);
            }
            // The increment's result becomes the next counter text, which the next round compares
            // against stop.
            init = incExp
                    .setObjectVar("i", init)
                    .setExpressionWithContext(increment, expCtx)
                    .evaluate();
            count++;
        }
        return sb.toString();
    }

    @Override
    public IIcon getIcon() {
        return CommunityMaterial.Icon.cmd_sync;
    }
}
