/*
 * Abstract parcelable entry for one factor, with string, long and JSON accessors left to
 * subclasses.
 */
package com.google.firebase.auth;

import androidx.annotation.RecentlyNonNull;
import androidx.annotation.RecentlyNullable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import org.json.JSONObject;

public abstract class MultiFactorInfo extends AbstractSafeParcelable {

    /**
     * Public key string constant; nothing in this class reads it.
     */
    @RecentlyNonNull
    public static final String a_4 = "factorIdKey";

    @androidx.annotation.G
    public abstract String a();

    @RecentlyNullable
    public abstract String d0();

    public abstract long d2();

    @androidx.annotation.G
    public abstract String e2();

    @RecentlyNullable
    public abstract JSONObject k2();

}
