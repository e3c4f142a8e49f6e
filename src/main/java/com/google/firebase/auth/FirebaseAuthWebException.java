/*
 * Adds no state of its own and passes the error code and message straight to the parent exception.
 */
package com.google.firebase.auth;

import androidx.annotation.RecentlyNonNull;

public class FirebaseAuthWebException extends FirebaseAuthException {

    public FirebaseAuthWebException(@RecentlyNonNull String errorCode,
        @RecentlyNonNull String message) {
        super(errorCode, message);
    }
}
