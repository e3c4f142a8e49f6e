/*
 * Implements the t expression function, registered with one text argument and an example, whose
 * evaluate builds a new random lowercase string on every call.
 */
package org.lansaza.lib.parser.functions;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Random;

import org.lansaza.lib.AppLogger;
import org.lansaza.lib.parser.ExpressionContext;

import resources.R;

public class RandomTextFunction extends DocumentedFunction {

    private static final String TAG = AppLogger.tagFor(RandomTextFunction.class);

    public RandomTextFunction() {
        super("t",
                R.string.function_text_title,
                R.string.function_text_desc, 1);

        addArgument(ArgType.TEXT, "text",
                R.string.function_text_arg_text, false);
        addFunctionExample("k", R.string.function_text_example_low);
    }

    @Override
    public Object evaluate(Iterator<Object> arguments, ExpressionContext expContext)
            throws FunctionException {
        try {
            Random r = new Random();
            // Length is 1 to 20, since nextInt(20) returns 0-19.
            int length = r.nextInt(20) + 1;
            String text = "";
            for(int i = 0; i < length; i++) {
                // Each character is 97 plus 0-19, so only the letters a through t appear.
                text += (char)(r.nextInt(20) + 97);
            }
            return text;
        } catch (NoSuchElementException e) {
            return "ERR";
        }
    }

    @Override
    public int getIcon() {
        return R.drawable.ic_action_check;
    }
}
