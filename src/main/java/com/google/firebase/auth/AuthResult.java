package com.google.firebase.auth;

import androidx.annotation.RecentlyNullable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

/**
 * Result of a sign-in in {@link FirebaseAuth}.
 *
 * <p>An instance may contain references to {@link AuthCredential},
 * {@link FirebaseUser}, or {@link AdditionalUserInfo}.
 */
public interface AuthResult extends SafeParcelable {

    /**
     * Returns the {@link AuthCredential} associated with this result.
     *
     * @return The {@link AuthCredential} associated with this result.
     */
    @RecentlyNullable
    AuthCredential H();

    /**
     * Returns the {@link AdditionalUserInfo} associated with this result.
     *
     * @return The {@link AdditionalUserInfo} associated with this result.
     */
    @RecentlyNullable
    AdditionalUserInfo c4();

    /**
     * Returns the {@link FirebaseUser} of this result.
     *
     * @return The {@link FirebaseUser} of this result.
     */
    @RecentlyNullable
    FirebaseUser h2();
}
