/*
 * Implements binary "+": two numbers are added and reduced by simplify, and any other pairing is
 * joined as text with no symbol between. Concatenation is off, so BaseOperator.evaluate always
 * passes mixed operands here instead of joining them itself.
 */
package org.lansaza.lib.parser.operators;

import org.lansaza.lib.utils.NumberUtils;

public class AddOperator extends BaseOperator {

    /**
     * Builds an operator.
     *
     */
    public AddOperator(int precedence) {
        super(false, "+", 2, Associativity.LEFT, precedence);
    }

    @Override
    protected Object apply(Object first, Object second, Object evaluationContext) {
        // A numeric side is first rendered by toText, so 2.0 and "a" give "2a", not "2.0a". A null
        // that is not a number prints as "null".
        if (!NumberUtils.isNumber(first) || !NumberUtils.isNumber(second)) {
            Object new1 = first;
            Object new2 = second;

            if (NumberUtils.isNumber(first)) {
                new1 = toText(NumberUtils.toDouble((Number) first));
            }
            if (NumberUtils.isNumber(second)) {
                new2 = toText(NumberUtils.toDouble((Number) second));
            }

            return String.valueOf(new1) + String.valueOf(new2);
        }
        // Both sides are numbers here: 2 + 2.5 gives 4.5f, and 2 + 2 gives Integer 4.
        return simplify(NumberUtils.toDouble((Number) first) + NumberUtils.toDouble((Number) second));
    }
}
