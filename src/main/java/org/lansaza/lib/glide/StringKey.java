/*
 * Glide cache key made from one string: equal strings give equal keys, the same hash and the same
 * disk cache digest input.
 */
package org.lansaza.lib.glide;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

public class StringKey implements Key {

    private final String key;

    /**
     * key must not be null, because equals, hashCode and updateDiskCacheKey dereference it.
     */
    StringKey(String key) {
        this.key = key;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(key.getBytes(Key.CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StringKey && this.key.equals(((StringKey) o).key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return key;
    }
}
