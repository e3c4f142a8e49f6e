/*
 * Divides as doubles and narrows the result: 6 / 2 gives Integer 3, 7 / 2 gives Float 3.5, and 1 /
 * 0 gives Float Infinity.
 */
package org.lansaza.lib.parser.operators;

import b.c.a.a.d_2;

import org.lansaza.lib.utils.MathHelper;

public class Divide extends SmartOperator
{
    public Divide(int precedence) {
        super(true, "/", 2, d_2.a_2.LEFT, precedence);
    }

    @Override
    protected Object apply(Object operand1, Object operand2, Object context) {
        return narrowNumber(MathHelper.toDouble((Number) operand1) / MathHelper.toDouble((Number) operand2));
    }

}
