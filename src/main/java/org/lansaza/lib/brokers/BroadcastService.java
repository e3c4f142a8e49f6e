/*
 * Keeps text variables that other apps send by broadcast, grouped first by a lower-cased extension
 * name and then by a lower-cased variable name, and shares the whole map as JSON state. A custom
 * intent may carry one name/value pair, parallel name and value arrays, or both. The second
 * handled action carries a bundle whose value is stored under a fixed extension name. Every write
 * goes through putValue, which holds mLock, publishes state when a value really changes and
 * reports that change so callers can raise an update flag. getValue returns plain text, or a
 * StringExpression when the stored text contains '$'.
 */
package org.lansaza.lib.brokers;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.lansaza.lib.KContext;
import org.lansaza.lib.KLog;
import org.lansaza.lib.KUpdateFlags;

public class BroadcastService extends KService {

    public static final String KUSTOM_ACTION = "org.lansaza.action.SEND_VAR";
    public static final String EXT_TASKER = "tasker";
    public static final String EXT_ZOOPER = "zooper";
    public static final String KUSTOM_ACTION_VAR_NAME = "org.lansaza.action.VAR_NAME";
    public static final String KUSTOM_ACTION_VAR_VALUE = "org.lansaza.action.VAR_VALUE";
    public static final String KUSTOM_ACTION_VAR_NAME_ARRAY = "org.lansaza.action.VAR_NAME_ARRAY";
    public static final String KUSTOM_ACTION_VAR_VALUE_ARRAY = "org.lansaza.action.VAR_VALUE_ARRAY";
    public static final String KUSTOM_ACTION_EXT_NAME = "org.lansaza.action.EXT_NAME";

    public static final String ZOOPER_ACTION = "org.zooper.zw.action.TASKERVAR";
    public static final String ZOOPER_BUNDLE_NAME = "org.zooper.zw.tasker.var.extra.BUNDLE";
    public static final String ZOOPER_BUNDLE_VAR_NAME = "org.zooper.zw.tasker.var.extra.STRING_VAR";
    public static final String ZOOPER_BUNDLE_VAR_VALUE = "org.zooper.zw.tasker.var.extra.STRING_TEXT";


    private static final String TAG = KLog.makeLogTag(BroadcastService.class);

    /**
     * Guards reads and writes of mValuesCache.
     */
    private final Object mLock = new Object();
    /**
     * Maps extension name to a map of variable name to value; putValue and getValue lower-case
     * both key levels.
     */
    private HashMap<String, HashMap<String, BroadcastService$CachedValue>> mValuesCache;
    /**
     * Gson needs the full generic type so the nested maps deserialize as CachedValue objects
     * rather than generic maps.
     */
    private Type mCacheType = new TypeToken<HashMap<String, HashMap<String, BroadcastService$CachedValue>>>(){}.getType();

    /**
     * BroadcastService constructor
     *
     * @param serviceManager the service manager
     */
    public BroadcastService(KServiceManager serviceManager, ServiceType serviceType) {
        super(serviceManager, serviceType);
        mValuesCache = new HashMap<>();
    }

    @Override
    protected String serializeState(Gson gson) {
        return gson.toJson(mValuesCache, mCacheType);
    }

    @Override
    protected boolean refresh(KUpdateFlags flags, boolean now) {
        return false;
    }

    @Override
    protected void onEnabledChanged(boolean enabled) {

    }

    @Override
    protected void registerIntentFilters(IntentFilter localFilters, IntentFilter globalFilters) {
        globalFilters.addAction(KUSTOM_ACTION);
        globalFilters.addAction(ZOOPER_ACTION);
        globalFilters.addAction("com.twofortyfouram.locale.intent.action.FIRE_SETTING");
    }

