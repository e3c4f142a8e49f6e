/*
 * Holds a possibly null String array as a cache entry created through its Builder, which takes the
 * content source and the array. The private constructor keeps the array and works out the size
 * once. The entry is never memory cached and has nothing to recycle.
 */
package org.lansaza.lib.content.cache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.lansaza.lib.content.source.ContentSource;

public class StringArrayCache extends CacheEntry<String[]> {

    private final String[] strings;
    private final int totalLength;

    public static final class Builder extends CacheEntry.Builder<StringArrayCache.Builder, String[]> {

        private final String[] strings;

        public Builder(@NonNull ContentSource source, @Nullable String[] strings) {
            super(source);
            this.strings = strings;
        }

        public StringArrayCache build() {
            return new StringArrayCache(this);
        }
    }

    @Override
    public boolean isMemoryCached() {
        return false;
    }

    @Override
    public int getSize() {
        return totalLength;
    }

    @Override
    public boolean recycleResources() {
        return false;
    }

    @Nullable
    @Override
    public String[] getOutput() {
        return strings;
    }

    private StringArrayCache(StringArrayCache.Builder builder) {
        super(builder);
        strings = builder.strings;
        // The size is the total character count of the elements, not bytes or the element count:
        // {"ab", "cde"} gives 2 + 3 = 5, and a null array gives 0. Computing it once here means
        // getSize never walks the array.
        int total = 0;
        if (strings != null) {
            for (String str : strings) {
                total += str.length();
            }
        }
        totalLength = total;
    }
}
