/*
 * Implements "gh", which reads a past value of a global variable from the key-value store of the
 * layer that owns the globals. The second argument picks the value in one of two ways. A number in
 * [0, 1000) is a history index; any other number is a timestamp, and non-numeric text is parsed as
 * a date. An empty name, a missing context or globals, globals that are not a layer module, or an
 * unparseable date all return an empty string.
 */
package org.lansaza.lib.parser.functions;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.lansaza.kvdb.KVStoreCache;
import org.lansaza.kvdb.KvdbManager;
import org.lansaza.lib.parser.ExpressionContext;
import org.lansaza.lib.render.GlobalsContext;
import org.lansaza.lib.render.GlobalsLayerModule;
import org.lansaza.lib.utils.NumberUtils;

import resources.R;

public class GlobalHistoryFunction extends DocumentedFunction {

    public GlobalHistoryFunction() {
        super("gh", R.string.function_globalhistory_title, R.string.function_globalhistory_desc, 2, 2);
        addArgument(ArgType.TEXT, "var", R.string.function_globalhistory_arg_varname, false);
        addArgument(ArgType.TEXT, "index_or_timestamp", R.string.function_globalhistory_arg_index, false);
        addFunctionExample("myvar, 0", R.string.function_globalhistory_example_current);
        addFunctionExample("myvar, 5", R.string.function_globalhistory_example_index);
        addExample("$gh(temperature, df(\"X\", r30m))$", R.string.function_globalhistory_example_timestamp);
    }

    @Override
    public Object evaluate(Iterator<Object> it, ExpressionContext ctx)
            throws FunctionException {

        try {
            String globalName = it.next().toString().trim();
            String indexOrTs = it.next().toString().trim();

            if (globalName.isEmpty()) {
                return "";
            }

            if (ctx.getKContext() == null) {
                return "";
            }
            GlobalsContext globalsContext = ctx.getKContext().getGlobals();
            if (globalsContext == null) {
                return "";
            }

            if (ctx.hasFlags()) {
                // When the context tracks flags, the lower-cased name is recorded as a fetched key
                // before the lookup.
                ctx.addFetchedKey(globalName.toLowerCase());
            }

            // An id is available only from a GlobalsLayerModule; any other GlobalsContext ends the
            // call with an empty string.
            String layerId = globalsContext instanceof GlobalsLayerModule ? ((GlobalsLayerModule) globalsContext).getId() : null;
            if (layerId == null) {
                return "";
            }

            // A new KvdbManager is created on every evaluation to reach the store cache for this
            // layer id.
            KVStoreCache storeCache = new KvdbManager(ctx.getAppContext()).getStoreCache(layerId);

            // Get value by index or timestamp?
            boolean isNumeric = NumberUtils.isNumeric(indexOrTs);
            double value = isNumeric ? Double.parseDouble(indexOrTs) : -1;

            String result;
            // For example, "5" reads history index 5, while "-1" or "5000" falls through to the
            // timestamp branch.
            if (isNumeric && (value >= 0 && value < 1000)) {

                result = storeCache.getHistoricalValueByIndex(globalName, (int) value);

            } else {

                long ts;
                try {
                    if (isNumeric) {
                        // Numbers below 1e11 are treated as seconds and scaled to milliseconds,
                        // and larger ones are treated as milliseconds already. So 1700000000
                        // becomes 1700000000000, while 1700000000000 stays unchanged.
                        ts = (long) (value < 100000000000d ? value * 1000 : value);
                    } else {
                        // Text such as the df("X", r30m) result in the example goes through
                        // toDateTime, and a FunctionException from it becomes an empty result
                        // instead of an error.
                        ts = toDateTime(indexOrTs, ctx).getMillis();

                    }
                } catch (FunctionException e) {
                    return "";
                }

                result = storeCache.getValueAt(globalName, ts);
            }

            // A null from the store cache falls through to the empty string at the end.
            if (result != null) {
                return result;
            }

        } catch (NoSuchElementException e) {
            throw new FunctionException("Invalid number of arguments");
        }

        return "";

    }

    @Override
    public int getIcon() {
        return R.drawable.ic_section_globals;
    }
}
