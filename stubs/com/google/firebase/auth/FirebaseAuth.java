package com.google.firebase.auth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Stand-in for Firebase Auth (com.google.firebase:firebase-auth is not served): the members the
 * app calls. Nobody is ever signed in.
 */
public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    @NonNull
    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** The signed-in user: always none. */
    @Nullable
    public FirebaseUser getCurrentUser() {
        return null;
    }
}
