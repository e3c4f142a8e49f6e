/*
 * Keeps string values in a two-level map from namespace to key to BroadcastEntry, with both names
 * lowercased on write and on read, so lookups ignore case. putEntry creates the inner map and the
 * entry on demand and reports whether the value changed, and getEntry reads through the same
 * lowercased keys. merge copies another cache in through putEntry and then calls removeExpired,
 * which drops stale entries and any namespaces left empty. The map access in each method runs
 * inside a block locked on the static TAG string, so every instance shares one lock.
 */
package org.lansaza.lib.plugins;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;

import org.lansaza.lib.AppLogger;

/**
 * The broadcast cache
 */
public class BroadcastCache extends HashMap<String, HashMap<String, BroadcastEntry>> {

    private static final String TAG = AppLogger.tagFor(BroadcastCache.class);

    public BroadcastCache() {
    }

    /**
     * Doomed keys are gathered in lists and removed after each loop, because removing from a
     * HashMap while iterating its keySet would throw ConcurrentModificationException.
     */
    public void removeExpired() {
        ArrayList<String> emptyKeys = new ArrayList<>();
        ArrayList<String> keysToDelete = new ArrayList<>();

        long now = System.currentTimeMillis();

        synchronized (TAG) {
            for (String key : keySet()) {
                keysToDelete.clear();
                HashMap<String, BroadcastEntry> emap = get(key);

                if (emap == null) {
                    continue;
                }

                for (String ekey : emap.keySet()) {
                    BroadcastEntry entry = emap.get(ekey);
                    if (entry != null && entry.isExpired(now)) {
                        keysToDelete.add(ekey);
                    }
                }

                for (String ekey : keysToDelete) {
                    emap.remove(ekey);
                }

                // Namespaces whose entries have all expired are deleted too, so they don't linger
                // as empty inner maps.
                if (emap.size() == 0) {
                    emptyKeys.add(key);
                }

            }

            for (String key : emptyKeys) {
                remove(key);
            }
        }
    }

    @Nullable
    public BroadcastEntry getEntry(String namespace, String key) {
        // A null or empty namespace or key yields null before any lowercasing happens.
        if (TextUtils.isEmpty(namespace) || TextUtils.isEmpty(key)) {
            return null;
        }

        String keyNS = namespace.toLowerCase();
        String keyKey = key.toLowerCase();

        synchronized (TAG) {
            if (!containsKey(keyNS)) {
                return null;
            }

            HashMap<String, BroadcastEntry> entryMap = get(keyNS);
            return entryMap.get(keyKey);
        }
    }

    /**
     * Returns true when the key is new or the stored value differs. Rewriting the same value still
     * refreshes the entry's update time through setValue, which postpones its expiry.
     */
    public boolean putEntry(String namespace, String key, String value) {
        boolean changed = false;

        String keyNS = namespace.toLowerCase();
        String keyKey = key.toLowerCase();

        synchronized (TAG) {
            HashMap<String, BroadcastEntry> emap = get(keyNS);
            if (emap == null) {
                emap = new HashMap<>();
                put(keyNS, emap);
            }

            if (!emap.containsKey(keyKey)) {
                emap.put(keyKey, new BroadcastEntry(keyKey, value));
                changed = true;
            } else {
                changed = emap.get(keyKey).setValue(value);
            }
        }

        return changed;
    }

    /**
     * Only values are copied, since each entry is rewritten through putEntry. It therefore gets a
     * fresh update time here rather than the source's. Reading it with getValue also stamps the
     * source entry as used, and keys are lowercased again on the way in.
     */
    public void merge(BroadcastCache newMap) {
        if (newMap == null) {
            return;
        }
        synchronized (TAG) {
            for (String key : newMap.keySet()) {
                HashMap<String, BroadcastEntry> nemap = newMap.get(key);
                if (nemap == null) {
                    continue;
                }

                for (String nkey : nemap.keySet()) {
                    BroadcastEntry nentry = nemap.get(nkey);
                    if (nentry == null) {
                        continue;
                    }
                    putEntry(key, nkey, nentry.getValue());
                }
            }
        }

        removeExpired();
    }

}
