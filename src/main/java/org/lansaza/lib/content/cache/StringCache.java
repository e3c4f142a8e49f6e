/*
 * Holds a possibly null String as a cache entry created through its Builder, which takes the
 * content source and the text. The reported size is the character count, so "hello" counts 5 and
 * null counts 0. The entry is never memory cached and has nothing to recycle, and getOutput
 * returns the text unchanged.
 */
package org.lansaza.lib.content.cache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.lansaza.lib.content.source.ContentSource;

public class StringCache extends CacheEntry<String> {

    private final String text;

    public static final class Builder extends CacheEntry.Builder<StringCache.Builder, String> {

        private final String text;

        public Builder(@NonNull ContentSource source, @Nullable String text) {
            super(source);
            this.text = text;
        }

        public StringCache build() {
            return new StringCache(this);
        }
    }

    @Override
    public boolean isMemoryCached() {
        return false;
    }

    @Override
    public int getSize() {
        return text != null ? text.length() : 0;
    }

    @Override
    public boolean recycleResources() {
        return false;
    }

    @Nullable
    @Override
    public String getOutput() {
        return text;
    }

    private StringCache(StringCache.Builder builder) {
        super(builder);
        text = builder.text;
    }
}
