/*
 * Registers a function named t that returns a random string of lowercase letters, built afresh on
 * every call.
 */
package org.lansaza.lib.parser.functions;

import b.h.c.d.a_2;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Random;

import org.lansaza.engine.R;
import org.lansaza.lib.KLog;
import org.lansaza.lib.parser.ExpressionContext;

public class TestMaker extends DocumentedFunction {
    private static final String LOG_TAG = KLog.makeLogTag(TestMaker.class);

    public TestMaker() {
        super("t", R.string.function_text, 1);
        addArgument(ArgType.TEXT, "text", R.string.function_text_arg_text, false);
        addArgumentExample("k", R.string.function_text_example_low);
    }

    @Override
    public Object call(Iterator<Object> arguments, ExpressionContext ctx) throws FunctionException {
        try {
            // A new Random is created for each call, so repeated evaluations give different
            // strings.
            Random r = new Random();
            // The length runs from 1 to 20. Each character is 97 plus 0..19, which covers 'a'
            // through 't'; for example, an offset of 19 gives 't'.
            int numChars = r.nextInt(20) + 1;
            String ret = "";
            for (int i =0; i < numChars; i++) {
                ret += (char)(r.nextInt(20) + 97);
            }
            return ret;
        } catch (NoSuchElementException e) {
            KLog.warning(LOG_TAG, "Invalid number of arguments");
            return "ERR";
        }
    }

    @Override
    public a_2 getIcon() {
        return CommunityMaterial.a_2.cmd_test_tube;
    }
}
