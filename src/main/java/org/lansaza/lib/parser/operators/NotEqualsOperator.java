/*
 * A binary, left-associative "!=" operator that yields 1 when EqualsOperator.valuesEqual finds its
 * operands unequal, and 0 otherwise.
 */
package org.lansaza.lib.parser.operators;

public class NotEqualsOperator extends BaseOperator
{
    public NotEqualsOperator(int precedence) {
        super(false, "!=", 2, Associativity.LEFT, precedence);
    }

    @Override
    protected Object apply(Object operand1, Object operand2, Object context) {
        // Exact inverse of Equals, so two nulls give 0.
        return !EqualsOperator.valuesEqual(operand1, operand2) ? 1 : 0;
    }

}
