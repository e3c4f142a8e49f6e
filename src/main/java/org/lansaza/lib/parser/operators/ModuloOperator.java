/*
 * Binary "%" using Java's double remainder, whose sign follows the dividend: -7 % 3 gives -1, 7.5
 * % 2 gives 1.5f, and x % 0 gives NaN as a Float.
 */
package org.lansaza.lib.parser.operators;

import org.lansaza.lib.utils.NumberUtils;

public class ModuloOperator extends BaseOperator {

    /**
     * Builds an operator.
     *
     */
    public ModuloOperator(int precedence) {
        super(true, "%", 2, Associativity.LEFT, precedence);
    }

    @Override
    protected Object apply(Object first, Object second, Object evaluationContext) {
        return simplify(NumberUtils.toDouble((Number) first) % NumberUtils.toDouble((Number) second));
    }
}
