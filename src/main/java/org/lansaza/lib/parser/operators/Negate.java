/*
 * Returns the negated double without narrowing, so 5 yields Double -5.0 rather than Integer;
 * operand2 is ignored.
 */
package org.lansaza.lib.parser.operators;

import b.c.a.a.d_2;

import org.lansaza.lib.utils.MathHelper;

public class Negate extends SmartOperator {

    public Negate(int precedence) {
        super(true, "-", 1, d_2.a_2.RIGHT, precedence);
    }

    @Override
    protected Object apply(Object operand1, Object operand2, Object context) {
        return -MathHelper.toDouble((Number) operand1);
    }
}
