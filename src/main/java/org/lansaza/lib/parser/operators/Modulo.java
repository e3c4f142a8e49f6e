/*
 * Takes the double remainder, whose sign follows the first operand: 7 % 3 gives Integer 1, -7 % 3
 * gives -1, and 7.5 % 2 gives Float 1.5.
 */
package org.lansaza.lib.parser.operators;

import b.c.a.a.d_2;

import org.lansaza.lib.utils.MathHelper;

public class Modulo extends SmartOperator
{
    public Modulo(int precedence) {
        super(true, "%", 2, d_2.a_2.LEFT, precedence);
    }

    @Override
    protected Object apply(Object operand1, Object operand2, Object context) {
        return narrowNumber(MathHelper.toDouble((Number) operand1) % MathHelper.toDouble((Number) operand2));
    }

}
