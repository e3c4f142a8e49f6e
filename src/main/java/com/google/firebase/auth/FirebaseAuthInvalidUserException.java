package com.google.firebase.auth;

import androidx.annotation.RecentlyNonNull;

/**
 * FirebaseAuth exception for an invalid user.
 */
public final class FirebaseAuthInvalidUserException extends FirebaseAuthException {
    /**
     * Creates a new FirebaseAuthInvalidUserException.
     *
     * @param errorCode    the error code string
     * @param errorMessage the error message
     */
    public FirebaseAuthInvalidUserException(
            @RecentlyNonNull String errorCode, @RecentlyNonNull String errorMessage) {
        // The base constructor rejects a null or empty error code.
        super(errorCode, errorMessage);
    }
}
