/*
 * Implements "gv", which returns a global variable's current value or a default text. An optional
 * index selects an entry of a LIST global by position and returns that entry's display text. When
 * the context tracks flags, the variable's history key and lower-cased name are recorded as
 * fetched keys. A blank name, or a missing context, globals or variable, returns the default.
 */
package org.lansaza.lib.parser.functions;

import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

import org.lansaza.lib.options.GlobalType;
import org.lansaza.lib.parser.ExpressionContext;
import org.lansaza.lib.render.GlobalVar;
import org.lansaza.lib.render.GlobalsContext;
import org.lansaza.lib.utils.NumberUtils;

import resources.R;

public class GlobalVarFunction extends DocumentedFunction {

    public GlobalVarFunction() {
        super("gv", R.string.function_globalvar_title, R.string.function_globalvar_desc, 1, 3);
        addArgument(ArgType.TEXT, "var", R.string.function_globalvar_arg_varname, false);
        addArgument(ArgType.TEXT, "default", R.string.function_globalvar_arg_default, true);
        addArgument(ArgType.NUMBER, "index", R.string.function_globalvar_arg_index, true);
        addFunctionExample("fgcolor, #FF0000", R.string.function_globalvar_example_color);
    }

    @Override
    public Object evaluate(Iterator<Object> it, ExpressionContext ctx)
            throws FunctionException {

        try {
            String varName = it.next().toString().trim();

            String defValue = "";
            if (it.hasNext()) {
                defValue = it.next().toString().trim();
            }
            int index;
            if (it.hasNext()) {
                // With three arguments, the third is the index; text that does not parse gives -1,
                // which skips the list lookup.
                index = NumberUtils.parseIntOrDefault(it.next().toString().trim(), -1);
            } else {
                // With two arguments, the second serves both as the default and, if it parses as
                // an int, as the index. For example, gv(list, 2) returns entry 2, or "2" if the
                // lookup fails.
                index = NumberUtils.parseIntOrDefault(defValue, -1);
            }
            if (varName.length() > 0 && ctx.getKContext() != null) {
                GlobalsContext globalsContext = ctx.getKContext().getGlobals();
                if (globalsContext != null) {
                    GlobalVar globalVar = globalsContext.getGlobalVar(varName);
                    if (globalVar != null) {
                        if (ctx.hasFlags()) {
                            ctx.addFetchedKey(globalVar.getHistoryKey(ctx));
                            ctx.addFetchedKey(varName.toLowerCase());
                        }
                        // The index is 0-based and applies only to LIST globals. An out-of-range
                        // index, or any other global type, falls through to the variable's plain
                        // value.
                        if (index >= 0 && globalVar.getType() == GlobalType.LIST) {
                            Map<String, String> values = globalVar.getValues();
                            if (index < values.size()) {
                                // Entries are walked in the map's iteration order until position
                                // index, and that entry's key is passed to getValueText.
                                Iterator<Map.Entry<String, String>> e = values.entrySet().iterator();
                                int i = 0;
                                while (e.hasNext()) {
                                    Map.Entry<String, String> entry = e.next();
                                    if (i == index) {
                                        return globalVar.getValueText(entry.getKey(), ctx);
                                    }
                                    i++;
                                }
                            }
                        }
                        // A null value falls through to the default text.
                        Object value = globalVar.getValue(ctx.getKContext(), ctx);
                        if (value != null) {
                            return value.toString();
                        }
                    }
                }
            }

            return defValue;

        } catch (NoSuchElementException e) {
            throw new FunctionException("Invalid number of arguments");
        }

    }

    @Override
    public int getIcon() {
        return R.drawable.ic_section_globals;
    }
}
