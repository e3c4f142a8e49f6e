/*
 * Answers JsonPath queries against a downloaded JSON file, parsing it once and keeping each
 * non-empty answer in a map keyed by path. The parse and the map are rebuilt whenever the base
 * class reports the file dirty. This happens on the next query, and also right after a download
 * through onUpdateComplete.
 */
package org.lansaza.lib.content;

import android.content.Context;
import android.text.TextUtils;

import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.PathNotFoundException;
import com.jayway.jsonpath.ReadContext;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.lansaza.lib.utils.StringHelper;

public class JSONDownloadRequest extends DownloadRequest {
    private ReadContext readContext = null;
    private HashMap<String, String> cache = null;

    public JSONDownloadRequest(Context context, String uri, int widgetId, int filter) {
        super(context, uri, widgetId, filter);
    }

    /**
     * Returns 'Loading...' before any content exists. The path gets a '$' root prefix, so
     * '.store.name' becomes '$.store.name'. A missing path gives an empty string, a list gives its
     * first element or '[]' when empty, and any other value gives its string form.
     */
    public String query(String jpath) throws IOException {
        if (!isCached()) {
            return "Loading...";
        }

        String safeJpath = "$" + StringHelper.toASCII(jpath, false);

        reload();

        String result;

        if (getCache().containsKey(safeJpath)) {
            result = getCache().get(safeJpath);
        } else {
            Object output;
            try {
                output = readContext.read(safeJpath);
            } catch (PathNotFoundException e) {
                output = "";
            }
            if (output instanceof String) {
                result = (String) output;
            } else if (output instanceof List) {
                if (((List) output).size() > 0) {
                    result = String.valueOf(((List) output).get(0));
                } else {
                    result = "[]";
                }
            } else {
                result = String.valueOf(output);
            }
            if (!TextUtils.isEmpty(result)) {
                cache.put(safeJpath, result);
            }
            result = cache.get(safeJpath);
        }
        return result;
    }

    @Override
    protected void onUpdateComplete() {
        try {
            reload();
        } catch (IOException e) {}
    }

    private void reload() throws IOException {
        if (readContext == null || isDirty()) {
            // Parsing holds the instance lock, the same lock the base class holds while replacing
            // the cache file.
            synchronized (this) {
                readContext = JsonPath.parse(getCacheFile()).limit(1);
                if (cache != null) {
                    cache.clear();
                }
                clearDirty();
            }
        }
    }

    /**
     * Created lazily; reload only clears the map once it exists.
     */
    private HashMap<String,String> getCache() {
        if (cache == null) {
            cache = new HashMap<>();
        }
        return cache;
    }
}
