package org.lansaza.lib.parser.operators;

import b.c.a.a.d_2;

public class Regexp extends SmartOperator {
    public Regexp(int precedence) {
        super(false, "~=", 2, d_2.a_2.LEFT, precedence);
    }

    @Override
    protected Object apply(Object operand1, Object operand2, Object context) {
        return matches2(operand1, operand2) ? 1 : 0;
    }

    // True when the second operand, used as a regular expression, is found anywhere in the first
    protected static boolean matches2(Object operand1, Object operand2) {
        // The second operand is used as a pattern, so its metacharacters apply. matches must cover
        // the whole string, hence a run of any characters, line breaks included, on both sides.
        return (operand1 != null && operand2 != null && operand1.toString().matches("[\\s\\S]*" + operand2.toString() + "[\\s\\S]*"))
                || (operand1 == null && operand2 == null);
    }

}
