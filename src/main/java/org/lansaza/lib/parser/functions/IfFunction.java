/*
 * Implements "if" with any number of condition/result pairs. The first true condition returns its
 * paired argument, and a trailing unpaired argument serves as the else value. A condition counts
 * as true when it is non-null, non-empty and not the string "0". When nothing matches and there is
 * no else argument, the result is an empty string.
 */
package org.lansaza.lib.parser.functions;

import java.util.Iterator;

import org.lansaza.lib.parser.ExpressionContext;

import resources.R;

public class IfFunction extends DocumentedFunction {

    public IfFunction() {
        super("if", R.string.function_if_title, R.string.function_if_desc, 2, 99);
        addArgument(ArgType.TEXT, "condition", R.string.function_if_arg_condition, false);
        addArgument(ArgType.TEXT, "then", R.string.function_if_arg_then, false);
        addArgument(ArgType.TEXT, "else", R.string.function_if_arg_else, true);

        addExample("$if(df(f)>5, \"Week End!\", \"Workday :(\")$", R.string.function_if_example_isweekend);
        addExample("Battery $if(bi(level) = 100, \"is fully charged\", bi(level) <= 15, \"is critically low\", \"is at \" + bi(level) + \"%\" )$", R.string.function_if_example_ischarging);
        addExample("$if(df(MMMM) ~= \"a\", \"Has an A\", NO)$", R.string.function_if_example_regexp);
        addExample("$if(wi(code) != CLEAR, \"Not Sunny\")$", R.string.function_if_example_differs);
    }

    @Override
    public Object evaluate(Iterator<Object> it, ExpressionContext ctx)
            throws FunctionException {
        Object param = it.next();

        while (true) {
            Object then = it.next();
            // For example, in if(0, a, "", b, c) both 0 and "" are false, so the loop reaches c
            // with nothing after it and returns c.
            if (param != null && param.toString().length() > 0 && !param.toString().equals("0")) {
                return then;
            }
            if (!it.hasNext()) {
                return "";
            }
            param = it.next();
            if (!it.hasNext()) {
                // The last argument, with no result following it, is returned without being tested
                // as a condition.
                return param;
            }
        }
    }

    @Override
    public int getIcon() {
        return R.drawable.ic_function_if;
    }
}
