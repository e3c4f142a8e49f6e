/*
 * Implements "if": condition/value pairs are tested in order, and an optional final argument
 * serves as the fallback.
 */
package org.lansaza.lib.parser.functions;

import com.mikepenz.iconics.typeface.IIcon;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.Iterator;

import org.lansaza.engine.R;
import org.lansaza.lib.parser.ExpressionContext;

public class IfThenElse extends DocumentedFunction {
    public IfThenElse() {
        super("if", R.string.function_if, 2, 99);
        addArgument(ArgType.TEXT, "condition", R.string.function_if_arg_condition, false);
        addArgument(ArgType.TEXT, "then", R.string.function_if_arg_then, false);
        addArgument(ArgType.TEXT, "else", R.string.function_if_arg_else, true);
        addExpressionExample("$if(df(f)>5, \"Week End!\", \"Workday :(\")$", R.string.function_if_example_isweekend);
        addExpressionExample("Battery $if(bi(level) = 100, \"is fully charged\", bi(level) <= 15, \"is critically low\", \"is at \" + bi(level) + \"%\" )$", R.string.function_if_example_ischarging);
        addExpressionExample("$if(df(MMMM) ~= \"a\", \"Has an A\", NO)$", R.string.function_if_example_regexp);
        addExpressionExample("$if(wi(code) != CLEAR, \"Not Sunny\")$", R.string.function_if_example_differs);
    }

    @Override
    public Object evaluate(Iterator<Object> args, ExpressionContext ctx) throws FunctionException {
        Object condition = args.next();
        Object truePart;

        // Pairs of condition/value, with an optional trailing else value
        do {
            // Example if(a, x, b, y, z): a false moves on to b, b false moves on to z, the loop
            // ends and z is returned.
            truePart = args.next();
            // A condition counts as true when it is non-null, non-empty and not exactly "0", so
            // "0.0" or "false" count as true.
            if (condition != null && condition.toString().length()>0 && !condition.toString().equals("0")) {
                return truePart;
            }
            if (!args.hasNext()) {
                // An argument list that ends on a false pair has no fallback, so if(0, x) gives
                // "".
                return "";
            }
            condition = args.next();
        } while (args.hasNext());

        // Reached when one argument is left over: if(0, x, z) reads z as the next condition, finds
        // nothing after it, and returns z as the fallback.
        return condition;
    }

    @Override
    public IIcon getIcon() {
        return CommunityMaterial.Icon.cmd_directions_fork;
    }
}
