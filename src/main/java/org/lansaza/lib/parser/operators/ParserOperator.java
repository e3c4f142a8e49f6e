package org.lansaza.lib.parser.operators;

import com.fathzer.soft.javaluator.Operator;

import java.util.Iterator;

import org.joda.time.DateTime;
import org.lansaza.lib.AppLogger;
import org.lansaza.lib.parser.ExpressionTemplate;
import org.lansaza.lib.utils.NumberParser;
import org.lansaza.lib.utils.NumberUtils;

/**
 * Base for expression operators. It converts operands to numbers where possible and, when allowed,
 * turns an operation on a non-number into plain text.
 */
public abstract class ParserOperator  extends Operator
{
    private static final String TAG = AppLogger.tagFor(ParserOperator.class);

    private boolean allowStringConcat;

    public ParserOperator(boolean allowStringConcat, String symbol, int arity, Associativity associativity, int precedence) {
        super(symbol, arity, associativity, precedence);
        this.allowStringConcat = allowStringConcat;
    }

    /**
     * A DateTime becomes seconds since the epoch with a fraction, so 1500 ms gives 1.5. Numeric
     * text is parsed. Anything else, including unparsable text, is returned unchanged, and null
     * stays null.
     */
    private static Object toNumber(Object v) {
        if (v == null) {
            return null;
        }
        if (v instanceof DateTime) {
            return (double) ((DateTime) v).getMillis() / 1000d;
        }
        if (!Number.class.isAssignableFrom(v.getClass())) {
            String s = v.toString();
            if (NumberUtils.isNumeric(s)) {
                try {
                    Number n = NumberParser.parse(s);
                    v = n;
                } catch (NumberFormatException ignore) {}
            }
        }
        return v;
    }

    /**
     * Whole values become Integer and others Float, so 4.0 gives 4 and 2.5 gives 2.5f. Whole
     * values outside the int range become Long.
     */
    protected static Object normalizeNumber(Double d) {
        if (d % 1 == 0 && Math.abs(d) <= Integer.MAX_VALUE) {
            return d.intValue();
        }
        if (d % 1 == 0) {
            return d.longValue();
        }
        return d.floatValue();
    }

    protected static String formatNumber(Double n) {
        Object d = normalizeNumber(n);
        if (d instanceof Integer) {
            return String.valueOf(d);
        } else {
            return ExpressionTemplate.formatValue(normalizeNumber(n));
        }
    }

    public Object evaluate(Iterator<Object> arguments, Object evaluationContext) {
        // Allow number conversion from string
        Object o1 = toNumber(arguments.next());
        // Only binary operators read a second operand; unary ones get null.
        Object o2 = getOperandCount() > 1 ? toNumber(arguments.next()) : null;

        // When concatenation is allowed and an operand is not a number, the result is the text o1,
        // symbol, o2, so "a" - 1 gives "a-1"; a unary operator gives the symbol then o1.
        if (allowStringConcat && (!NumberUtils.isNumber(o1) || (getOperandCount() > 1 && !NumberUtils.isNumber(o2)))) {
            if (getOperandCount() > 1) {
                o1 += getSymbol() + o2;
            } else {
                o1 = getSymbol() + o1;
            }
            return o1;
        } else {
            return apply(o1, o2, evaluationContext);
        }
    }

    protected abstract Object apply(Object o1, Object o2, Object context);

}
