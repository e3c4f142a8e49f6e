/*
 * Hands out API keys read from Remote Config string arrays, kept as an ordered sequence of groups
 * built with Builder. getApiKey() takes a random key from the current group once and then reuses
 * it. getApiKey(boolean) can drop that key, then moves to the next group with a fresh pick, and
 * reset() returns to the first group. Past the last group callers get null. Public methods
 * synchronize, so one instance can be shared across threads.
 */
package org.lansaza.lib.firebase;

import java.util.ArrayList;
import java.util.Random;

import org.lansaza.lib.KLog;

public class RemoteAPIKeys implements APIKeys {

    private static final String logTag = KLog.makeLogTag(RemoteAPIKeys.class);

    private static class KeyList {
        private final String groupName;
        private final ArrayList<String> keys = new ArrayList<>();
        private final Random random = new Random();
        /**
         * Null until a key is selected, and null again after discardCurrent().
         */
        private String currentKey;

        public synchronized void discardCurrent() {
            if (currentKey != null) {
                keys.remove(currentKey);
            }
            currentKey = null;
        }

        public String getGroupName() {
            return groupName;
        }

        public int getKeyCount() {
            return keys.size();
        }

        private KeyList(String groupName, String[] keys, int space, int start) {
            this.groupName = groupName;
            // Keeps every (space+1)-th key from start: seven keys with space 1 and start 1 keep
            // indices 1, 3 and 5; space 0 and start 0 keep all.
            for (int i=start; i<keys.length; i+=(space+1)) {
                this.keys.add(keys[i]);
            }
        }

        public synchronized String selectKey(boolean force) {
            if (force || currentKey == null) {
                // With no keys left, currentKey stays as it was, which after a discard is null.
                if (keys.size() > 0) {
                    currentKey = keys.get(random.nextInt(keys.size()));
                }
            }
            return currentKey;
        }

    }

    public static class Builder {

        private final ArrayList<KeyList> keyLists = new ArrayList<>();

        public Builder addKeys(String rcProperty, String groupName) {
            return addKeys(rcProperty, groupName, 0, 0);
        }

        public Builder addKeys(String rcProperty, String groupName, int space, int start) {
            String[] apiKeys = RemoteConfigHelper.getStringArray(rcProperty);
            // Empty groups are skipped, so keyLists holds only groups with at least one key.
            if (apiKeys.length > start) {
                KeyList ki = new KeyList(groupName, apiKeys, space, start);
                KLog.v(logTag, "Added %d keys from %s group %s", ki.getKeyCount(), rcProperty, groupName);
                keyLists.add(ki);
            }
            return this;
        }

        public RemoteAPIKeys build() {
            return new RemoteAPIKeys(this);
        }
    }

    private final KeyList[] keyLists;
    /**
     * Index of the group in use, counted over non-empty groups only.
     */
    private int currentIndex = 0;

    private RemoteAPIKeys(Builder builder) {
        this.keyLists = builder.keyLists.toArray(new KeyList[0]);
    }

    @Override
    public synchronized String getApiKey() {
        if (currentIndex < keyLists.length) {
            return keyLists[currentIndex].selectKey(false);
        }
        return null;
    }

    @Override
    public synchronized String getGroupId() {
        if (currentIndex < keyLists.length) {
            return keyLists[currentIndex].getGroupName();
        }
        return null;
    }

    @Override
    public synchronized void reset() {
        currentIndex = 0;
    }

    @Override
    public synchronized String getApiKey(boolean nextIfMulti) {
        // API key is not valid so remove from the list
        if (nextIfMulti && currentIndex < keyLists.length) {
            keyLists[currentIndex].discardCurrent();
        }
        // Moves to the next group even when the current one still has keys. At the last group it
        // returns null without moving, but any discard above has already happened. The forced
        // selection picks a fresh random key in the new group.
        if (currentIndex < keyLists.length-1) {
            currentIndex++;
            return keyLists[currentIndex].selectKey(true);
        } else {
            return null;
        }
    }

}
