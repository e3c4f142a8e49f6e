package com.google.firebase.auth;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

/**
 * Base class for asserting identity to Firebase.
 */
public abstract class AuthCredential extends AbstractSafeParcelable {

    /**
     * Provides the provider ID of the credential.
     *
     * @return The provider of the credential.
     */
    @NonNull
    abstract public String d2();

    /**
     * Provides the sign in method of the credential.
     *
     * @return The sign in method of the credential.
     */
    @NonNull
    abstract public String e2();

    /**
     * Creates a new instance of this credential.
     *
     * @return New instance of this class, based on the current instance.
     */
    @NonNull
    abstract public AuthCredential k2();

    /**
     * Default constructor, only available within this package.
     */
    AuthCredential() {
    }
}
