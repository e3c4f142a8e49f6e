/*
 * Implements = on any operand types and returns Integer 1 or 0; because numericOperands is false,
 * text reaches apply instead of the text fallback.
 */
package org.lansaza.lib.parser.operators;

import b.c.a.a.d_2;

import org.lansaza.lib.utils.MathHelper;

public class Equals extends SmartOperator
{
    public Equals(int precedence) {
        super(false, "=", 2, d_2.a_2.LEFT, precedence);
    }

    @Override
    protected Object apply(Object operand1, Object operand2, Object context) {
        return isEqual(operand1, operand2) ? 1 : 0;
    }

    // Numbers compare by value, anything else as trimmed case-insensitive text
    protected static boolean isEqual(Object operand1, Object operand2)
    {
        if (MathHelper.isNumber(operand1) && MathHelper.isNumber(operand2)) {
            // Double.equals treats NaN as equal to NaN and 0.0 as different from -0.0.
            return MathHelper.toDouble((Number) operand1).equals(MathHelper.toDouble((Number) operand2));
        }
        // So " Abc " = "abc" gives 1 and two nulls give 1.
        return (operand1 != null && operand2 != null && operand1.toString().trim().equalsIgnoreCase(operand2.toString().trim())) || (operand1 == null && operand2 == null);
    }

}
