package com.google.firebase.auth;

import androidx.annotation.RecentlyNonNull;

/**
 * FirebaseAuth exception for an invalid or expired action code from an email action link.
 */
public final class FirebaseAuthActionCodeException extends FirebaseAuthException {
    /**
     * Creates a new FirebaseAuthActionCodeException.
     *
     * @param errorCode    the error code string
     * @param errorMessage the error message
     */
    public FirebaseAuthActionCodeException(
            @RecentlyNonNull String errorCode, @RecentlyNonNull String errorMessage) {
        // The base constructor rejects a null or empty error code.
        super(errorCode, errorMessage);
    }
}
