/*
 * Raises the first operand to the second with Math.pow: 2 ^ 10 gives Integer 1024, 2 ^ 0.5 gives
 * Float 1.4142135, and 2 ^ 40 gives Long.
 */
package org.lansaza.lib.parser.operators;

import b.c.a.a.d_2;

import org.lansaza.lib.utils.MathHelper;

public class Exponent extends SmartOperator
{
    public Exponent(int precedence) {
        super(true, "^", 2, d_2.a_2.LEFT, precedence);
    }

    @Override
    protected Object apply(Object operand1, Object operand2, Object context) {
        return narrowNumber(Math.pow(MathHelper.toDouble((Number) operand1), MathHelper.toDouble((Number) operand2)));
    }

}
