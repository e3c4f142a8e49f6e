package com.google.firebase.auth;

import androidx.annotation.Nullable;

/**
 * Stand-in for Firebase Auth's sign-in result (firebase-auth is not served). The stand-in
 * FirebaseAuth never completes a sign-in, so none is made.
 */
public interface AuthResult {

    @Nullable
    FirebaseUser getUser();
}
