/*
 * Holds the state of one expression evaluation: string and object variables, update flags, feature
 * flags, a set of accessed keys, a random value, per-key call counts and an optional error log.
 * Variable names are stored lowercased, so lookups ignore case. The flag and key collections come
 * from the constructor and stay shared with whoever passed them. reset() draws a new random value
 * and clears call counts; callers use it to start a fresh pass, and StringExpression compares the
 * random value to decide whether its cached text is stale.
 */
package org.lansaza.lib.parser;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.lansaza.config.LocaleConfig;
import org.lansaza.lib.KContext;
import org.lansaza.lib.KFeatureFlags;
import org.lansaza.lib.KUpdateFlags;

/**
 * Holds some context information for an expression evaluation
 */
public class ExpressionContext {

    public static String NO_FETCH_ACTION = "org.lansaza.content.no_fetch";


    /**
     * Both variable maps are created lazily on the first set, so the getters and clearObjectVars
     * must handle null.
     */
    private HashMap<String, String> stringVars;
    private HashMap<String, Object> objectVars;
    private final KContext context;
    private final KUpdateFlags updateFlags;
    private final KFeatureFlags featureFlags;
    /**
     * May be null, in which case addAccessedKey records nothing.
     */
    private HashSet<String> accessedKeys;
    /**
     * Redrawn on each reset; it acts as a pass marker that consumers compare against their last
     * seen value.
     */
    private double random = 0;
    private HashMap<String, Integer> callCounts;
    /**
     * Null when error logging is disabled in the KContext, which makes every error method a no-op.
     */
    private final ArrayList<String> errors;


    public ExpressionContext(KContext context,
                             KUpdateFlags updateFlags,
                             KFeatureFlags featureFlags,
                             HashSet<String> accessedKeys) {
        this.context = context;
        this.updateFlags = updateFlags;
        this.featureFlags = featureFlags;
        this.accessedKeys = accessedKeys;
        // Draws the initial random value; callCounts is still null here, so nothing is cleared.
        this.reset();
        if (context.isErrorLogEnabled()) {
            this.errors = new ArrayList<>();
        } else {
            this.errors = null;
        }
    }

    /**
     * Requires non-null update flags; hasUpdateFlags reports whether this context was built with
     * them.
     */
    public void setUpdateInterval(long interval) {
        updateFlags.add(interval);
    }

    /**
     * Decide if a call is allowed or not. The user can only made a limited amount of calls
     * to certain functions, and this call will evaluate if a value is allowed or not
     *
     * @param callKey key of the function currently evaluted
     *
     * @return true if allowed, false if not
     */
    public boolean allowCall(String callKey) {
        if (callCounts == null) {
            callCounts = new HashMap<>();
        }
        if (callCounts.containsKey(callKey)) {
            // Refusals do not increment the count, so four calls per key pass before a reset:
            // counts go 1, 2, 3, 4, and the fifth call sees 4 > 3 and is refused.
            if (callCounts.get(callKey) > 3) {
                return false;
            }
            callCounts.put(callKey, callCounts.get(callKey) + 1);
        } else {
            callCounts.put(callKey, 1);
        }
        return true;
    }

    public void clearErrors() {
        if (errors != null) {
            errors.clear();
        }
    }

    public Context getContext() {
        return context.getAppContext();
    }

    public boolean hasCallCount(String key) {
        return callCounts != null && callCounts.containsKey(key);
    }

    public KContext getKContext() {
        return context;
    }

    public LocaleConfig getLocaleConfig() {
        return LocaleConfig.Companion.getInstance(getContext());
    }

    public double getRandom() {
        return random;
    }

    public KUpdateFlags getUpdateFlags() {
        return updateFlags;
    }

    public boolean hasUpdateFlags() {
        return updateFlags != null;
    }

    public void mergeUpdateFlags(KUpdateFlags flags) {
        updateFlags.addAll(flags);
    }

    public Object getObjectVar(String key) {
        // The key is lowercased first, so a value set under "City" is found with "CITY" or "city".
        return objectVars != null && key != null ? objectVars.get(key.toLowerCase()) : null;
    }

    public String getStringVar(String key) {
        return stringVars != null && key != null ? stringVars.get(key.toLowerCase()) : null;
    }

    public String getErrorLog() {
        StringBuilder sb = new StringBuilder();
        if (errors != null) {
            for (int i = 0; i < errors.size(); i++) {
                String e = errors.get(i);
                // Entries are joined with newlines and no trailing newline; with logging off or no
                // errors the result is "".
                sb.append(i > 0 ? "\n" : "").append(e);
            }
        }
        return sb.toString();
    }

    /**
     * Reset call count
     *
     * @param key the key to reset call count to zero
     */
    public void resetCallCount(String key) {
        if (callCounts != null) {
            callCounts.remove(key);
        }
    }

    public void setFeatureFlag(int flag) {
        featureFlags.add(flag);
    }

    public void addAccessedKey(String key) {
        if (accessedKeys != null) {
            accessedKeys.add(key);
        }
    }

    public void addNamedError(String key, Exception e) {
        if (errors != null) {
            errors.add(key + ": " + e.getLocalizedMessage());
        }
    }

    public void addError(Exception e) {
        if (errors != null) {
            errors.add("err: " + e.getLocalizedMessage());
        }
    }

    /**
     * Reset context flag to be ready for a new call.
     */
    public void reset() {
        // A new random value marks a new pass, so results cached against the old value are
        // recomputed.
        this.random = Math.random();
        if (callCounts != null) {
            callCounts.clear();
        }
    }

    public void clearObjectVars() {
        if (objectVars != null) {
            objectVars.clear();
        }
    }

    public void setObjectVar(String key, Object val) {
        // Null or empty keys are ignored; TextUtils.isEmpty treats null as empty.
        if (!TextUtils.isEmpty(key)) {
            if (objectVars == null) {
                objectVars = new HashMap<>();
            }
            objectVars.put(key.toLowerCase(), val);
        }
    }

    public void setStringVar(String key, String val) {
        if (!TextUtils.isEmpty(key)) {
            if (stringVars == null) {
                stringVars = new HashMap<>();
            }
            stringVars.put(key.toLowerCase(), val);
        }
    }
}
