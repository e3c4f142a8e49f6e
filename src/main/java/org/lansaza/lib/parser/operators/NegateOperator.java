/*
 * Unary, right-associative "-" that returns the negated value as a Double without simplify, so 2
 * gives -2.0. A text operand becomes "-" followed by that text.
 */
package org.lansaza.lib.parser.operators;

import org.lansaza.lib.utils.NumberUtils;

public class NegateOperator extends BaseOperator {

    /**
     * Builds an operator.
     *
     */
    public NegateOperator(int precedence) {
        super(true, "-", 1, Associativity.RIGHT, precedence);
    }

    @Override
    protected Object apply(Object first, Object second, Object evaluationContext) {
        return -NumberUtils.toDouble((Number) first);
    }
}
