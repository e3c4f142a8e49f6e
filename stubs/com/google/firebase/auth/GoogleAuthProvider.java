package com.google.firebase.auth;

import androidx.annotation.Nullable;

/**
 * Stand-in for Firebase Auth's Google provider (firebase-auth is not served): turns a Google
 * account's tokens into a credential for FirebaseAuth.
 */
public class GoogleAuthProvider {

    public static final String PROVIDER_ID = "google.com";

    public static AuthCredential getCredential(@Nullable String idToken, @Nullable String accessToken) {
        return new AuthCredential(PROVIDER_ID, idToken, accessToken);
    }
}
