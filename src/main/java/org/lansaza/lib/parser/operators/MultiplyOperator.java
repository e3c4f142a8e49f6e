/*
 * Binary "*" on doubles, passed through simplify: 2.5 * 4 gives Integer 10 and 1.5 * 1.5 gives
 * 2.25f. 100000 * 100000 exceeds the int range, so it returns a Long.
 */
package org.lansaza.lib.parser.operators;

import org.lansaza.lib.utils.NumberUtils;

public class MultiplyOperator extends BaseOperator {

    /**
     * Builds an operator.
     *
     */
    public MultiplyOperator(int precedence) {
        super(true, "*", 2, Associativity.LEFT, precedence);
    }

    @Override
    protected Object apply(Object first, Object second, Object evaluationContext) {
        return simplify(NumberUtils.toDouble((Number) first) * NumberUtils.toDouble((Number) second));
    }
}
