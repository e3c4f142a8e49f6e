package org.lansaza.lib.parser.operators;

public class ConcatenateOperator extends BaseOperator {
    public ConcatenateOperator(int precedence) {
        super(false, "~=", 2, Associativity.LEFT, precedence);
    }

    @Override
    protected Object apply(Object operand1, Object operand2, Object context) {
        return matches(operand1, operand2) ? 1 : 0;
    }

    // True when the second operand, used as a regular expression, is found anywhere in the first
    protected static boolean matches(Object operand1, Object operand2) {
        // The second operand is used as a pattern, so its metacharacters apply. matches must cover
        // the whole string, hence a run of any characters, line breaks included, on both sides.
        return (operand1 != null && operand2 != null && operand1.toString().matches("(?s:.*)" + operand2.toString() + "(?s:.*)"))
                || (operand1 == null && operand2 == null);
    }

}