    /**
     * Restores the variables cache, dropping values not updated for 6 days
     */
    @Override
    protected void onSettingChanged(String cache) {
        // A null cache leaves the current map as it is.
        if (cache != null) {
            try {
                synchronized (mLock) {
                    mValuesCache = getGson().fromJson(cache, mCacheType);
                    KLog.debug(TAG, "Loaded cache, %d entries", mValuesCache.size());
                    long now = System.currentTimeMillis();
                    // Iterator.remove is used at both levels so entries can be dropped in the
                    // middle of the loop without a ConcurrentModificationException.
                    Iterator<String> extKeys = mValuesCache.keySet().iterator();
                    while (extKeys.hasNext()) {
                        String extKey = extKeys.next();
                        HashMap<String, BroadcastService$CachedValue> vars = mValuesCache.get(extKey);
                        Iterator<String> varsKeys = vars.keySet().iterator();
                        while (varsKeys.hasNext()) {
                            String varKey = varsKeys.next();
                            // The cutoff is 6*86400000 = 518400000 ms: a value updated seven days
                            // ago is removed, and one updated five days ago stays.
                            if (now - vars.get(varKey).getLastUpdated() > TimeUnit.DAYS.toMillis(6)) {
                                varsKeys.remove();
                            }
                        }
                        // An extension left with no variables is removed too, so empty groups are
                        // not kept.
                        if (vars.size() == 0) {
                            extKeys.remove();
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure while parsing or pruning discards the whole cache, and the service
                // starts with an empty map.
                KLog.error(TAG, "Unable to read cache: " + cache, e);
                mValuesCache = new HashMap<>();
            }
        }
    }

    /**
     * Sets the given variable value
     * @param extName   external name
     * @param varName   variable name
     * @param value     variable value
     */
    public void setValue(String extName, String varName, String value) {
        // applyUpdate runs only on a real change; by then putValue has already published state.
        if (putValue(extName, varName, value)) {
            applyUpdate(KUpdateFlags.FLAG_UPDATE_BROADCAST, TAG);
        }
    }

    /**
     * Returns a variable value
     * @param ctx       the KContext
     * @param extName   external name
     * @param varName   variable name
     */
    public Object getValue(KContext ctx, String extName, String varName) {
        if (extName == null || varName == null) {
            return null;
        }

        // Keys are lower-cased the same way putValue stores them, so lookups ignore case:
        // "Ext"/"Temp" finds a value stored as "EXT"/"TEMP".
        extName = extName.toLowerCase();
        varName = varName.toLowerCase();
        synchronized (mLock) {
            HashMap<String, BroadcastService$CachedValue> vars = mValuesCache.containsKey(extName) ? mValuesCache.get(extName) : null;
            BroadcastService$CachedValue value = vars != null ? vars.get(varName) : null;
            if (value != null) {
                // Values containing '$' come back as a StringExpression bound to ctx, and all
                // other values as a String, so callers must handle both types.
                if (value.containsVariable()) {
                    return value.getExpression(ctx);
                } else {
                    return value.getValue();
                }
            }
            return null;
        }
    }

    @Override
    protected void onIntentReceived(KUpdateFlags flags, Intent intent) {
        boolean hasUpdate = false;
        if (KUSTOM_ACTION.equals(intent.getAction())) {
            String extRaw = intent.getStringExtra(KUSTOM_ACTION_EXT_NAME);
            String varName = intent.getStringExtra(KUSTOM_ACTION_VAR_NAME);
            String varValue = intent.getStringExtra(KUSTOM_ACTION_VAR_VALUE);
            String[] varNames = intent.getStringArrayExtra(KUSTOM_ACTION_VAR_NAME_ARRAY);
            String[] varValues = intent.getStringArrayExtra(KUSTOM_ACTION_VAR_VALUE_ARRAY);
            // The single pair is applied only when extension, name and value are all non-empty, so
            // an empty value cannot be sent this way.
            if (!TextUtils.isEmpty(extRaw) && !TextUtils.isEmpty(varName) && !TextUtils.isEmpty(varValue)) {
                hasUpdate = putValue(extRaw, varName, varValue);
            }
            // The arrays are applied only when both exist and have equal length; arrays of
            // different lengths are skipped entirely, and array entries are not checked for
            // emptiness.
            if (!TextUtils.isEmpty(extRaw) && varNames != null && varValues != null && varNames.length == varValues.length) {
                for (int i = 0; i < varNames.length; i++) {
                    // putValue comes first so it runs for every pair even after hasUpdate is true;
                    // swapping the operands would short-circuit and skip later values.
                    hasUpdate = putValue(extRaw, varNames[i], varValues[i]) || hasUpdate;
                }
            }
        } else if (ZOOPER_ACTION.equals(intent.getAction())) {
            Bundle bundle = intent.getBundleExtra(ZOOPER_BUNDLE_NAME);
            if (bundle != null) {
                String varName = bundle.getString(ZOOPER_BUNDLE_VAR_NAME);
                String varText = bundle.getString(ZOOPER_BUNDLE_VAR_VALUE);
                if (varName != null && varText != null) {
                    // Values from this action always go under the fixed extension name, and empty
                    // strings are accepted here.
                    hasUpdate = putValue(EXT_ZOOPER, varName, varText);
                }
            }
        }
        if (hasUpdate) {
            // Flag 65536 is raised only when at least one stored value changed.
            flags.add(65536);
        }
    }

    /**
     * Puts a new raw value into the cache
     * @param extName
     * @param varName
     * @param value
     * @return  true if value changed
     */
    private boolean putValue(String extName, String varName, String value) {
        // Lower-casing makes senders that use mixed case share one entry.
        extName = extName.toLowerCase();
        varName = varName.toLowerCase();
        synchronized (mLock) {
            HashMap<String, BroadcastService$CachedValue> vars = mValuesCache.get(extName);
            if (vars == null) {
                vars = new HashMap<>();
                mValuesCache.put(extName, vars);
            }
            boolean updated;
            // A new variable always counts as an update, and an existing one counts only if
            // CachedValue.setValue sees different text.
            if (!vars.containsKey(varName)) {
                vars.put(varName, new BroadcastService$CachedValue(varName, value));
                updated = true;
            } else {
                updated = vars.get(varName).setValue(value);
            }
            if (updated) {
                KLog.debug(TAG, "Updated %s -> %s", varName, value);
                // publishState runs while mLock is held, once for each changed value, so an array
                // intent that changes three values publishes three times.
                publishState();
                return true;
            }
        }
        return false;
    }
}
