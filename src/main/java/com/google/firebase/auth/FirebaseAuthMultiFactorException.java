package com.google.firebase.auth;

import androidx.annotation.NonNull;
import androidx.annotation.RecentlyNonNull;

/**
 * FirebaseAuth exception that carries a {@link MultiFactorResolver}.
 */

public class FirebaseAuthMultiFactorException extends FirebaseAuthException {

    /**
     * Assigned only in the constructor and returned by c().
     */
    private MultiFactorResolver zza;

    /**
     * Creates a new FirebaseAuthMultiFactorException.
     *
     * @param errorCode    the error code string
     * @param errorMessage the error message
     * @param resolver     the resolver carried by this exception
     */
    public FirebaseAuthMultiFactorException(@RecentlyNonNull String errorCode, @RecentlyNonNull String errorMessage, @RecentlyNonNull MultiFactorResolver resolver) {
        super(errorCode, errorMessage);
        // Stored as given, with no null check of its own.
        this.zza = resolver;
    }

    public @NonNull
    MultiFactorResolver c() {
        return zza;
    }

}
