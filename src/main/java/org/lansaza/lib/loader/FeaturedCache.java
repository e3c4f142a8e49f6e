/*
 * Keeps a process-wide record, per environment type, of package names that featured config entries
 * mark as free, and answers whether a package needs pro. reload reads the cached featured config
 * for wallpaper, widget and komponent with downloading turned off. loadFeatured takes a package
 * name from each free entry's url and stores it in the shared map through addFeaturedId.
 * isProRequired checks a package against every stored list, so it gives meaningful answers only
 * after reload has run.
 */
package org.lansaza.lib.loader;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.lansaza.lib.KEnvType;
import org.lansaza.lib.KLog;
import org.lansaza.lib.utils.GSONHelper;
import org.lansaza.lib.utils.GSONHttpCache;

/**
 * Class that collects the list of featured app in all their carpets
 */
public class FeaturedCache {

    private static final String TAG = KLog.makeLogTag(FeaturedCache.class);

    private static FeaturedCache instance;

    /**
     * Keyed by the env's toString value; each list holds a package at most once.
     */
    private final HashMap<String, ArrayList<String>> featuredIds = new HashMap<>();

    private FeaturedCache() {

    }

    public static synchronized FeaturedCache getInstance() {
        if (instance == null) {
            instance = new FeaturedCache();
        }
        return instance;
    }

    /**
     * Only adds ids and never clears any, so ids from earlier reloads stay.
     */
    public FeaturedCache reload(Context context) {
        loadFeatured(context, KEnvType.WALLPAPER);
        loadFeatured(context, KEnvType.WIDGET);
        loadFeatured(context, KEnvType.KOMPONENT);
        return this;
    }

    /**
     * A null or empty name counts as requiring pro.
     */
    public boolean isProRequired(Context context, String packageName) {
        if (StringUtils.isEmpty(packageName)) {
            return true;
        }

        // The app's own package never requires pro
        if (packageName.equals(context.getPackageName())) {
            return false;
        }

        for (String env : featuredIds.keySet()) {
            if (featuredIds.get(env).contains(packageName)) {
                return false;
            }
        }

        return true;
    }

    private void loadFeatured(Context context, KEnvType env) {
        // Env types without a featured config name contribute nothing.
        if (StringUtils.isEmpty(env.getFeaturedConfigName())) {
            return ;
        }

        try {
            GSONHttpCache cache = new GSONHttpCache(env.getFeaturedConfigName());

            JsonArray entries = GSONHelper.optJsonArray(cache
                            .setAllowDownload(false)
                            .setForceDownload(false)
                            .fetch(context),
                    "entries");

            if (entries != null) {
                for (int i = 0; i < entries.size(); i++) {
                    JsonObject entry = entries.get(i).getAsJsonObject();
                    // A missing "pro" field defaults to 1, so only entries that explicitly say 0
                    // are treated as free.
                    if (GSONHelper.optInt(entry,"pro", 1) == 0) {
                        String[] urlSplit = GSONHelper.optString(entry, "url").split("=");
                        if (urlSplit.length > 0) {
                            addFeaturedId(env, urlSplit[urlSplit.length - 1]);
                        }
                    }
                }
            }

        } catch (Exception e) {
            // On any failure, ids already added for this env are kept.
            KLog.w(TAG, "Unable to read featured cache", e);
        }
    }

    private void addFeaturedId(KEnvType env, String packageName) {
        synchronized (featuredIds) {
            if (!featuredIds.containsKey(env.toString())) {
                featuredIds.put(env.toString(), new ArrayList<>());
            }
            List<String> packages = featuredIds.get(env.toString());
            if (!packages.contains(packageName)) {
                packages.add(packageName);
            }
        }
    }
}
