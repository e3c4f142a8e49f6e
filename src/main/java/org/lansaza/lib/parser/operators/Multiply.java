/*
 * Multiplies as doubles and narrows the result: 3 * 4 gives Integer 12, 1.5 * 3 gives Float 4.5,
 * and 100000 * 100000 gives Long.
 */
package org.lansaza.lib.parser.operators;

import b.c.a.a.d_2;

import org.lansaza.lib.utils.MathHelper;

public class Multiply extends SmartOperator
{

    public Multiply(int precedence) {
        super(true, "*", 2, d_2.a_2.LEFT, precedence);
    }

    @Override
    protected Object apply(Object operand1, Object operand2, Object context) {
        return narrowNumber(MathHelper.toDouble((Number) operand1) * MathHelper.toDouble((Number) operand2));
    }

}
