/*
 * Gives Integer 1 when the first number is smaller or equal, so 3 <= 3 gives 1; a NaN operand
 * gives 0.
 */
package org.lansaza.lib.parser.operators;

import b.c.a.a.d_2;

import org.lansaza.lib.utils.MathHelper;

public class LessOrEqual extends SmartOperator
{
    public LessOrEqual(int precedence) {
        super(true, "<=", 2, d_2.a_2.LEFT, precedence);
    }

    @Override
    protected Object apply(Object operand1, Object operand2, Object context) {
        return MathHelper.toDouble((Number) operand1) <= MathHelper.toDouble((Number) operand2) ? 1 : 0;
    }

}
