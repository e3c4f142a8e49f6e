/*
 * Stores broadcast values in two levels, keyed by package name and then by key, with both names
 * lowercased by addEntry and getEntry. Every read and write locks the static LOG_TAG string, so
 * all instances share a single monitor. mergeFrom copies entries through addEntry, and
 * purgeExpired drops expired entries and then any package left empty.
 */
package org.lansaza.lib.plugins;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;

import org.lansaza.lib.Logger;

/**
 * Outer keys are package names and inner keys are entry keys, both lowercase when written through
 * addEntry.
 */
public class BroadcastRegistry extends HashMap<String, HashMap<String,BroadcastEntry>> {

    private static final String LOG_TAG = Logger.makeLogTag(BroadcastRegistry.class);

    public void purgeExpired() {
        // A single timestamp is taken so that every entry is judged against the same instant.
        final long now = System.currentTimeMillis();
        final ArrayList<String> toRemove = new ArrayList<>();
        // Keys are collected first and removed after iteration, because removing from a HashMap
        // while iterating its keySet throws ConcurrentModificationException.
        final ArrayList<String> toRemove2 = new ArrayList<>();
        // The lock is the static LOG_TAG string, shared by every instance of this class.
        synchronized (LOG_TAG) {
            for (String packName : this.keySet()) {
                toRemove2.clear();
                HashMap<String,BroadcastEntry> map = this.get(packName);
                if (map != null) {
                    for (String key : map.keySet()) {
                        BroadcastEntry entry = map.get(key);
                        if (entry != null && entry.isExpired(now)) {
                            toRemove2.add(key);
                        }
                    }
                    for (String key : toRemove2) {
                        map.remove(key);
                    }

                    // A package whose entries have all expired is removed, so the outer map keeps
                    // no empty inner maps.
                    if (map.size() == 0) {
                        toRemove.add(packName);
                    }
                }
            }
            for (String key : toRemove) {
                this.remove(key);
            }
        }
    }

    /**
     * Retrieves a key if present
     * @param packName the package name
     * @param key the key to search
     * @return the entry or null if not present
     */
    @Nullable
    public BroadcastEntry getEntry(String packName, String key) {
        // Null or empty arguments return null before any lowercasing.
        if (TextUtils.isEmpty(packName) || TextUtils.isEmpty(key)) {
            return null;
        }
        // Lowercasing matches the form addEntry stores, so lookups ignore case.
        packName = packName.toLowerCase();
        key = key.toLowerCase();
        synchronized (LOG_TAG) {
            if (this.containsKey(packName)) {
                HashMap<String,BroadcastEntry> map = this.get(packName);
                return map.get(key);
            }
        }
        return null;
    }

    /**
     * Adds or replace an entry to the registry
     *
     * @return true if an entry was added, otherwise the result of updating the existing one
     */
    public boolean addEntry(String packName, String key, String value) {
        // There is no null check here, so a null packName or key throws NullPointerException at
        // toLowerCase.
        packName = packName.toLowerCase();
        key = key.toLowerCase();
        boolean updated = false;
        synchronized (LOG_TAG) {
            HashMap<String,BroadcastEntry> map = this.get(packName);
            if (map == null) {
                map = new HashMap<>();
                this.put(packName, map);
            }

            // A new key stores a fresh entry and returns true; an existing key returns whatever
            // entry.update reports.
            if (!map.containsKey(key)) {
                map.put(key, new BroadcastEntry(key, value));
                updated = true;
            } else {
                BroadcastEntry entry = map.get(key);
                updated = entry.update(value);
            }
        }
        return updated;
    }

    public void mergeFrom(BroadcastRegistry registry) {
        if (registry == null) {
            return;
        }
        BroadcastEntry entry;
        // addEntry takes the same lock again, which works because Java monitors are reentrant.
        synchronized (LOG_TAG) {
            for (String packKey : registry.keySet()) {
                HashMap<String,BroadcastEntry> map = registry.get(packKey);
                if (map != null) {
                    for (String key : map.keySet() ) {
                        entry = map.get(key);
                        if (entry != null) {
                            // Source keys pass through addEntry, so they are lowercased, and
                            // matching existing entries are updated rather than replaced.
                            addEntry(packKey, key, entry.getValue());
                        }
                    }
                }
            }
        }
        // The purge runs after the lock is released and takes the lock itself.
        purgeExpired();
    }
}
