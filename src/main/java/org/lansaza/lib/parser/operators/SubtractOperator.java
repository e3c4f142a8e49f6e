/*
 * Binary "-" on doubles, passed through simplify: 5 - 3 gives Integer 2 and 5 - 7.5 gives -2.5f.
 * It shares its symbol with NegateOperator, which takes one operand.
 */
package org.lansaza.lib.parser.operators;

import org.lansaza.lib.utils.NumberUtils;

public class SubtractOperator extends BaseOperator {

    /**
     * Builds an operator.
     *
     */
    public SubtractOperator(int precedence) {
        super(true, "-", 2, Associativity.LEFT, precedence);
    }

    @Override
    protected Object apply(Object first, Object second, Object evaluationContext) {
        return simplify(NumberUtils.toDouble((Number) first) - NumberUtils.toDouble((Number) second));
    }
}
