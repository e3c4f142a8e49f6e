/*
 * Logical "&" that gives Integer 1 only when both operands equal exactly 1, and 0 otherwise, so 2
 * & 1 gives 0. BaseOperator joins non-numeric operands as "a&b" before apply runs.
 */
package org.lansaza.lib.parser.operators;

import org.lansaza.lib.utils.NumberUtils;

public class AndOperator extends BaseOperator {

    /**
     * Builds an operator.
     *
     */
    public AndOperator(int precedence) {
        super(true, "&", 2, Associativity.LEFT, precedence);
    }

    @Override
    protected Object apply(Object first, Object second, Object evaluationContext) {
        return NumberUtils.toDouble((Number) first) == 1 && NumberUtils.toDouble((Number) second) == 1 ? 1 : 0;
    }
}
