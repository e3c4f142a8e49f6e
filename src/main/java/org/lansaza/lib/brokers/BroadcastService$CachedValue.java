/*
 * Stores one broadcast variable's name, raw text and last update time for the Gson cache, plus a
 * lazily built expression that is never serialized. setValue reports whether the text changed and
 * refreshes the timestamp every time it is called; BroadcastService uses that timestamp to expire
 * old entries. containsVariable decides whether a caller gets the expression or the plain text.
 */
package org.lansaza.lib.brokers;

import com.google.gson.annotations.SerializedName;

import org.lansaza.lib.KContext;
import org.lansaza.lib.parser.StringExpression;

/**
 * Variable value kept in the broadcast cache
 */
class BroadcastService$CachedValue {
    @SerializedName("name")
    private String mName;
    @SerializedName("value")
    private String mValue;
    @SerializedName("updated")
    private long mLastUpdated;
    /**
     * transient keeps this out of the JSON, so after a cache load it stays null until
     * getExpression builds it.
     */
    private transient StringExpression mExpression;

    /**
     * Creates a cached value
     */
    BroadcastService$CachedValue(String name, String value) {
        this.mName = name;
        setValue(value);
    }

    protected String getValue() {
        return this.mValue != null ? this.mValue : "";
    }

    protected StringExpression getExpression(KContext ctx)
    {
        if (mExpression == null) {
            mExpression = new StringExpression(ctx);
        }
        // The expression object is reused, but its text is reset on every call so it follows later
        // setValue changes.
        mExpression.setExpression((CharSequence) mValue);
        return mExpression;
    }

    protected boolean setValue(String value) {
        // A null old value counts as a change even when the new value is also null.
        boolean hasChanged = mValue == null || !mValue.equals(value);
        mValue = value;
        // The timestamp refreshes even when the value is unchanged, so resending the same value
        // keeps it from expiring.
        mLastUpdated = System.currentTimeMillis();
        return hasChanged;
    }

    protected long getLastUpdated() {
        return mLastUpdated;
    }

    protected boolean containsVariable() {
        return mValue != null && mValue.indexOf('$') >= 0;
    }
}
