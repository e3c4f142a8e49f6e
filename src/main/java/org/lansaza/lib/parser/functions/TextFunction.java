/*
 * Registered as t with one text argument, but evaluate never reads its parameters and returns a
 * new random string on every call.
 */
package org.lansaza.lib.parser.functions;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Random;

import org.lansaza.lib.Logger;
import org.lansaza.lib.parser.ExpressionContext;

import res.R;

public class TextFunction extends DocumentedFunction {

    private static final String LOG_TAG = Logger.getTag(TextFunction.class);

    public TextFunction() {
        super("t", R.string.function_text_title, R.string.function_text_desc, 1);
        addArgument(ArgType.TEXT, "text", R.string.function_text_arg_text, false);
        addFunctionExample("k",R.string.function_text_example_low);
    }

    @Override
    public int getIcon() {
        return R.drawable.ic_action_check;
    }

    @Override
    public Object evaluate(Iterator<Object> parameters, ExpressionContext ctx) throws FunctionException {
        try {
            Random r = new Random();
            // The length runs from 1 to 20, and each character is 97 plus 0 to 19, so the letters
            // range from a through t.
            int length = r.nextInt(20) + 1;
            String str = "";
            for (int i = 0; i<length; i++) {
                str += (char)(r.nextInt(20) + 97);
            }
            return str;
        } catch (NoSuchElementException e) {
            return "ERR";
        }
    }

}
