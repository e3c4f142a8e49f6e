package com.google.firebase.auth;

import androidx.annotation.RecentlyNonNull;

/**
 * FirebaseAuth exception for email errors.
 */
public class FirebaseAuthEmailException extends FirebaseAuthException {

    /**
     * Creates a new FirebaseAuthEmailException.
     *
     * @param errorCode    the error code string
     * @param errorMessage the error message
     */
    public FirebaseAuthEmailException(
        @RecentlyNonNull String errorCode, @RecentlyNonNull String errorMessage) {
      // The base constructor rejects a null or empty error code.
      super(errorCode, errorMessage);
    }
  }
