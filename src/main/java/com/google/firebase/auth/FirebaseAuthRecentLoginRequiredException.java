package com.google.firebase.auth;

import androidx.annotation.RecentlyNonNull;

/**
 * FirebaseAuth exception for when the user has to sign in again.
 */
public final class FirebaseAuthRecentLoginRequiredException extends FirebaseAuthException {
    /**
     * Creates a new FirebaseAuthRecentLoginRequiredException.
     *
     * @param errorCode    the error code string
     * @param errorMessage the error message
     */
    public FirebaseAuthRecentLoginRequiredException(
            @RecentlyNonNull String errorCode, @RecentlyNonNull String errorMessage) {
        // The base constructor rejects a null or empty error code.
        super(errorCode, errorMessage);
    }
}
