package org.lansaza.lib.parser.operators;

import b.c.a.a.d_2;

public class NotEquals extends SmartOperator
{
    public NotEquals(int precedence) {
        super(false, "!=", 2, d_2.a_2.LEFT, precedence);
    }

    @Override
    protected Object apply(Object operand1, Object operand2, Object context) {
        // Exact inverse of Equals, so two nulls give 0.
        return !Equals.isEqual(operand1, operand2) ? 1 : 0;
    }

}
