/*
 * Base class for the parser's operators. evaluate reads one or two operands, normalizes each, and
 * then either returns the expression as text or hands the operands to the subclass's apply.
 * numericOperands, set per subclass through the constructor, decides whether non-numbers trigger
 * the text fallback. narrowNumber is the shared step that turns double results into Integer, Long
 * or Float.
 */
package org.lansaza.lib.parser.operators;

import b.c.a.a.d_2;

import java.util.Iterator;

import k.c.a.b_2;

import org.lansaza.lib.KLog;
import org.lansaza.lib.utils.DoubleParser;
import org.lansaza.lib.utils.MathHelper;

public abstract class SmartOperator extends d_2
{
    private static final String LOG_TAG = KLog.getTag(SmartOperator.class);

    private boolean numericOperands = false;

    public SmartOperator(boolean numericOperands, String symbol, int precedence, d_2.a_2 associativity, int parameters) {
        super(symbol, precedence, associativity, parameters);
        this.numericOperands = numericOperands;
    }

    public Object evaluate(Iterator<Object> parameters, Object context)
    {
        Object o1 = normalizeOperand(parameters.next());
        // A second operand is read from the iterator only when b() exceeds 1; otherwise o2 stays
        // null for apply.
        Object o2 = b() > 1 ? normalizeOperand(parameters.next()) : null;

        // Numeric operators given non-numeric operands return the expression as plain text
        if (numericOperands && (!MathHelper.isNumber(o1) || b() > 1 && !MathHelper.isNumber(o2))) {
            // With operands "a" and 2 the result is "a", then d(), then 2; a single operand gets
            // d() in front.
            return b() > 1 ? o1 + d() + o2 : d() + o1;
        } else {
            return apply(o1, o2, context);
        }
    }

    // Dates become seconds, numeric strings become numbers, everything else is left as is
    private static Object normalizeOperand(Object o1)
    {
        if (o1 == null) {
            return null;
        }
        if (o1 instanceof b_2)
        {
            return ((b_2) o1).rb()/1000.0;
        }
        else if (Number.class.isAssignableFrom(o1.getClass())) {
            return o1;
        }
        else {
            String s1 = o1.toString();
            if (MathHelper.isNumeric(s1))
            {
                try {
                    // A parse failure is swallowed, and the original string is returned instead.
                    return DoubleParser.parseDouble(s1);
                } catch (NumberFormatException ignored) {
                }
            }

        }
        return o1;
    }

    protected abstract Object apply(Object operand1, Object operand2, Object context);

    // Whole values become Integer, or Long outside the int range, others Float
    protected static Object narrowNumber(Double val)
    {
        // 3.0 gives Integer 3, 3e9 gives Long 3000000000 and 2.5 gives Float 2.5; NaN and
        // infinities give Float because their remainder is NaN.
        if (val%1==0 && Math.abs(val) <= Integer.MAX_VALUE) {
            return val.intValue();
        } else if (val%1==0) {
            return val.longValue();
        } else {
            return val.floatValue();
        }
    }

}
