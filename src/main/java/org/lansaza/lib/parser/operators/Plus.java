/*
 * Implements + on any operand types: two numbers are added as doubles and narrowed, and any other
 * pair is joined as text.
 */
package org.lansaza.lib.parser.operators;

import b.c.a.a.d_2;

import org.lansaza.lib.utils.MathHelper;

public class Plus extends SmartOperator
{
    public Plus(int precedence) {
        super(false, "+", 2, d_2.a_2.LEFT, precedence);
    }

    @Override
    protected Object apply(Object operand1, Object operand2, Object context) {
        if (MathHelper.isNumber(operand1) && MathHelper.isNumber(operand2))
        {
            return narrowNumber(MathHelper.toDouble((Number) operand1) + MathHelper.toDouble((Number) operand2));
        } else {
            // Mixed operands are concatenated as text
            Object o1 = MathHelper.isNumber(operand1) ? narrowNumber(MathHelper.toDouble((Number) operand1)) : operand1;
            Object o2 = MathHelper.isNumber(operand2) ? narrowNumber(MathHelper.toDouble((Number) operand2)) : operand2;
            return String.valueOf(o1) + String.valueOf(o2);
        }
    }

 }
