/*
 * Logical "|" that gives Integer 1 when either operand equals exactly 1, and 0 otherwise, so 0.5 |
 * 0 gives 0. Non-numeric operands are joined as "a|b".
 */
package org.lansaza.lib.parser.operators;

import org.lansaza.lib.utils.NumberUtils;

public class OrOperator extends BaseOperator {

    /**
     * Builds an operator.
     *
     */
    public OrOperator(int precedence) {
        super(true, "|", 2, Associativity.LEFT, precedence);
    }

    @Override
    protected Object apply(Object first, Object second, Object evaluationContext) {
        return NumberUtils.toDouble((Number) first) == 1 || NumberUtils.toDouble((Number) second) == 1 ? 1 : 0;
    }
}
