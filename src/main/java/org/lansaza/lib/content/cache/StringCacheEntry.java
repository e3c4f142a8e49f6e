/*
 * Cache entry holding a single string, sized by its character count. It is marked not cacheable
 * and frees nothing when recycled.
 */
package org.lansaza.lib.content.cache;

import org.lansaza.lib.content.source.ContentSource;

public class StringCacheEntry extends ContentCacheEntry<String> {

    private final String mString;

    @Override
    public int getSize() {
        // Size is the string's length, so "hello" gives 5, and a null string gives 0.
        return mString != null ? mString.length() : 0;
    }

    private StringCacheEntry(Builder builder) {
        super(builder);
        mString = builder.mString;
    }

    @Override
    public String getOutput() {
        return mString;
    }

    @Override
    public boolean isCacheable() {
        return false;
    }

    @Override
    public boolean releaseResources() {
        // False keeps isRecycled() false after recycle().
        return false;
    }

    public final static class Builder extends ContentCacheEntry.Builder<Builder, String> {

        private final String mString;

        public Builder(ContentSource source, String string) {
            super(source);
            mString = string;
        }

        public StringCacheEntry build() {
            return new StringCacheEntry(this);
        }
    }
}
