/*
 * Carries an optional reason next to the error code and message, and extends the
 * invalid-credentials exception, so catching that parent type also catches this one.
 */
package com.google.firebase.auth;

import androidx.annotation.RecentlyNonNull;
import androidx.annotation.RecentlyNullable;

public final class FirebaseAuthWeakPasswordException extends FirebaseAuthInvalidCredentialsException {

    @androidx.annotation.H
    private final String reason;

    public FirebaseAuthWeakPasswordException(@RecentlyNonNull String errorCode,
            @RecentlyNonNull String message, @androidx.annotation.H String reason) {
        super(errorCode, message);
        this.reason = reason;
    }

    /**
     * Returns the reason given to the constructor, which may be null.
     */
    @RecentlyNullable
    public String c() {
        return reason;
    }
}
