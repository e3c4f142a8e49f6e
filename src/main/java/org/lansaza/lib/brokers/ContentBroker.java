/*
 * Applies a regular expression replacement to a message, caching results only for messages of 150
 * characters or more. The cache is keyed by a summed hash and checked against the stored inputs,
 * and both maps change together under the mRegexpCache lock.
 */
package org.lansaza.lib.brokers;

import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * Broker that performs regular expression replacements
 * <p>
 * Results for long inputs are cached to avoid running the same replacement twice.
 */
public class ContentBroker extends BaseBroker {

    private final ConcurrentHashMap<Long, String> mRegexpCache;
    /**
     * Holds the exact inputs behind each cached hash, so two inputs whose hashes sum to the same
     * key are told apart.
     */
    private final ConcurrentHashMap<Long, String[]> mRegexpKeys;

    ContentBroker(BrokerManager brokerManager) {
        super(brokerManager);
        mRegexpCache = new ConcurrentHashMap<>();
        mRegexpKeys = new ConcurrentHashMap<>();
    }

    @Override
    protected void onEnabledChanged(boolean enabled) {
    }


    @Override
    protected void stopObserving() {
    }

    public String replaceRegex(String message, String regexp, String replace) {
        if (message.length() < 150) {
            return Pattern.compile(regexp, 0).matcher(message).replaceAll(replace);
        }
        // The long cast makes the sum 64-bit, so three large hashes add up without int wraparound.
        Long hash = (long) message.hashCode() + regexp.hashCode() + replace.hashCode();
        synchronized (mRegexpCache) {
            if (mRegexpCache.containsKey(hash)
                    && Arrays.equals(mRegexpKeys.get(hash), new String[]{message, regexp, replace})) {
                return mRegexpCache.get(hash);
            }
        }
        // This runs outside the lock, so two threads may both compute the same result, and the
        // later put wins.
        String ret = Pattern.compile(regexp, 0).matcher(message).replaceAll(replace);
        synchronized (mRegexpCache) {
            mRegexpCache.put(hash, ret);
            mRegexpKeys.put(hash, new String[]{message, regexp, replace});
        }
        return ret;
    }

    public void clearCache() {
        synchronized (mRegexpCache) {
            mRegexpCache.clear();
            mRegexpKeys.clear();
        }
    }
}
