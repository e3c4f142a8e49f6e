/*
 * Binary "^" computed with Math.pow and then simplify: 2^10 gives Integer 1024 and 2^-1 gives
 * 0.5f. Left associativity groups 2^3^2 as (2^3)^2, which gives 64.
 */
package org.lansaza.lib.parser.operators;

import org.lansaza.lib.utils.NumberUtils;

public class PowerOperator extends BaseOperator {

    /**
     * Builds an operator.
     *
     */
    public PowerOperator(int precedence) {
        super(true, "^", 2, Associativity.LEFT, precedence);
    }

    @Override
    protected Object apply(Object first, Object second, Object evaluationContext) {
        return simplify(Math.pow(NumberUtils.toDouble((Number) first), NumberUtils.toDouble((Number) second)));
    }
}
