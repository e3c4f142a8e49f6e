/*
 * Subtracts as doubles and narrows the result: 5 - 2 gives Integer 3, 5 - 2.5 gives Float 2.5, and
 * 0.3 - 0.1 gives Float.
 */
package org.lansaza.lib.parser.operators;

import b.c.a.a.d_2;

import org.lansaza.lib.utils.MathHelper;

public class Minus extends SmartOperator
{
    public Minus(int precedence) {
        super(true, "-", 2, d_2.a_2.LEFT, precedence);
    }

    @Override
    protected Object apply(Object operand1, Object operand2, Object context) {
        return narrowNumber(MathHelper.toDouble((Number) operand1) - MathHelper.toDouble((Number) operand2));
    }

}
