package com.google.firebase.auth;

import androidx.annotation.RecentlyNonNull;

/**
 * FirebaseAuth exception for invalid credentials.
 */
public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {

  /**
   * Creates a new FirebaseAuthInvalidCredentialsException.
   *
   * @param errorCode    the error code string
   * @param errorMessage the error message
   */
  public FirebaseAuthInvalidCredentialsException(
          @RecentlyNonNull String errorCode, @RecentlyNonNull String errorMessage) {
    // The base constructor rejects a null or empty error code.
    super(errorCode, errorMessage);
  }
}
