/*
 * Abstract parcelable exposing an auth instance, a list of MultiFactorInfo and a session. r2 takes
 * an o and returns a task yielding an AuthResult.
 */
package com.google.firebase.auth;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import java.util.List;

public abstract class MultiFactorResolver extends AbstractSafeParcelable {

    @androidx.annotation.G
    public abstract FirebaseAuth d2();

    @androidx.annotation.G
    public abstract List<MultiFactorInfo> e2();

    @androidx.annotation.G
    public abstract MultiFactorSession k2();

    @androidx.annotation.G
    public abstract com.google.android.gms.tasks.k<AuthResult> r2(@RecentlyNonNull o assertion);

}
