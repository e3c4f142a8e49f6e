package com.google.firebase.auth;

import androidx.annotation.Nullable;
import androidx.annotation.RecentlyNonNull;
import androidx.annotation.RecentlyNullable;

/**
 * FirebaseAuth exception for a collision with another account.
 *
 * An optional {@link AuthCredential} and two optional strings can be attached to it.
 */
public final class FirebaseAuthUserCollisionException extends FirebaseAuthException {
    /**
     * Creates a new FirebaseAuthUserCollisionException.
     *
     * @param errorCode    the error code string
     * @param errorMessage the error message
     */
    public FirebaseAuthUserCollisionException(
            @RecentlyNonNull String errorCode, @RecentlyNonNull String errorMessage) {
        super(errorCode, errorMessage);
    }

    /**
     * String set through {@link #e(String)}.
     */
    private @Nullable
    String zzb;

    /**
     * Attached credential.
     */
    private @Nullable
    AuthCredential zza;

    /**
     * String set through {@link #h(String)}.
     */
    private @Nullable
    String zzc;

    /**
     * Retrieves the string set through {@link #e(String)}.
     *
     * @return The string, or null.
     */
    public @RecentlyNullable
    String c() {
        // Null until e() has been called.
        return zzb;
    }

    /**
     * Retrieves the attached credential.
     *
     * @return The attached credential, or null.
     */
    public @RecentlyNullable
    AuthCredential d() {
        // Null until f() has been called.
        return zza;
    }

    /**
     * Sets the string returned by {@link #c()}.
     *
     * @param value The string to attach.
     */
    public @RecentlyNonNull
    FirebaseAuthUserCollisionException e(
            @RecentlyNonNull String value) {
        // Returns this so calls can be chained. Repeated calls overwrite the earlier value.
        this.zzb = value;
        return this;
    }

    /**
     * Sets the credential.
     *
     * @param credential Credential to attach.
     */
    public @RecentlyNonNull
    FirebaseAuthUserCollisionException f(
            @RecentlyNonNull AuthCredential credential) {
        // Returns this so calls can be chained. Repeated calls overwrite the earlier credential.
        this.zza = credential;
        return this;
    }

    /**
     * Sets the second attached string.
     *
     * @param value The string to attach.
     */
    public @RecentlyNonNull
    FirebaseAuthUserCollisionException h(
            @RecentlyNonNull String value) {
        // Nothing in this class reads this value back.
        this.zzc = value;
        return this;
    }

}
