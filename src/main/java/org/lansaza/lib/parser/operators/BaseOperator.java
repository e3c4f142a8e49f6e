/*
 * Shared evaluation for the expression operators. evaluate reads operands from the iterator and
 * normalizes each with toNumeric, turning dates into seconds and numeric strings into doubles. If
 * the subclass enabled concatenation, non-numeric operands are joined as text; otherwise the
 * operands go to the subclass's apply. simplify and toText give every subclass one way to turn
 * double results into Integer, Long or Float values and into text. The concatenates flag is fixed
 * at construction.
 */
package org.lansaza.lib.parser.operators;

import com.fathzer.soft.javaluator.Operator;

import java.util.Iterator;

import org.joda.time.DateTime;
import org.lansaza.lib.Logger;
import org.lansaza.lib.parser.ExpressionTemplate;
import org.lansaza.lib.utils.DoubleParser;
import org.lansaza.lib.utils.NumberUtils;

public abstract class BaseOperator extends Operator {

    private static final String TAG = Logger.makeTag(BaseOperator.class);
    /**
     * When true, evaluate joins non-numeric operands as text around the symbol instead of calling
     * apply.
     */
    private boolean concatenates;

    /**
     * Builds an operator.
     *
     */
    public BaseOperator(boolean concatenates, final String symbol, final int operandsCount, final Associativity associativity, final int precedence) {
        super(symbol, operandsCount, associativity, precedence);
        this.concatenates = concatenates;
    }

    /**
     * Whole values become Integer and others become Float, so 4.0 gives 4 and 2.5 gives 2.5f.
     * Whole values outside the int range become Long.
     */
    protected static Object simplify(Double v) {
        // NaN and infinities fail the v % 1 == 0 test, so they come back as Float. -2147483648 has
        // an absolute value above Integer.MAX_VALUE, so it becomes Long.
        if (v % 1 == 0 && Math.abs(v) <= Integer.MAX_VALUE) {
            return v.intValue();
        } else if (v % 1 == 0) {
            return v.longValue();
        } else {
            return v.floatValue();
        }
    }

    /**
     * An Integer is printed with String.valueOf, while Long and Float results go to
     * ExpressionTemplate.formatValue. So 4.0 yields "4", and 2.5 is formatted from 2.5f.
     */
    protected static String toText(Double v) {
        Object simplified = simplify(v);
        if (simplified instanceof Integer) {
            return String.valueOf(simplified);
        }
        return ExpressionTemplate.formatValue(simplify(v));
    }

    private static Object toNumeric(Object value) {
        if (value == null) {
            return null;
        }
        // A DateTime becomes epoch seconds as a double, so 1500 ms gives 1.5, and date values can
        // then be compared or subtracted as numbers.
        if (value instanceof DateTime) {
            return ((double) ((DateTime) value).getMillis() / 1000);
        }
        // A non-Number value is parsed only when NumberUtils.isNumericString accepts its text. If
        // parsing fails, the original value is returned unchanged.
        if (!Number.class.isAssignableFrom(value.getClass())) {
            String string = value.toString();
            if (NumberUtils.isNumericString(string)) {
                try {
                    return DoubleParser.parseDouble(string);
                } catch (NumberFormatException e) {
                    /* Ignore */
                }
            }
        }
        return value;
    }

    /**
     * Pulls one operand, and a second only for binary operators, converting each through toNumeric
     * before choosing between joining as text and calling apply.
     */
    public Object evaluate(Iterator<Object> iterator, Object evaluationContext) {
        Object first = toNumeric(iterator.next());
        Object second = null;
        if (getOperandCount() > 1) {
            second = toNumeric(iterator.next());
        }
        // Non numeric operands are joined as text around the operator symbol
        if (concatenates && (!NumberUtils.isNumber(first)
                || (getOperandCount()>1 && !NumberUtils.isNumber(second)))) {
            // For "a" and 2 with "-", this gives "a-2"; a unary operator gives the symbol then "a".
            return getOperandCount() > 1 ? first + getSymbol() + second : getSymbol() + first;
        }

        // Reached when concatenation is off or every operand is numeric.
        return apply(first, second, evaluationContext);
    }

    /**
     * Subclasses receive operands already passed through toNumeric; second is null for unary
     * operators.
     */
    protected abstract Object apply(Object first, Object second, Object evaluationContext);
}
