/*
 * Equality "=" that returns 1 or 0. Concatenation is off, so text operands reach apply and are
 * compared rather than joined.
 */
package org.lansaza.lib.parser.operators;

import org.lansaza.lib.utils.NumberUtils;

public class EqualsOperator extends BaseOperator {

    /**
     * Builds an operator.
     *
     */
    public EqualsOperator(int precedence) {
        super(false, "=", 2, Associativity.LEFT, precedence);
    }

    /**
     * Numbers are compared as Doubles with equals, so 2 and 2.0 match. Other non-null pairs match
     * on trimmed, case-insensitive text, so " Abc" equals "abc". null matches only null.
     */
    protected static boolean valuesEqual(Object first, Object second) {
        if (NumberUtils.isNumber(first) && NumberUtils.isNumber(second)) {
            Double num1 = NumberUtils.toDouble((Number) first);
            Double num2 = NumberUtils.toDouble((Number) second);
            return num1.equals(num2);
        } else if (first != null && second != null) {
            return first.toString().trim().equalsIgnoreCase(second.toString().trim());
        }
        return (first == null && second == null);
    }

    @Override
    protected Object apply(Object first, Object second, Object evaluationContext) {
        return valuesEqual(first, second) ? 1 : 0;
    }
}
