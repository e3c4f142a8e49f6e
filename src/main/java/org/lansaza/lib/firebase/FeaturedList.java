/*
 * Loads lists of featured apps from Remote Config JSON strings and caches one parsed list per
 * config key. Keys collect in a shared source list, through register() or on first lookup.
 * getFeaturedList() compares Remote Config's last update time with the last rebuild: when it is
 * newer it re-parses every registered key, otherwise it parses only an unseen key. isNotFeatured()
 * scans every registered list for a package. The static methods synchronize on the class, so the
 * list, map and timestamp change under one lock.
 */
package org.lansaza.lib.firebase;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

import org.lansaza.lib.KLog;

public class FeaturedList {

    private final static String logTag = KLog.makeLogTag(FeaturedList.class);

    /**
     * Sorted with non-pro items first, and fixed once built.
     */
    private final FeaturedItem[] items;

    private static final ConcurrentHashMap<String, FeaturedList> instances = new ConcurrentHashMap<>();
    private static final ArrayList<String> sources = new ArrayList<>();
    /**
     * Remote Config update time of the last full rebuild; starting at 0 makes the first positive
     * update time rebuild every source.
     */
    private static long lastRefresh = 0;

    private FeaturedList(String rcKey) {
        ArrayList<FeaturedItem> items = new ArrayList<>();
        String json = RemoteConfigHelper.getString(rcKey);
        Gson gson = new GsonBuilder().create();
        // An empty string or a parse failure gives an empty or partial list instead of an error;
        // items parsed before a failure are kept.
        if (!StringUtils.isEmpty(json)) {
            try {

                // Expects an object with an "entries" array, each element mapped onto FeaturedItem
                // by its serialized names.
                JsonObject object = gson.fromJson(json, JsonObject.class);
                JsonArray entries = object.getAsJsonArray("entries");
                for (int i=0; i<entries.size(); i++) {
                    JsonElement element = entries.get(i);
                    items.add(gson.fromJson(element, FeaturedItem.class));
                }
                KLog.i(logTag, "Loaded %d featured for %s", items.size(), rcKey);
            } catch (Exception e) {
                KLog.i(logTag, "Invalid data for: " + rcKey, e);
            }
        }

        Collections.sort(items);
        this.items = items.toArray(new FeaturedItem[0]);
    }

    public static synchronized void register(String rcKey) {
        if (!StringUtils.isEmpty(rcKey) && !sources.contains(rcKey)) {
            sources.add(rcKey);
        }
    }

    public static synchronized FeaturedList getFeaturedList(String rcKey) {
        long lastUpdate = RemoteConfigHelper.getLastUpdateTime();
        if (!sources.contains(rcKey)) {
            sources.add(rcKey);
        }
        // A newer config makes every cached list stale, so all are rebuilt before the timestamp
        // moves forward.
        if (lastUpdate > lastRefresh) {
            for (String s : sources) {
                instances.put(s, new FeaturedList(s));
            }
            lastRefresh = lastUpdate;
        } else if (!instances.containsKey(rcKey)) {
            instances.put(rcKey, new FeaturedList(rcKey));
        }
        return instances.get(rcKey);
    }

    /**
     * Returns false for an empty name, for this app's own package, and for a package listed as a
     * non-pro item in any source, matching case-insensitively. Otherwise it returns true,
     * including for packages that appear only as pro items.
     */
    public static synchronized boolean isNotFeatured(Context context, String packageName) {
        if (StringUtils.isEmpty(packageName)) {
            return false;
        }
        if (StringUtils.equals(context.getPackageName(), packageName)) {
            return false;
        }
		for (String key : sources) {
			for (FeaturedItem featuredItem : getFeaturedList(key).getItems()) {
				if (featuredItem.getPackageName().equalsIgnoreCase(packageName)) {
			        if (!featuredItem.isPro()) {
			            return false;
                    }
                }
            }
        }
        return true;
    }

    public FeaturedItem[] getItems() {
        return items;
    }

    public static class FeaturedItem implements Comparable<FeaturedItem> {
        @SerializedName("pkg") private String packageName;
        @SerializedName("valid") private int valid;
        @SerializedName("pro") private int pro;
        @SerializedName("title") private String title;
        @SerializedName("desc") private String description;
        @SerializedName("icon") private String icon;
        @SerializedName("banner") private String banner;
        @SerializedName("author") private String author;
        @SerializedName("url") private String url;

        private FeaturedItem() {

        }

        @Override
        public int compareTo(FeaturedItem featuredItem) {
            // Puts non-pro before pro and treats the rest as equal; Collections.sort is stable, so
            // JSON order holds within each group.
            if (featuredItem.isPro() != isPro()) {
                return isPro() ? 1 : -1;
            }
            return 0;
        }

        public String getBanner() {
            return banner;
        }

        public String getDescription() {
            return description;
        }

        public String getIcon() {
            return icon;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public boolean isPro() {
            // These flags are ints in the JSON; any positive value counts as set, and 0 or a
            // missing field as unset.
            return pro > 0;
        }

        public boolean isValid() {
            return valid > 0;
        }

        public String getAuthor() {
            return author;
        }
    }


}
