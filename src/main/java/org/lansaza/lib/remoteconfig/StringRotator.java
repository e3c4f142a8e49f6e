/*
 * Picks a random string from each of several groups of remote config values and moves through the
 * groups in order. The index marks the current group; each group keeps its pick until it is forced
 * to draw again, and a rotate step removes the used value so that value can't be drawn again. The
 * groups are fixed when the Builder builds, and reset rewinds the index without restoring removed
 * values.
 */
package org.lansaza.lib.remoteconfig;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Random;

import org.lansaza.lib.Logger;

/**
 * Holds string groups and rotates through them
 */
public class StringRotator implements RemoteConfigValue {

    private static final String TAG = Logger.getTag(StringRotator.class);

    private final Group[] groups;

    private int index = 0;

    private StringRotator(Builder builder) {
        groups = builder.getGroups().toArray(new Group[]{});
    }

    @Override
    @Nullable
    public synchronized String current() {
        // The index never passes the last group, so this is false only when there are no groups,
        // and then null is returned.
        if (index < groups.length) {
            return groups[index].select(false);
        }
        return null;
    }

    @Override
    @Nullable
    public synchronized String advance(boolean rotate) {
        // Rotating removes the current group's pick from its values before moving on, so later
        // draws from that group can't return it.
        if (rotate && index < groups.length) {
            groups[index].clearSelection();
        }
        // On the last group the index stays put and null is returned; otherwise the next group
        // draws a fresh random pick even if it already had one.
        if (index < groups.length - 1) {
            index++;
            return groups[index].select(true);
        }
        return null;
    }

    @Override
    @NonNull
    public synchronized String getGroupId() {
        return groups[index].getId();
    }

    @Override
    public synchronized void reset() {
        index = 0;
    }

    private static class Group {
        private final String id;
        private final ArrayList<String> values = new ArrayList<>();
        private final Random random = new Random();

        private String selected;

        private Group(String id, String[] values, int step, int offset) {
            this.id = id;

            // Keeps every (step+1)th value starting at offset: with the five values a to e, step 1
            // and offset 1, this keeps b and d.
            for (int i = offset; i < values.length; i = i + step + 1) {
                this.values.add(values[i]);
            }
        }

        public String getId() {
            return id;
        }

        public int size() {
            return values.size();
        }

        public synchronized void clearSelection() {
            if (selected != null) {
                values.remove(selected);
            }
            selected = null;
        }

        @Nullable
        public synchronized String select(boolean force) {
            // A group emptied by clearSelection keeps returning null, since selected was cleared
            // and no draw can happen.
            if ((force || selected == null) && values.size() > 0) {
                selected = values.get(random.nextInt(values.size()));
            }
            return selected;
        }
    }

    public static class Builder {
        private final ArrayList<Group> groupList = new ArrayList<>();
        private final RemoteConfig config;

        public Builder(RemoteConfig config) {
            this.config = config;
        }

        public Builder addGroup(String key, String group) {
            return addGroup(key, group, 0, 0);
        }

        public Builder addGroup(String key, String group, int step, int offset) {
            String[] values = config.getDecodedList(key);
            // Lists with no value at the offset are skipped, so their group never takes an index
            // slot in the rotator.
            if (values.length > offset) {
                Group gv = new Group(group, values, step, offset);
                groupList.add(gv);
            }
            return this;
        }

        private ArrayList<Group> getGroups() {
            return groupList;
        }

        public StringRotator build() {
            return new StringRotator(this);
        }
    }
}
