/*
 * Cache entry holding a string array whose size is the total character count of its elements,
 * computed once at construction. It is not cacheable and frees nothing on recycle.
 */
package org.lansaza.lib.content.cache;

import org.lansaza.lib.content.source.ContentSource;

public class StringArrayCacheEntry extends ContentCacheEntry<String[]> {

    private final String[] mStrings;
    private final int mTotalLength;

    @Override
    public int getSize() {
        return mTotalLength;
    }

    private StringArrayCacheEntry(Builder builder) {
        super(builder);
        mStrings = builder.mStrings;
        // Sums each element's length, so {"ab", "cde"} gives 5; a null array gives 0.
        int length = 0;
        if (mStrings != null) {
            for (String str : mStrings) {
                length += str.length();
            }
        }
        mTotalLength = length;
    }

    @Override
    public String[] getOutput() {
        return mStrings;
    }

    @Override
    public boolean isCacheable() {
        return false;
    }

    @Override
    public boolean releaseResources() {
        // False keeps the entry unrecycled after recycle().
        return false;
    }

    public final static class Builder extends ContentCacheEntry.Builder<Builder, String[]> {

        private final String[] mStrings;

        public Builder(ContentSource source, String[] strings) {
            super(source);
            mStrings = strings;
        }

        public StringArrayCacheEntry build() {
            return new StringArrayCacheEntry(this);
        }
    }
}
