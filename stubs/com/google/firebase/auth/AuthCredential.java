package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's credential (firebase-auth is not served): the provider and the
 * tokens a sign-in hands to FirebaseAuth.
 */
public class AuthCredential {

    private final String provider;
    private final String idToken;
    private final String accessToken;

    AuthCredential(String provider, String idToken, String accessToken) {
        this.provider = provider;
        this.idToken = idToken;
        this.accessToken = accessToken;
    }

    public String getProvider() {
        return provider;
    }
}
