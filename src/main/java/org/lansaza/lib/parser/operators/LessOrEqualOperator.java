/*
 * Binary "<=" that returns Integer 1 or 0 from a double comparison, so 2 <= 2.0 gives 1. A
 * non-numeric operand makes BaseOperator return text such as "a<=2" instead.
 */
package org.lansaza.lib.parser.operators;

import org.lansaza.lib.utils.NumberUtils;

public class LessOrEqualOperator extends BaseOperator {

    /**
     * Builds an operator.
     *
     */
    public LessOrEqualOperator(int precedence) {
        super(true, "<=", 2, Associativity.LEFT, precedence);
    }

    @Override
    protected Object apply(Object first, Object second, Object evaluationContext) {
        return NumberUtils.toDouble((Number) first) <= NumberUtils.toDouble((Number) second) ? 1 : 0;
    }
}
