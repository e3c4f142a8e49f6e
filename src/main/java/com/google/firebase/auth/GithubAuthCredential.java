/*
 * Credential holding one token string and reporting the fixed provider string "github.com" from
 * both d2 and e2. The token is parceled as field 1. k2 yields a new instance carrying the same
 * token. r2 packs the token, the provider and an optional id token into a zzxv for the auth layer.
 */
package com.google.firebase.auth;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.common.internal.u;
import com.google.android.gms.internal.firebase_auth_api.zzxv;

@SafeParcelable.Class(creator = "GithubAuthCredentialCreator")
public class GithubAuthCredential extends AuthCredential {
    @RecentlyNonNull
    public static final Parcelable.Creator<GithubAuthCredential> CREATOR = new e0();
    @SafeParcelable.Field(getter = "getToken", id = 1)
    private String token;


    @SafeParcelable.Constructor
    GithubAuthCredential(@SafeParcelable.Param(id = 1) String token) {
        // The token passes through u.g on every construction path, whether the caller is the
        // parcel creator or k2.
        this.token = u.g(token);
    }

    @androidx.annotation.G
    @Override
    public String d2() {
        return "github.com";
    }

    @androidx.annotation.G
    @Override
    public String e2() {
        return "github.com";
    }

    @RecentlyNonNull
    @Override
    public final AuthCredential k2() {
        return new GithubAuthCredential(this.token);
    }

    public static zzxv r2(@androidx.annotation.G GithubAuthCredential github,
        @androidx.annotation.H String idToken) {
        u.k(github);
        // The token fills the second slot, the provider from d2 the third and idToken the seventh,
        // and every other slot is null.
        return new zzxv(null, github.token, github.d2(), null, null, null, idToken, null, null);
    }

    @Override
    public final void writeToParcel(@RecentlyNonNull Parcel parcel, int n) {
        int start = com.google.android.gms.common.internal.safeparcel.a.a(parcel);
        // Field id 1 matches the @SafeParcelable.Field annotation on token. The a and b calls
        // bracket the written fields using the start position.
        com.google.android.gms.common.internal.safeparcel.a.Y(parcel, 1, this.token, false);
        com.google.android.gms.common.internal.safeparcel.a.b(parcel, start);
    }
}
