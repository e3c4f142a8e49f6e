/*
 * Binary "/" on doubles, passed through simplify: 6/3 gives Integer 2 and 7/2 gives 3.5f. Dividing
 * by zero yields an infinity or NaN, which simplify returns as a Float.
 */
package org.lansaza.lib.parser.operators;

import org.lansaza.lib.utils.NumberUtils;

public class DivideOperator extends BaseOperator {

    /**
     * Builds an operator.
     *
     */
    public DivideOperator(int precedence) {
        super(true, "/", 2, Associativity.LEFT, precedence);
    }

    @Override
    protected Object apply(Object first, Object second, Object evaluationContext) {
        return simplify(NumberUtils.toDouble((Number) first) / NumberUtils.toDouble((Number) second));
    }
}
