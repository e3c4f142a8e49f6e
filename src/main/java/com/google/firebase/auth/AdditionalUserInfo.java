package com.google.firebase.auth;

import androidx.annotation.RecentlyNullable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

import java.util.Map;

/**
 * Additional information about a signed-in user.
 */
public interface AdditionalUserInfo extends SafeParcelable {

    /**
     * @return A string value of this info, or null.
     */
    @RecentlyNullable
    String C();

    /**
     * @return A flag of this info.
     */
    boolean t2();

    /**
     * @return A map of string keys to values, or null.
     */
    @RecentlyNullable
    Map<String, Object> k4();

    /**
     * @return A second string value of this info, or null.
     */
    @RecentlyNullable
    String z3();
}
